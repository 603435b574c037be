package com.misarel.gsp.android;

import android.content.Context;
import android.provider.Settings;

/**
 * Facts about the app and the device for the GSP modules.
 */
public class GspMetaInfo {

    /**
     * The device's id sent as "udid". Android no longer hands apps the MAC address (it answers
     * 02:00:00:00:00:00 on every device), so this is the device's ANDROID_ID.
     */
    public static String getMacAddress(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The app's icon, as its manifest names it. */
    public static int getIcon(Context context) {
        return context.getApplicationInfo().icon;
    }
}
