/*
 * Tests the agreement/GDPR web dialog that GDPRCheckHelper opens on the game screen.
 * openOnGameScreen waits until ApplicationActivity.mActivity is the launched activity, then opens
 * the dialog on the stub server's agreement URL. send imitates the page's script by calling a
 * handler on the web view's WebViewJavascriptBridge interface, then runs the main looper. Native
 * calls are checked by reading the native call log from a byte offset taken just before the
 * messages are sent, so only later calls count.
 */
package com.misarel.happyfish.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.hjhrq1991.library.BridgeWebView;
import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.ExitTrap;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.web.HeWebDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.RandomAccessFile;

import stubhost.Host;
import stubserver.StubServer;

/**
 * The agreement / GDPR web dialog as the game opens it on the game screen, and the page's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class GDPRCheckHelperTest {
    private static final String URL = "http://127.0.0.1:18090/agreement?lang=en";
    /**
     * The log path comes from the GAME_NATIVE_LOG environment variable of the test run.
     */
    private static final String LOG = System.getenv("GAME_NATIVE_LOG");

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Launches to the game screen and opens the dialog as the game does. */
    public static HeWebDialog openOnGameScreen() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Polls for up to 60 s while the app's start path brings up the game screen.
        assertTrue(Host.runUntil(() -> ApplicationActivity.mActivity == activity, 60000));
        GDPRCheckHelper.setActivity(activity);
        GDPRCheckHelper.showCheckDialog(URL);
        // Running the main looper lets the dialog show before it is fetched as the latest dialog.
        ShadowLooper.idleMainLooper();
        return (HeWebDialog) ShadowDialog.getLatestDialog();
    }

    /** Sends a message as the page's script does. */
    public static void send(HeWebDialog dialog, String handler, String data) {
        Object bridge = shadowOf(dialog.mWebView).getJavascriptInterface("WebViewJavascriptBridge");
        ((BridgeWebView.Bridge) bridge).callHandler(handler, data, "cb1");
        // Runs the work the handler posted to the main thread, so its effects can be checked right
        // away.
        ShadowLooper.idleMainLooper();
    }

    private static String nativeCallsSince(long offset) throws Exception {
        RandomAccessFile f = new RandomAccessFile(LOG, "r");
        try {
            f.seek(offset);
            // Reads from the offset to the current end of the file. For example, a 1000-byte log
            // read from offset 800 gives 200 bytes.
            byte[] b = new byte[(int) (f.length() - offset)];
            f.readFully(b);
            return new String(b, "UTF-8");
        } finally {
            f.close();
        }
    }

    @Test
    public void dialogOpensOnTheUrlAndThePageReachesTheGame() throws Exception {
        HeWebDialog dialog = openOnGameScreen();
        Activity activity = ApplicationActivity.mActivity;
        assertTrue(dialog.isShowing());
        // The dialog appends "&and15=true" to the given URL, which already has a query.
        assertEquals(URL + "&and15=true", shadowOf(dialog.mWebView).getLastLoadedUrl());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The window is 90% of the screen width, truncated: a 480-pixel screen gives 432.
        assertEquals((int) (width * 0.9f), dialog.getWindow().getAttributes().width);

        // The log length before sending marks where this test's native calls start.
        long offset = new java.io.File(LOG).length();
        send(dialog, "onFinishAgrmeentOne", "");
        send(dialog, "onFinishAgrmeentAll", "2");
        send(dialog, "onOpenSpecialLink", "game://gift/7");
        // "onFinishAgrmeentAll" with data "2" reaches the game as nativeOnFinishAgrmeentTwo 2. The
        // test waits for that call, then checks the other calls in the same text.
        assertTrue(Host.runUntil(() -> nativeCallsSince(offset).contains("nativeOnFinishAgrmeentTwo 2"), 10000));
        String calls = nativeCallsSince(offset);
        // The trailing newline checks that nothing follows the call name, so it was made with no
        // argument.
        assertTrue(calls, calls.contains("GDPRCheckHelper.nativeOnFinishAgrmeentOne\n"));
        assertTrue(calls, calls.contains("GDPRCheckHelper.nativeOnOpenSpecialLink game://gift/7\n"));

        send(dialog, "onOpenUrl", "https://example.org/terms");
        // onOpenUrl starts an ACTION_VIEW activity on the URL the page gave.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/terms"), browser.getData());

        // a file the page asks for: the game screen hands the chooser's result on to the page
        final Uri[] chosen = new Uri[1];
        // Uses the chooser callback form that takes a ValueCallback of a single Uri.
        shadowOf(dialog.mWebView).getWebChromeClient().openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                chosen[0] = value;
            }
        }, "image/*", null);
        ShadowActivity host = shadowOf(activity);
        ShadowActivity.IntentForResult request = host.getNextStartedActivityForResult();
        assertEquals(HeWebDialog.FILECHOOSER_RESULTCODE, request.requestCode);
        // The result is delivered to the game activity, and the chosen Uri must come out in the
        // page's callback.
        host.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
        assertEquals(Uri.parse("content://media/photo/1"), chosen[0]);

        ExitTrap.run(() -> send(dialog, "onExitGame", ""));
        // After onExitGame has gone through ExitTrap.run, onCloseWebView closes the dialog. Both
        // the dialog and GDPRCheckHelper must then report it closed.
        send(dialog, "onCloseWebView", "");
        assertFalse(dialog.isShowing());
        assertFalse(GDPRCheckHelper.isDialogShowing());
    }
}
