/*
 * Picks the app namespace: the overseas one when StartupConfig reports multi-language support,
 * otherwise the default.
 */
package com.misarel.happyfish.facebook;

import com.misarel.happyfish.config.StartupConfig;

public class FacebookManager4 {
    private static final String mAppNameSpace = "happyfishgame";
    private static final String mAppNameSpaceMl = "happyfishoversea";

    public static String getAppNameSpace() {
        return StartupConfig.isMultiLanguageEnabled() ? mAppNameSpaceMl : mAppNameSpace;
    }
}
