/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: its logger.
 */
package com.velrilio.sdk.base;

import android.util.Log;

public class WMLogUtil {
    public static String TAG = "WindMill";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
