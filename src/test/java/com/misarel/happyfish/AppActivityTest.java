package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.misarel.happyfish.gdpr.GDPRCheckHelper;
import com.misarel.happyfish.gdpr.GDPRCheckHelperTest;
import com.misarel.happyfish.web.HeWebDialog;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillAdRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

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

        // onCreate: Facebook, then GSP, push, the rewarded ads and the GDPR helper
        int facebook = logIndex("AppActivity InMobi init");
        int gsp = logIndex("onAllMoudleComplete code:SUCCESS");
        assertTrue(facebook >= 0 && gsp > facebook);
        run.waitFor("push token", () -> activity.getSharedPreferences("tencent_xg", 0).getString("token", null) != null);
        WindMillAd ads = WindMillAd.sharedAds();
        run.waitFor("mediation init", () -> "success".equals(ads.getInitResult("admob"))
                && "success".equals(ads.getInitResult("vungle")) && "success".equals(ads.getInitResult("inmobi")));
        GDPRCheckHelper.showCheckDialog("http://127.0.0.1:18090/agreement");
        ShadowLooper.idleMainLooper();
        HeWebDialog agreement = (HeWebDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());

        // resume shows the pending agreement again
        GDPRCheckHelperTest.send(agreement, "onCloseWebView", "");
        assertFalse(GDPRCheckHelper.isDialogShowing());
        run.controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNotSame(agreement, ShadowDialog.getLatestDialog());
        assertTrue(GDPRCheckHelper.isDialogShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // back goes to the rewarded-ad controller, which keeps it while its ad shows
        WindMillAdRequest ad = ads.loadAd(activity, "reward_main");
        run.waitFor("ad loaded", () -> ad.loaded);
        ad.show(activity);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(ApplicationActivity.mActivity, activity);
    }
}
