/*
 * Drives the game's notification entry points the way native code does, by filling JniUtils slots
 * and then running a static LocalNotificationManager method, and checks the results through
 * Robolectric's shadow AlarmManager and NotificationManager. A single test walks the steps in
 * order: the switches, then adds and removals, then the daily limit through Notifier, then the
 * activity leaving and coming back with notifications turned off. The am field is assigned at the
 * start of the test and read by alarmSeqNums, so that helper works only after that assignment.
 * Native calls are checked by reading the GAME_NATIVE_LOG file from a byte offset taken before the
 * step being checked.
 */
package com.misarel.happyfish.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.utils.JniUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubhost.Host;
import stubserver.StubServer;

/**
 * What the game sets decides which reminders are scheduled and shown: the switches per sequence
 * number and per type, the daily limit (cleared by clearLimit), cancelling, and the notification
 * permission, whose change the game is told of.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    /**
     * The file that nativeCallsSince reads. The variable must be set, because new File(null)
     * throws.
     */
    private static final File NATIVE_LOG = new File(System.getenv("GAME_NATIVE_LOG"));

    /**
     * Assigned inside the test before any alarmSeqNums call, and null until then.
     */
    private AlarmManager am;

    /**
     * Runs once for the class, before the test builds the game activity.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Calls the game's static entry with its JNI slots set. */
    private static void call(Runnable entry, String... slots) {
        // Slot i gets the i-th argument. Only the first slots.length slots are written.
        for (int i = 0; i < slots.length; i++) {
            JniUtils.setValue(i, slots[i]);
        }
        entry.run();
        // Runs the work posted to the main looper, so alarms and notifications that the entry
        // scheduled are visible to the asserts that follow.
        ShadowLooper.idleMainLooper();
    }

    private static void add(int seqNum) {
        // Slot 2 carries the sequence number. For example, add(6) writes "6" there, and
        // alarmSeqNums later reads that number back from the alarm's intent.
        call(LocalNotificationManager::addNotification, "Your fish are hungry", "60", "" + seqNum, "42");
    }

    /**
     * Takes the sequence-number extra from each scheduled alarm's PendingIntent (-1 if it is
     * missing) and sorts the list. The asserts can then compare against a fixed string such as
     * "[6, 101]", whatever order the alarms were scheduled in.
     */
    private List<Integer> alarmSeqNums() {
        List<Integer> seqs = new ArrayList<Integer>();
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            seqs.add(shadowOf(a.operation).getSavedIntent().getIntExtra(AlarmReceiver.NOTIFICATION_SEQ_NUM, -1));
        }
        Collections.sort(seqs);
        return seqs;
    }

    private String nativeCallsSince(long offset) throws Exception {
        byte[] all = NATIVE_LOG.exists() ? Files.readAllBytes(NATIVE_LOG.toPath()) : new byte[0];
        // Clamps the offset to the file length, so a log that is shorter or missing gives an empty
        // string instead of throwing. For example, offset 10 on an 8-byte file reads from 8 with
        // length 0.
        return new String(all, (int) Math.min(offset, all.length), (int) Math.max(0, all.length - offset), StandardCharsets.UTF_8);
    }

    @Test
    public void gameSettingsDecideWhichRemindersShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Waits up to 60 seconds for the game screen to register itself. The settings calls below
        // run only after that.
        assertTrue(Host.runUntil(() -> ApplicationActivity.mActivity != null, 60000));

        // sequence 3 and the fish egg reminders (sequence 5) switched off: only 6 and 101 are scheduled
        call(LocalNotificationManager::setNotifySeqNumSwitch, "3", "0");
        // The type switch takes the enum's numeric value as text. Sequence 5 is stopped by this
        // type switch and not by a sequence switch, so both kinds of switch are covered.
        call(LocalNotificationManager::setNotifyTypeSwitch, "" + PushNotificationSwitchType.PNST_fishEgg.value, "0");
        add(3);
        add(5);
        add(6);
        add(101);
        assertEquals("[6, 101]", alarmSeqNums().toString());

        // Removal by sequence number cancels only that one alarm.
        call(LocalNotificationManager::removeNotification, "6");
        assertEquals("[101]", alarmSeqNums().toString());
        // Puts 6 back so that removeAllNotification has two alarms, [6, 101], to cancel.
        add(6);
        call(LocalNotificationManager::removeAllNotification);
        assertEquals("[]", alarmSeqNums().toString());

        // one reminder a day, an hour apart: the second is not shown until clearLimit
        call(LocalNotificationManager::updateLimit, "1", "3600");
        // Calls notify directly, without an alarm. Ids 6 and 7 are the notification ids checked
        // below.
        new Notifier(app).notify("", "", "42", 6, "Happy Fish", "first", "");
        new Notifier(app).notify("", "", "42", 7, "Happy Fish", "second", "");
        assertNotNull(shadowOf(nm).getNotification(6));
        // With a limit of 1 a day, the second notify is held back.
        assertNull(shadowOf(nm).getNotification(7));
        // Schedules an alarm so the wait below sees clearLimit empty the alarm list as well as
        // reset the count.
        add(6);
        // The effect is polled for up to 5 seconds instead of being asserted at once.
        LocalNotificationManager.clearLimit();
        assertTrue(Host.runUntil(() -> alarmSeqNums().isEmpty()
                && LocalNotificationManager.getInstance().canSendNotification(7), 5000));
        new Notifier(app).notify("", "", "42", 7, "Happy Fish", "second", "");
        assertNotNull(shadowOf(nm).getNotification(7));

        // leaving the game lets it set its pushes; the permission taken away meanwhile is told to it
        long offset = NATIVE_LOG.length();
        game.pause().stop();
        assertTrue(nativeCallsSince(offset).contains("LocalNotificationManager.checkSetPush"));
        // The permission is turned off while the activity is stopped. The resume that follows is
        // what must report it.
        shadowOf(nm).setNotificationsEnabled(false);
        game.restart().resume();
        assertTrue(Host.runUntil(() -> nativeCallsSince(offset).contains("LocalNotificationManager.onChangePermission 0"), 5000));
        assertFalse(LocalNotificationManager.hasNotificationPermission());
        add(8);
        // Without the permission, adding schedules no alarm.
        assertEquals("[]", alarmSeqNums().toString());
    }
}
