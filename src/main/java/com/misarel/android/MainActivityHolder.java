package com.misarel.android;

import android.app.Activity;

/**
 * Holds the host activity for the SDK parts that reach it statically.
 */
public class MainActivityHolder {
    public static Activity ACTIVITY = null;

    public static void setActivity(Activity activity) {
        ACTIVITY = activity;
    }
}
