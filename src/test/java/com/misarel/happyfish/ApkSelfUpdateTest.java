/*
 * Launches the game screen and, once it is up, runs the shared ApkUpdateRun walk against the
 * com.sdk.apkupdate helper. No init call is made here, so the game screen itself has to ready that
 * copy.
 */
package com.misarel.happyfish;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The self-update copy the game screen starts (com.sdk.apkupdate).
 */
@RunWith(RobolectricTestRunner.class)
public class ApkSelfUpdateTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void gameScreenReadiesTheUpdateWhichDownloadsAndInstalls() throws Exception {
        StartRun run = new StartRun();
        run.launch(new Intent(Intent.ACTION_MAIN));
        run.waitForGame();
        new ApkUpdateRun(run, "com.sdk.apkupdate").downloadsAndInstalls();
    }
}
