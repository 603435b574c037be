package com.misarel.happyfish.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * How many reminders may show a day and how long after one the next may show. The limits the game
 * set, the count of the current day and the time of the last reminder are kept across restarts;
 * until the game sets them there is no limit.
 */
public class NotificationDailyLimitManager {
    private static final String PREFS = "notification_limit_prefs";
    private static final String KEY_MAX = "max_per_day";
    private static final String KEY_COOLDOWN = "cooldown_millis";
    private static final String KEY_DAY = "day";
    private static final String KEY_COUNT = "count";
    private static final String KEY_LAST = "last_sent";

    private final SharedPreferences prefs;

    public NotificationDailyLimitManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private int countToday() {
        return today().equals(prefs.getString(KEY_DAY, "")) ? prefs.getInt(KEY_COUNT, 0) : 0;
    }

    public boolean canSendNotification() {
        if (countToday() >= prefs.getInt(KEY_MAX, Integer.MAX_VALUE)) {
            return false;
        }
        return System.currentTimeMillis() - prefs.getLong(KEY_LAST, 0) >= prefs.getLong(KEY_COOLDOWN, 0);
    }

    public void recordNotificationSent() {
        prefs.edit().putString(KEY_DAY, today()).putInt(KEY_COUNT, countToday() + 1)
                .putLong(KEY_LAST, System.currentTimeMillis()).apply();
    }

    public void setMaxCountPerDay(int maxCount) {
        prefs.edit().putInt(KEY_MAX, maxCount).apply();
    }

    public void setCooldownMillis(long cooldownMillis) {
        prefs.edit().putLong(KEY_COOLDOWN, cooldownMillis).apply();
    }

    /**
     * Forgets the day's count and the last reminder's time; the limits stay.
     */
    public void clear() {
        prefs.edit().remove(KEY_DAY).remove(KEY_COUNT).remove(KEY_LAST).apply();
    }
}
