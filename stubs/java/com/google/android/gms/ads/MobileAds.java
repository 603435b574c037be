/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): initialize reads
 * the app id from the manifest's com.google.android.gms.ads.APPLICATION_ID meta-data (without it,
 * it throws, as the SDK does), keeps it and tells the listener on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static final String APP_ID_KEY = "com.google.android.gms.ads.APPLICATION_ID";

    /** The app id of the last initialize; null before. */
    public static String appId;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        String id = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            id = info.metaData == null ? null : info.metaData.getString(APP_ID_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            // left null
        }
        if (id == null || id.isEmpty()) {
            throw new IllegalStateException("Missing " + APP_ID_KEY + " in the manifest");
        }
        appId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    public static String getVersion() {
        return "20.0.0";
    }
}
