package com.misarel.happyfish.config;

import android.content.Context;

import com.misarel.happyfish.R;

/**
 * Where the resource locator and the data collection find their servers: the resource CDN, the
 * OBB host and the DC upload URL, and the platform name DC files events under, from the app's
 * settings (res/values strings).
 */
public class ResLocCommonConfig {
    private static String mResCDNHost = "";
    private static String mObbDownloadHost = "";
    private static String mDcUploadUrl = "";
    private static String mPlatformChannel = "";

    public static void init(Context context) {
        mResCDNHost = context.getString(R.string.resCDNHost);
        mObbDownloadHost = context.getString(R.string.obbDownloadHost);
        mDcUploadUrl = context.getString(R.string.HeDcLogUploadURL);
        mPlatformChannel = context.getString(R.string.PlatformChannel);
    }

    public static String getResCDNHost() {
        return mResCDNHost;
    }

    public static String getObbDownloadHost() {
        return mObbDownloadHost;
    }

    public static String getDcUploadUrl() {
        return mDcUploadUrl;
    }

    public static String getPlatformChannel() {
        return mPlatformChannel;
    }
}
