/*
 * Runs the same update walk as ApkSelfUpdateTest against the helper in
 * com.misarel.happyfish.apkUpdate. Here ApkUpdateHelper.init is called by hand with the
 * application context, after the game screen is up and before ApkUpdateRun reaches the helper by
 * reflection.
 */
package com.misarel.happyfish;

import android.content.Intent;

import com.misarel.happyfish.apkUpdate.ApkUpdateHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The other self-update copy (com.misarel.happyfish.apkUpdate), readied by its own init.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkSelfUpdateCopyTest {
    /**
     * The stub server starts once for the class, before the test, so the helper's download
     * requests are answered.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        StartRun run = new StartRun();
        run.launch(new Intent(Intent.ACTION_MAIN));
        run.waitForGame();
        // This needs run.activity, which only exists once waitForGame has returned.
        ApkUpdateHelper.init(run.activity.getApplicationContext());
        new ApkUpdateRun(run, "com.misarel.happyfish.apkUpdate").downloadsAndInstalls();
    }
}
