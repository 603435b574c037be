package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.misarel.happyfish.config.StartupConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * The game screen hands its lifecycle to AppActivity, which sets up the SDKs and passes them
 * every event.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Where the first log line containing text stands among all the log lines, or -1. */
    private static int logIndex(String text) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = 0; i < logs.size(); i++) {
            if (logs.get(i).msg.contains(text)) return i;
        }
        return -1;
    }

    @Test
    public void gameScreenSetsUpTheSdksAndPassesThemItsLifecycle() throws Exception {
        StartRun run = new StartRun();
        run.launch(new Intent(Intent.ACTION_MAIN));
        run.waitForGame();
        MainActivity activity = run.activity;

        // onCreate: Facebook, then GSP and push
        int facebook = logIndex("AppActivity InMobi init");
        int gsp = logIndex("onAllMoudleComplete code:SUCCESS");
        assertTrue(facebook >= 0 && gsp > facebook);
        run.waitFor("push token", () -> activity.getSharedPreferences("tencent_xg", 0).getString("token", null) != null);

        // with Google login on, the sign-in results reach the Google controller
        Bundle google = new Bundle();
        google.putBoolean("SDKGoogleLoginEnabled", true);
        StartupConfig.update(google);
        try {
            activity.onActivityResult(9001, Activity.RESULT_OK, null);
        } finally {
            google.putBoolean("SDKGoogleLoginEnabled", false);
            StartupConfig.update(google);
        }
        assertEquals(Collections.singletonList(9001), GoogleSDKController.results);
    }
}
