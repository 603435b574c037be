package com.misarel.gsp.android;

import android.content.Context;

/**
 * Values the GSP modules keep on the device between runs.
 */
public class GspLocalSetting {
    private static final String PREFS = "gsp_local_setting";
    private static GspLocalSetting instance;

    public enum KEY {
        /** The payment orders whose confirmation failed, for the next repair. */
        pay_failed_orders
    }

    public static synchronized GspLocalSetting getInstance() {
        if (instance == null) {
            instance = new GspLocalSetting();
        }
        return instance;
    }

    public void setStringValueByKey(Context context, KEY key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key.name(), value).apply();
    }

    public String getStringValueByKey(Context context, KEY key, String defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key.name(), defaultValue);
    }
}
