package com.misarel.happyfish.utils;

import android.util.Log;

/**
 * The app's log helper: one tag for the Java side of the game.
 */
public class LogUtils {
    private static final String TAG = "happyfish";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
