package com.misarel.happyfish.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.utils.JniUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import stubhost.Host;
import stubserver.StubServer;

/**
 * A reminder the game scheduled fires while the game is not running, shows, and is reported when
 * the player taps it and is back in the game; in the game, reminders are scheduled into the
 * configured window and an alarm firing then shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationDeliveryTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void reminderShowsWhileAwayAndIsReportedWhenTheGameIsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // the alarm wakes the app while the game is not running
        app.sendBroadcast(new Intent(app, AlarmReceiver.class)
                .putExtra(AlarmReceiver.NOTIFICATION_TITLE, "Happy Fish")
                .putExtra(AlarmReceiver.NOTIFICATION_CONTENT, "Your fish are hungry")
                .putExtra(AlarmReceiver.NOTIFICATION_SEQ_NUM, 13)
                .putExtra(AlarmReceiver.NOTIFICATION_USER_ID, "42"));
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf(nm).getNotification(13);
        assertEquals("fishbowl", shown.getChannelId());
        assertEquals("Happy Fish", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your fish are hungry", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // tapping it opens the game, which then reports the shown reminder
        StubServer server = StubServer.start();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertTrue(Host.runUntil(() -> ApplicationActivity.mActivity != null, 60000));
        assertTrue(Host.runUntil(() -> server.dcEvents().stream().anyMatch(e -> e.contains("\"event\":\"push\"")), 10000));
        for (String e : server.dcEvents()) {
            JSONObject o = new JSONObject(e);
            if ("push".equals(o.optString("event"))) {
                assertEquals("pushMSG", o.getString("category"));
                assertEquals("13", o.getJSONObject("ext").getString("t0"));
                assertEquals("42", o.getJSONObject("ext").getString("_user_id"));
            }
        }

        // the game asks for a reminder due at 3 in the night: it is moved to the window's start (8:00)
        Calendar night = Calendar.getInstance();
        night.add(Calendar.DATE, 1);
        night.set(Calendar.HOUR_OF_DAY, 3);
        night.set(Calendar.MINUTE, 0);
        night.set(Calendar.SECOND, 0);
        night.set(Calendar.MILLISECOND, 0);
        int cd = (int) ((night.getTimeInMillis() - System.currentTimeMillis()) / 1000);
        JniUtils.setValue(0, "Your fish are hungry");
        JniUtils.setValue(1, "" + cd);
        JniUtils.setValue(2, "13");
        JniUtils.setValue(3, "42");
        LocalNotificationManager.addNotification();
        ShadowLooper.idleMainLooper();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        Calendar expected = (Calendar) night.clone();
        expected.set(Calendar.HOUR_OF_DAY, 8);
        expected.add(Calendar.SECOND, PushNotificationSequenceNum.PNSN_feedFish.priority);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs(), 1500);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Happy Fish", fired.getStringExtra(AlarmReceiver.NOTIFICATION_TITLE));
        assertEquals("Your fish are hungry", fired.getStringExtra(AlarmReceiver.NOTIFICATION_CONTENT));
        assertEquals(13, fired.getIntExtra(AlarmReceiver.NOTIFICATION_SEQ_NUM, 0));
        assertEquals("42", fired.getStringExtra(AlarmReceiver.NOTIFICATION_USER_ID));

        // it fires while the game is in the foreground: nothing shows
        nm.cancelAll();
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(nm).size());
    }
}
