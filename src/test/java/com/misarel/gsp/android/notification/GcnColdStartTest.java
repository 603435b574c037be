package com.misarel.gsp.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubhost.Host;
import stubserver.StubServer;

/**
 * A process that starts cold at boot: GcnBroadcastReceiver finds the ids an earlier run kept and
 * starts GCN polling, and a queued message reaches the tray.
 */
@RunWith(RobolectricTestRunner.class)
public class GcnColdStartTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void bootStartsPollingWithTheKeptIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what GspEnvironment.init and setGameUserId kept in the earlier run
        app.getSharedPreferences("gsp_meta_hive", Context.MODE_PRIVATE).edit()
                .putString("gsp_app_id", GspPush.APP_ID).putString("gsp_app_secret", "YOUR_GSP_SECRET_KEY")
                .putString("game_user_id", "u9").commit();
        GspPush.queue("u9", "Daily gift waiting", "b1", "2");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(Host.runUntil(() -> {
            Host.runStartedServices(app);
            return GspPush.tray(app).size() == 1;
        }, 20000));
        assertEquals("Daily gift waiting", GspPush.tray(app).get(0).extras.getString(Notification.EXTRA_TEXT));
        // the system's create reached the service's own onCreate
        assertTrue(ShadowLog.getLogsForTag("NotificationService").stream().anyMatch(i -> i.msg.endsWith(",onCreate start")));
    }
}
