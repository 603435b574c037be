/*
 * Stand-in for Sigmob's common logger (com.czhj.sdk.logger, bundled with the ad mediation SDK and
 * not served here): the one call the ad adapters make; it prints the line.
 */
package com.czhj.sdk.logger;

import android.util.Log;

public class SigmobLog {
    private static final String TAG = "Sigmob";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
