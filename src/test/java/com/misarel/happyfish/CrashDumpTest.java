/*
 * Seeds the app's crashlog directory with one .dmp file and one other file, launches the game
 * screen, and answers the send-crash dialog three ways. Yes uploads the dump to the stub
 * CrashRoutes with its file name, the uid from BuglyManager.setUserId and the bundle id, then
 * deletes it locally. No deletes the next dump without uploading it. With no dump left,
 * feedbackCrashes shows no dialog at all. Across all three answers engine.log is left in place.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.misarel.happyfish.jira.BuglyManager;
import com.misarel.happyfish.jira.CrashManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubserver.CrashRoutes;
import stubserver.StubServer;

/**
 * Native crash dumps left by the engine: the game screen asks whether to send them.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashDumpTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void gameScreenAsksYesUploadsNoDeletesNoneAsksNothing() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crashlog");
        dir.mkdirs();
        // The dump must exist before launch, because the game screen looks for dumps as it starts.
        // Its name comes back as the upload's file parameter.
        final File dump = new File(dir, "native.1700000000.dmp");
        byte[] data = {0x4d, 0x44, 0x4d, 0x50, 0, 1, (byte) 0xff};
        Files.write(dump.toPath(), data);
        File other = new File(dir, "engine.log");
        Files.write(other.toPath(), data);
        // The uid sent with every upload; the server receives it as the string "77".
        BuglyManager.setUserId(77);

        StartRun run = new StartRun();
        run.launch(new Intent(Intent.ACTION_MAIN));
        run.waitForGame();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_query_send_crashlog),
                ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The local dump disappears only after the upload, so waiting for deletion also waits for
        // the upload.
        run.waitFor("dump uploaded", () -> !dump.exists());
        Map<String, String> q = CrashRoutes.uploads().get(0);
        assertEquals("native.1700000000.dmp", q.get("file"));
        assertEquals("77", q.get("uid"));
        assertEquals("com.misarel.happyfishml", q.get("bundle"));
        // The server copy must match the local bytes exactly, including the zero and 0xff bytes.
        assertArrayEquals(data, Files.readAllBytes(new File(CrashRoutes.dir, "native.1700000000.dmp").toPath()));
        assertTrue(other.exists());

        File second = new File(dir, "native.1700000100.dmp");
        Files.write(second.toPath(), data);
        CrashManager.feedbackCrashes();
        // A new dump plus feedbackCrashes raises the dialog again; this time No is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run.waitFor("dump deleted", () -> !second.exists());
        // Still one upload, so answering No deleted the dump without sending it.
        assertEquals(1, CrashRoutes.uploads().size());

        // An unchanged shown-dialog count proves no new dialog opened. The latest dialog is then
        // the dismissed No dialog, which is no longer showing.
        int shown = ShadowDialog.getShownDialogs().size();
        CrashManager.feedbackCrashes();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
