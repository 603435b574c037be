/*
 * Schedules, cancels and gates the game's local notifications. Native code calls the static entry
 * points, which read their arguments through JniUtils and post the work to the UI thread of
 * ApplicationActivity.mActivity. Scheduling goes through sendAlarmNotification, which sets an
 * AlarmManager alarm keyed by sequence number; AlarmReceiver later receives it and Notifier posts
 * the notification. One lazily created instance holds the context, a cached permission flag and
 * the switch and daily-limit managers, all set up by init, which must run before any check is
 * used. Permission changes and push checks are reported back to native code.
 */
package com.misarel.happyfish.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.R;
import com.misarel.happyfish.jira.BuglyManager;
import com.misarel.happyfish.update.UpdateUtils;
import com.misarel.happyfish.utils.JniUtils;
import com.misarel.happyfish.utils.LogUtils;
import com.misarel.poseidon.DCProcessor;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LocalNotificationManager {
    public static final String TAG = "Notification";
    /**
     * Sets the range cleared by _removeAllNotification, which cancels request codes 0 to
     * MAX_NOTIFICATIONS_SUPPORT + 4.
     */
    private static final int MAX_NOTIFICATIONS_SUPPORT = 10;
    private Context context = null;
    private NotificationSwitchManager switchManager = null;
    private NotificationDailyLimitManager limitManager = null;
    /**
     * Cached permission result: set by init, refreshed by onResume and hasNotificationPermission,
     * and read by canPushNotification and notifyCheckSetPush.
     */
    private boolean hasPermission = false;
    private boolean isInit = false;

    static LocalNotificationManager instance;

    public static LocalNotificationManager getInstance() {
        if (null == instance) {
            instance = new LocalNotificationManager();
        }
        return instance;
    }

    /**
     * Runs only once, so the first caller's context is the one kept for all later work. Creating
     * the channel here means it exists before any alarm posts.
     */
    public void init(Context context) {
        Log.d(TAG, "LocalNotificationManager init " + isInit);
        if (isInit)
            return;
        this.context = context;
        hasPermission = UpdateUtils.hasNotificationPermission(this.context);
        switchManager = new NotificationSwitchManager(this.context);
        limitManager = new NotificationDailyLimitManager(this.context);
        Notifier.checkCreateChannel(context);
        isInit = true;
    }

    /**
     * AlarmReceiver uses this to skip posting while the game activity reference is set.
     */
    public boolean isInGame() {
        return ApplicationActivity.mActivity != null;
    }

    /**
     * Reports to native code only when the permission changed since the last check; for example, a
     * cached false and a current true sends onChangePermission(1).
     */
    public void onResume() {
        Log.d(TAG, "LocalNotificationManager onResume");

        boolean hasPermissionOld = hasPermission;
        boolean hasPermissionNew = UpdateUtils.hasNotificationPermission(context);
        hasPermission = hasPermissionNew;

        if (hasPermissionOld != hasPermissionNew) {
            notifyChangePermission(hasPermissionNew ? 1 : 0);
        }
    }

    public void onStop() {
        Log.d(TAG, "LocalNotificationManager onStop");

        notifyCheckSetPush();
    }

    /**
     * Schedules a 10-second alarm with request code 11 directly through sendAlarmNotification,
     * skipping the permission and switch checks that addNotification applies; the gate in
     * Notifier.notify still runs when the alarm fires.
     */
    public static void testSendNotification() {
        int seq = 11;
        int cd = 10;
        String content = "(这是一个测试通知)亲爱的主人，我们饿了亲爱的主人,我们饿了亲爱的主人,我们饿了亲爱的主人";
        String title = "开心水族箱";
        sendAlarmNotification(new LocalNotification(title, content, cd, 1, "0"), seq);
    }

    /**
     * Both the per-sequence switch and the switch of the type that getSwitchTypeBySeqNum maps the
     * sequence to must be on; for example, sequence 4 needs its own switch and the PNST_mateFish
     * switch. Sequences with no mapping are checked against PNST_unknown.
     */
    private boolean isOpenPushNotification(int SeqNum) {
        Log.d(TAG, "isOpenPushNotification seqNum start " + SeqNum);
        if (!switchManager.isSwitchOnBySequence(SeqNum)) {
            return false;
        }

        PushNotificationSwitchType switchType = PushNotificationUtils.getSwitchTypeBySeqNum(SeqNum);
        if (!switchManager.isSwitchOnByType(switchType.value)) {
            return false;
        }
        Log.d(TAG, "isOpenPushNotification seqNum end " + SeqNum);
        return true;
    }

    /**
     * Permission comes from the cached flag, not a fresh system query, and is checked before the
     * switches.
     */
    private boolean canPushNotification(int SeqNum) {
        Log.d(TAG, "canPushNotification seqNum start " + SeqNum);
        boolean result = hasPermission;
        if (!result) {
            return false;
        }

        result = isOpenPushNotification(SeqNum);
        if (!result) {
            return false;
        }
        Log.d(TAG, "canPushNotification seqNum end " + SeqNum);
        return true;
    }

    /**
     * Checks run at scheduling time, and the title is always the app name resource. The
     * DCProcessor event records that the notification was scheduled; the delivery record is saved
     * separately by Notifier.
     */
    private void addNotification(int SeqNum, String content, int cdInSec, String userId) {
        Log.d(TAG, "addNotification seqNum " + SeqNum + " content " + content + " cd " + cdInSec);
        boolean result = canPushNotification(SeqNum);
        if (!result) {
            return;
        }

        String title = context.getString(R.string.app_name);

        sendAlarmNotification(new LocalNotification(title, content, cdInSec, SeqNum, userId), SeqNum);

        Map<String, String> params = new HashMap<>();
        params.put("t0", "" + SeqNum);
        params.put("_user_id", userId);
        DCProcessor.sendDCForJava("pushMSG", "recordAND", params);
    }

    private void removeNotification(int SeqNum) {
        Log.d(TAG, "removeNotification seqNum start " + SeqNum);
        final Activity activity = ApplicationActivity.mActivity;
        Intent intent = new Intent(activity, AlarmReceiver.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
        // cancelled. Matching uses the request code and the AlarmReceiver intent, not the extras,
        // so it finds the alarm that sendAlarmNotification set for the same sequence.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, SeqNum, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        if (pendingIntent == null) {
            return;
        }
        android.app.AlarmManager alarmMgr = (android.app.AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);
        Log.d(TAG, "removeNotification seqNum success " + SeqNum);
    }

    /**
     * Cancels request codes 0 to 14 and 101 to 103; the latter are the sequences that
     * getSwitchTypeBySeqNum maps to PNST_return.
     */
    private void _removeAllNotification() {
        for (int i = 0; i < MAX_NOTIFICATIONS_SUPPORT + 5; i++) {
            removeNotification(i);
        }
        for (int i = 101; i < 104; i++) {
            removeNotification(i);
        }
    }


    /**
     * Notifier uses this gate at delivery time: permission and switches are checked first, then
     * limitManager decides.
     */
    public boolean canSendNotification(int seq) {
        if (!canPushNotification(seq)) {
            return false;
        }
        return limitManager.canSendNotification();
    }

    /**
     * Notifier calls this right after a passing check, so the sent count is charged before the
     * notification is posted.
     */
    public void recordNotificationSent() {
        limitManager.recordNotificationSent();
    }

    public static void setNotifySeqNumSwitch() {
        // Arguments are read on the calling thread before posting, so their values are captured
        // into the Runnable; switchState 1 means on and any other value means off.
        int seqNum = JniUtils.getInt(0);
        int switchState = JniUtils.getInt(1);

        ApplicationActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().switchManager.setSwitchBySequence(seqNum, switchState == 1);
            }
        });
    }

    public static void setNotifyTypeSwitch() {
        int notifyType = JniUtils.getInt(0);
        int switchState = JniUtils.getInt(1);

        ApplicationActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().switchManager.setSwitchByType(notifyType, switchState == 1);
            }
        });
    }

    public static void updateLimit() {
        // The cooldown arrives in seconds and is converted with int multiplication; for example,
        // 3600 becomes 3,600,000 ms.
        int maxCountPerDay = JniUtils.getInt(0);
        int cooldownTime = JniUtils.getInt(1);

        ApplicationActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().limitManager.setMaxCountPerDay(maxCountPerDay);
                getInstance().limitManager.setCooldownMillis(cooldownTime * 1000);
            }
        });
    }

    public static boolean hasNotificationPermission() {
        ApplicationActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().hasPermission = UpdateUtils.hasNotificationPermission(getInstance().context);
            }
        });
        // The current state, not the cached flag that the post above refreshes later.
        return UpdateUtils.hasNotificationPermission(getInstance().context);
    }

    /**
     * Argument slots: 0 is the content, 1 the delay in seconds, 2 the sequence number and 3 the
     * user id.
     */
    public static void addNotification() {
        final String content = JniUtils.getString(0);
        final int cdInSec = JniUtils.getInt(1);
        final int seqNum = JniUtils.getInt(2);
        final String userId = JniUtils.getString(3);
        ApplicationActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().addNotification(seqNum, content, cdInSec, userId);
            }
        });
    }

    public static void removeNotification() {
        final int seqNum = JniUtils.getInt(0);
        ApplicationActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().removeNotification(seqNum);
            }
        });
    }

    public static void removeAllNotification() {
        ApplicationActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance()._removeAllNotification();
            }
        });
    }

    /**
     * Runs the native callback on the GL thread; status is 1 when permission is granted and 0 when
     * it is not.
     */
    public static void notifyChangePermission(final int status) {
        ApplicationActivity.mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onChangePermission(status);
            }
        });
    }

    public static native void onChangePermission(int status);

    /**
     * Uses the cached flag, so native checkSetPush is skipped while permission is known to be off.
     */
    public static void notifyCheckSetPush() {
        if (!getInstance().hasPermission) {
            return;
        }
        checkSetPush();
    }

    public static native void checkSetPush();

    /**
     * Cancels every alarm in the cleared ranges and resets the limit state.
     */
    private void clearLimitAndNotification() {
        _removeAllNotification();
        limitManager.clear();
    }

    public static void clearLimit() {
        // Unlike the other entry points, this one runs on the GL thread rather than the UI thread.
        ApplicationActivity.mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                getInstance().clearLimitAndNotification();
            }
        });
    }

    public static native String getConfigString();

    //读取配置中的时间段，取其开始和结束的小时
    private static void updateTimeWindow() {
        // Expects a start and end separated by '-', each beginning with its hour before ':'; for
        // example, "9:00-21:30" sets ALERTTIMEMIN to 9 and ALERTTIMEMAX to 21. Minutes are
        // ignored, input without exactly one '-' leaves the current values, and a non-numeric hour
        // throws NumberFormatException to the caller.
        String time = getConfigString();
        if (time == null || time.isEmpty()) {
            return;
        }
        LogUtils.log("Notification time set alarm: " + time);
        String[] timeArr = time.split("-");
        if (timeArr == null) {
            return;
        }
        if (timeArr.length == 2) {
            String timeMin = timeArr[0];
            if (timeMin != null && !timeMin.isEmpty()) {
                ALERTTIMEMIN = Integer.parseInt(timeMin.split(":")[0]);
                LogUtils.log("Notification time set alarm: " + ALERTTIMEMIN);
            }
            String timeMax = timeArr[1];
            if (timeMax != null && !timeMax.isEmpty()) {
                ALERTTIMEMAX = Integer.parseInt(timeMax.split(":")[0]);
                LogUtils.log("Notification time set alarm: " + ALERTTIMEMAX);
            }
        }
    }

    /**
     * Default window hours, used while the configuration is empty; they are static, so a parsed
     * value stays in effect for later schedules.
     */
    private static int ALERTTIMEMIN = 9;
    private static int ALERTTIMEMAX = 21;

    private static void sendAlarmNotification(LocalNotification myNoti, int seqNum) {
        LogUtils.log("sendAlarmNotification: requestCode" + seqNum);

        // 时间不在时间段内时，adjustToNotificationWindow 根据通知优先级推到时间段开始时间
        updateTimeWindow();

        final Activity context = ApplicationActivity.mActivity;
        Calendar calendar = Calendar.getInstance();
        // The fire time starts as now plus the delay; for example, 600 seconds at 22:55 gives
        // 23:05, which the adjustment below moves to the next day's start hour plus the priority
        // in seconds.
        calendar.add(Calendar.SECOND, myNoti.getSecond());


        int priority = PushNotificationUtils.getPriorityByValue(seqNum);

        calendar = PushNotificationUtils.adjustToNotificationWindow(calendar, ALERTTIMEMIN, ALERTTIMEMAX, priority);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.NOTIFICATION_TITLE, myNoti.getTitle());
        intent.putExtra(AlarmReceiver.NOTIFICATION_CONTENT, myNoti.getContent());
        intent.putExtra(AlarmReceiver.NOTIFICATION_SEQ_NUM, myNoti.getSeqNum());
        intent.putExtra(AlarmReceiver.NOTIFICATION_USER_ID, myNoti.getUserId());
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code, so
        // scheduling the same sequence again replaces the pending alarm instead of adding a second
        // one.
        PendingIntent pintent = PendingIntent.getBroadcast(context, seqNum, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        android.app.AlarmManager alarmMgr = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            // RTC_WAKEUP uses wall-clock time and wakes the device; set lets the system defer
            // delivery, so the exact fire time is not guaranteed.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pintent);
        } catch (Exception e) {
            e.printStackTrace();
            BuglyManager.Logger.e("LocalNotificationManager", e.getMessage(), e);
        }
    }

}
