package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import stubhost.Host;
import stubserver.Orders;
import stubserver.StubServer;

/**
 * The web payment screen as the game opens it; the page's side is played by handing the
 * WebViewClient the URLs the page would navigate to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PmtWebViewActivityTest.MainThreadWebView.class)
public class PmtWebViewActivityTest {
    /**
     * The page URL on the stub server's port; tests wait until the WebView's last loaded URL
     * equals it.
     */
    private static final String PAGE = "http://127.0.0.1:18090/pmt/pay";
    /**
     * What the activity loads into the WebView once the page has reported an order.
     */
    private static final String GO_NEXT = "javascript:window.HE_PAY_CONTROLLER.goNext()";

    @BeforeClass
    public static void startServer() throws Exception {
        // The page and order-info URLs point at the stub server, so it must be listening before
        // any activity is built.
        StubServer.start();
    }

    /** Notes a page load off the main thread, which a device refuses. */
    @Implements(WebView.class)
    public static class MainThreadWebView extends ShadowWebView {
        /**
         * volatile because loadUrl may run on another thread while the test thread reads this; it
         * holds the last URL loaded off the main looper, and null means none.
         */
        static volatile String offThread;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                offThread = url;
            }
            // Still loads the URL, so getLastLoadedUrl keeps reporting it.
            super.loadUrl(url);
        }
    }

    @After
    public void pagesLoadOnTheMainThread() {
        assertNull(MainThreadWebView.offThread);
    }

    @Test
    public void gameOpensTheScreenOnTheUrl() throws Exception {
        StartRun run = new StartRun();
        run.launch(new Intent(Intent.ACTION_MAIN));
        run.waitForGame();
        PmtWebViewActivity.showWebViewActivity(PAGE);
        // Robolectric records the start request on the game activity instead of starting the
        // screen, so the test builds that screen itself from the recorded intent.
        Intent started = shadowOf(ApplicationActivity.mActivity).getNextStartedActivity();
        assertEquals(PmtWebViewActivity.class.getName(), started.getComponent().getClassName());
        PmtWebViewActivity pmt = Robolectric.buildActivity(PmtWebViewActivity.class, started).setup().get();
        waitFor(() -> PAGE.equals(shadowOf(pmt.wv).getLastLoadedUrl()));
    }

    @Test
    public void encodeAndDecodeAnswerThePageCallback() throws Exception {
        PmtWebViewActivity pmt = open();
        // The text contains +, /, = and &, so it only comes back intact if URL encoding is applied
        // on both ways.
        String text = "{\"product\":\"pearl_pack\",\"price\":30,\"note\":\"a+b/c=d&e\"}";
        String encoded = callback(pmt, "paycallback://encode?string=" + enc(text) + "&callback=onEnc", "onEnc");
        // The encoded form must be non-empty and must not contain the plain product name.
        assertFalse(encoded.isEmpty() || encoded.contains("pearl"));
        assertEquals(text, callback(pmt, "paycallback://decode?string=" + enc(encoded) + "&callback=onDec", "onDec"));
    }

    @Test
    public void cancelAfterOrderGivesTheGameTheOrderState() throws Exception {
        // The order exists in the stub server as paid before the page reports it, so the close
        // data can carry state paid.
        Orders.Order order = Orders.getInstance().create("happyfishml", "u77", "pearl_pack");
        order.state = "paid";
        PmtWebViewActivity pmt = open();
        NativeLog calls = new NativeLog();
        go(pmt, "paycallback://order?order_number=" + order.id + "&session_key=" + order.session);
        waitFor(() -> GO_NEXT.equals(shadowOf(pmt.wv).getLastLoadedUrl()));
        go(pmt, "paycallback://cancel");
        waitFor(pmt::isFinishing);
        // On cancel after an order, the game receives the order id and the order's state as JSON.
        assertEquals("PmtWebViewActivity.windowCloseWithResponseData {\"order_id\":\"" + order.id + "\",\"state\":\"paid\"}",
                closeCall(calls));
    }

    @Test
    public void exitAsksFirstAndYesGivesTheGameNothing() throws Exception {
        PmtWebViewActivity pmt = open();
        NativeLog calls = new NativeLog();
        // Down and up together make one full back press.
        pmt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pmt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog asked = confirm();
        assertFalse(pmt.isFinishing());
        // The negative button dismisses the confirm and keeps the screen open.
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The condition is never true, so this just runs the loopers for 200 ms before checking
        // the screen is still open.
        Host.runUntil(() -> false, 200);
        assertFalse(pmt.isFinishing());

        // the page reports an order but no session key
        go(pmt, "paycallback://order?order_number=HF1");
        waitFor(() -> GO_NEXT.equals(shadowOf(pmt.wv).getLastLoadedUrl()));
        go(pmt, "paycallback://cancel");
        confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(pmt::isFinishing);
        // Confirming exit after an order with no session key closes with empty response data.
        assertEquals("PmtWebViewActivity.windowCloseWithResponseData ", closeCall(calls));
    }

    private static PmtWebViewActivity open() throws Exception {
        // The activity calls into the game's native library, so the library is loaded before the
        // activity is built.
        System.loadLibrary("game");
        // The static key and order-info URL are set before each build, as the activity reads them.
        PmtWebViewActivity.setAppSecretKey("Hf8pay51");
        PmtWebViewActivity.setOrderInfoUrl("http://127.0.0.1:18090/pmt/orderinfo?app=happyfishml");
        Intent intent = new Intent().setData(Uri.parse(PAGE));
        PmtWebViewActivity pmt = Robolectric.buildActivity(PmtWebViewActivity.class, intent).setup().get();
        waitFor(() -> PAGE.equals(shadowOf(pmt.wv).getLastLoadedUrl()));
        return pmt;
    }

    private static void go(PmtWebViewActivity pmt, String url) {
        // Feeds a URL to the client as if the page had navigated to it, without any real page
        // running.
        shadowOf(pmt.wv).getWebViewClient().shouldOverrideUrlLoading(pmt.wv, url);
    }

    /** Hands the page's callback URL over and answers the argument the page's JS function gets. */
    private static String callback(PmtWebViewActivity pmt, String url, String fn) throws Exception {
        go(pmt, url);
        // The answer comes back as fn('value'); removing this prefix and the closing "')" leaves
        // the value.
        String prefix = "javascript:" + fn + "('";
        waitFor(() -> shadowOf(pmt.wv).getLastLoadedUrl().startsWith(prefix));
        String js = shadowOf(pmt.wv).getLastLoadedUrl();
        return js.substring(prefix.length(), js.length() - 2);
    }

    /** The exit confirm showing now (the loading spinner is an AlertDialog too). */
    private static AlertDialog confirm() throws Exception {
        // The loading spinner also counts as the latest AlertDialog, so ProgressDialogs are
        // skipped and the wait is for a showing dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The native stand-in's only windowCloseWithResponseData line in calls. */
    private static String closeCall(NativeLog calls) throws Exception {
        List<String> closes = calls.lines("PmtWebViewActivity.windowCloseWithResponseData");
        // Exactly one close call is expected; the list goes into the failure message.
        assertEquals(closes.toString(), 1, closes.size());
        return closes.get(0);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Fails the test if done is not true within 20 seconds.
        assertTrue(Host.runUntil(done, 20000));
    }
}
