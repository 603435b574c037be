/*
 * Marks the last run as having used a simulated account, launches, and checks that the dialog
 * appears with the expected message and positive button text while the game screen stays unset.
 * Clicking the positive button inside ExitTrap.run must then clear the flag.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.misarel.happyfish.Debug.AppLifeTimeMgr;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A simulated account left by the last run blocks the game behind the clear-or-quit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SimAccountTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The launch goes through the start path, which calls the stub server, so it must be
        // running first.
        StubServer.start();
    }


    @Test
    public void leftoverSimulatedAccountAsksToClearOrQuit() throws Exception {
        // Set before the launch, because the start path reads it to decide whether to show the
        // dialog.
        AppLifeTimeMgr.getInstance().setIsLastSimAccount(true);
        StartRun run = new StartRun();
        run.launch(new Intent(Intent.ACTION_MAIN));
        run.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("上一次有模拟数据，请先清除数据",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("清除数据并退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The game screen is never created while the dialog blocks the start.
        assertNull(ApplicationActivity.mActivity);

        // The click and the looper idle run inside ExitTrap.run; idling the main looper lets work
        // posted by the click finish before the flag is read.
        ExitTrap.run(() -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        });
        assertFalse(AppLifeTimeMgr.getInstance().isLastSimAccount());
    }
}
