package com.misarel.happyfish.notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's on/off switches for reminders, per sequence number and per type
 * (PushNotificationSwitchType.value), kept across restarts; a switch never set is on.
 */
public class NotificationSwitchManager {
    private static final String PREFS = "notification_switch_prefs";

    private final SharedPreferences prefs;

    public NotificationSwitchManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isSwitchOnBySequence(int seqNum) {
        return prefs.getBoolean("seq_" + seqNum, true);
    }

    public boolean isSwitchOnByType(int type) {
        return prefs.getBoolean("type_" + type, true);
    }

    public void setSwitchBySequence(int seqNum, boolean on) {
        prefs.edit().putBoolean("seq_" + seqNum, on).apply();
    }

    public void setSwitchByType(int type, boolean on) {
        prefs.edit().putBoolean("type_" + type, on).apply();
    }
}
