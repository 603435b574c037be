/*
 * Handles the broadcast fired by an alarm that LocalNotificationManager scheduled. It reads the
 * title, content, sequence number and user id from the intent extras and hands them to Notifier,
 * which applies the permission, switch and daily-limit checks before posting. Nothing is shown
 * while the game activity is alive.
 */
package com.misarel.happyfish.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.misarel.happyfish.utils.LogUtils;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Extra keys shared with LocalNotificationManager.sendAlarmNotification, which writes them
     * when it schedules the alarm.
     */
    public static final String NOTIFICATION_TITLE = "notificationTitle";
    public static final String NOTIFICATION_CONTENT = "notificationContent";
    public static final String NOTIFICATION_USER_ID = "notificationUserId";
    public static final String NOTIFICATION_SEQ_NUM = "notificationSeqNum";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("AlarmReceiver", ">>>> onReceive TRIGGERED - " + System.currentTimeMillis() + ", thread=" + Thread.currentThread().getName());

        Log.d("AlarmReceiver", "" + context);

        int seqNum = 0;
        String title = "";
        String content = "";
        String userId = "0";

        LogUtils.log("alarm received!!!!");

        // init runs first because the receiver can fire before anything else has set up the
        // manager; a second call is ignored.
        LocalNotificationManager.getInstance().init(context);
        if (LocalNotificationManager.getInstance().isInGame()) {
            LogUtils.log("alarm received!!!! is in game");
            return;
        }

        Notifier notifier = new Notifier(context);

        LogUtils.log("title: " + intent.getExtras().getString(NOTIFICATION_TITLE) + " content: " + intent.getExtras().getString(NOTIFICATION_CONTENT));

        // Each extra is read in its own try, so one failed read leaves its default in place
        // without affecting the others; a missing int comes back as 0.
        try {
            seqNum = intent.getExtras().getInt(NOTIFICATION_SEQ_NUM);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            userId = intent.getExtras().getString(NOTIFICATION_USER_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            title = intent.getExtras().getString(NOTIFICATION_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            content = intent.getExtras().getString(NOTIFICATION_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifier.notify("", "", userId, seqNum, title, content, "");

        Log.d("AlarmReceiver", "onReceive end");
    }
}
