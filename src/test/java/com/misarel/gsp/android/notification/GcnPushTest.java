/*
 * Runs GSP init the way the game's activity does, then checks the log of module callbacks and
 * follows one GCN message from end to end. The message is queued on the stub server before the
 * user id is set, so a poll made after login has to pick it up. The test then taps the
 * notification and looks for the HANDLE_MESSAGE broadcast. Last, it checks the data-collection
 * point reported to the server for that message.
 */
package com.misarel.gsp.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.happyfish.GspController;
import com.misarel.happyfish.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubhost.Host;
import stubserver.GspRoutes;
import stubserver.StubServer;

/**
 * GSP init as AppActivity runs it, then a GCN push (the shipped config) reaching the tray.
 */
@RunWith(RobolectricTestRunner.class)
public class GcnPushTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void initReportsEachModuleThenAGcnMessageReachesTheTray() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GspController.getInstance().initGSP(activity);

        List<String> log = new ArrayList<String>();
        // Only lines containing Complete are kept, with the class-name prefix stripped. The list
        // therefore holds the callbacks in the order they fired: each of the three modules, then
        // the all-modules call.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GspController.class.getName())) {
            if (item.msg.contains("Complete")) log.add(item.msg.replace(GspController.class.getName() + " ", ""));
        }
        assertEquals(Arrays.asList(
                "onMoudleComplete code:SUCCESS message:DC module ready",
                "onMoudleComplete code:SUCCESS message:NOTIFICATION module ready",
                "onMoudleComplete code:SUCCESS message:PAYMENT module ready",
                "onAllMoudleComplete code:SUCCESS message:all modules ready"), log);

        // the game's login arrives before the polling service runs its first poll
        GspPush.queue("u42", "Your fish are hungry", "m1", "7");
        GspEnvironment.getInstance().setGameUserId("u42");
        // Both must hold at once: the notification is in the tray and exactly one point has
        // reached the server.
        assertTrue(Host.runUntil(() -> {
            Host.runStartedServices(app);
            return GspPush.tray(app).size() == 1 && GspRoutes.dcPoints().size() == 1;
        }, 20000));

        Notification n = GspPush.tray(app).get(0);
        assertEquals("Happy Fish", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your fish are hungry", n.extras.getString(Notification.EXTRA_TEXT));
        // Sending the contentIntent acts like a tap. Robolectric records the activity it starts
        // instead of launching it.
        n.contentIntent.send();
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The opened MainActivity gets the message id m1 that was passed to queue.
        assertEquals("m1", opened.getStringExtra("id"));

        boolean broadcast = false;
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            // Using |= keeps the flag true once any recorded broadcast matches both the action and
            // the gsp.notify text.
            broadcast |= "com.misarel.gsp.android.notification.HANDLE_MESSAGE".equals(i.getAction())
                    && "Your fish are hungry".equals(i.getStringExtra("gsp.notify"));
        }
        assertTrue(broadcast);
        Map<String, String> point = GspRoutes.dcPoints().get(0);
        assertEquals("88", point.get("point"));
        // The point carries m1, the id given to queue, which ties it to this notification.
        assertEquals("m1", point.get("notification_id"));
        assertEquals("androifish_gsp", point.get("unique_key"));
    }
}
