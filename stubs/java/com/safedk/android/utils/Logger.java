/*
 * Stand-in for SafeDK's logger (an ad-SDK monitoring tool, not served here): prints what it is given.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
