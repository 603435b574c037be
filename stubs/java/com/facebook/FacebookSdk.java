/*
 * Stand-in for the Facebook SDK's FacebookSdk (sign-in and social service, not on this machine):
 * written from the app's calls, called members only.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class FacebookSdk {
    private static final String APPLICATION_ID = "com.facebook.sdk.ApplicationId";

    /**
     * Checks that the app's manifest names its Facebook app id (meta-data
     * com.facebook.sdk.ApplicationId); without it the SDK cannot be used.
     */
    public static void sdkInitialize(Context context) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FacebookException(e.getMessage());
        }
        if (info.metaData == null || info.metaData.getString(APPLICATION_ID) == null) {
            throw new FacebookException("The manifest must set the meta-data " + APPLICATION_ID);
        }
    }
}
