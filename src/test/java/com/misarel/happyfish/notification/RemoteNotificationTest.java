/*
 * Queues a message in StubServer for this device's uuid, starts the game, and finds the
 * RemoteNotificationService start among the started services. It then builds that service so it
 * polls. The test checks that the message is shown as notification 1000 with the same title and
 * text, that the server's queue answers empty afterwards, and that the poll thread ends when the
 * service is destroyed. The threads that exist just before the service is created are recorded, so
 * the poll thread can be told apart from them later.
 */
package com.misarel.happyfish.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.MainActivity;
import com.misarel.poseidon.HttpUtils;
import com.misarel.poseidon.MetaInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Set;

import stubhost.Host;
import stubserver.NotificationRoutes;
import stubserver.StubServer;

/** A message the game server queued for this device shows once. */
@RunWith(RobolectricTestRunner.class)
public class RemoteNotificationTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void queuedRemoteMessageShowsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same uuid the service polls with, so the queued message is addressed to this device.
        String uuid = MetaInfo.getUuid();
        NotificationRoutes.queue(uuid, "Fish festival today");

        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertTrue(Host.runUntil(() -> ApplicationActivity.mActivity != null, 60000));
        // the game screen starts it (GSP's push service may start before it)
        Intent started = shadowOf(app).getNextStartedService();
        // Skips other started services until the RemoteNotificationService intent appears. If it
        // never appears, getNextStartedService returns null and the loop throws.
        while (!RemoteNotificationService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // A snapshot taken just before create, so a thread found later that is not in it was
        // started by the service.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Only onCreate is run here, and that is enough for polling to begin.
        ServiceController<RemoteNotificationService> service = Robolectric.buildService(RemoteNotificationService.class, started).create();

        assertTrue(Host.runUntil(() -> shadowOf(nm).getNotification(1000) != null, 10000));
        Notification shown = shadowOf(nm).getNotification(1000);
        assertEquals("Fish festival today", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fish festival today", shown.extras.getString(Notification.EXTRA_TEXT));
        // the message was taken: the next poll gets the empty answer, which shows nothing
        assertEquals("c368none", HttpUtils.stringFromUrl("http://127.0.0.1:18090/notification/remote?uuid=" + uuid, -1));

        // the poll thread, waiting for its next poll, ends with the service
        Thread poll = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)
                && t.getClass().getEnclosingClass() == RemoteNotificationService.class).findFirst().get();
        // TIMED_WAITING means the thread is in its timed wait between polls, so destroy is tested
        // against a waiting thread.
        assertTrue(Host.runUntil(() -> poll.getState() == Thread.State.TIMED_WAITING, 10000));
        service.destroy();
        // The join has a time bound, so a thread that outlives destroy fails the assert instead of
        // hanging the run.
        poll.join(10000);
        assertFalse(poll.isAlive());
    }
}
