/*
 * Stand-in for SafeDK's application hook (an ad-SDK monitoring tool, not served here): it only
 * notes that the application is starting.
 */
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
        Log.d("SafeDK", "appClassOnCreateBefore " + application.getPackageName());
    }
}
