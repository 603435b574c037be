/*
 * Answers the build's feature flags and settings from the app's own resources, looked up by name
 * on each call through the Context given to init. Boolean launch extras stored by update win over
 * the bool resources, for flags only; string and integer settings always come from resources.
 * Before init, every flag reads false, every string reads "" and the interval reads 0.
 */
package com.misarel.happyfish.config;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The build's channel and feature flags. Each flag is the res/values bool named as its getter
 * without "is"/"getIs" (isFacebookEnabled reads bool FacebookEnabled); a missing bool is off.
 * Launch extras of the same name override them (update).
 */
public class StartupConfig {
    private static final String TAG = "StartupConfig";

    /**
     * Null until init; while it is null, each getter falls back to its default.
     */
    private static Context mContext = null;
    /**
     * Maps a flag name to its override and is filled by update; entries are only added or
     * replaced, never removed.
     */
    private static final Map<String, Boolean> mOverrides = new HashMap<String, Boolean>();

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Takes the boolean extras (true/false values or strings) of a launch Intent as flag overrides.
     */
    public static void update(Bundle bundle) {
        // Each call adds to the earlier overrides; a key that is seen again takes the new value.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Boolean) {
                mOverrides.put(key, (Boolean) value);
            } else if ("true".equals(value) || "false".equals(value)) {
                mOverrides.put(key, Boolean.valueOf((String) value));
            }
        }
        Log.d(TAG, "update " + mOverrides);
    }

    /**
     * Reads fresh on every call, so an override added by update applies to all later reads.
     */
    private static boolean flag(String name) {
        // An override wins even where the bool resource is false; for example, the extra
        // GashEnabled=true makes isGashEnabled true.
        if (mOverrides.containsKey(name)) {
            return mOverrides.get(name);
        }
        // Without init there are no resources to ask, so the flag is off.
        if (mContext == null) {
            return false;
        }
        // getIdentifier answers 0 for a bool that the app does not define, and that reads as off.
        int id = mContext.getResources().getIdentifier(name, "bool", mContext.getPackageName());
        return id != 0 && mContext.getResources().getBoolean(id);
    }

    public static boolean isReserve1() { return flag("Reserve1"); }
    /**
     * Reads the bool IsSmallApkLv2, keeping its Is prefix; only "get" is dropped.
     */
    public static boolean getIsSmallApkLv2() { return flag("IsSmallApkLv2"); }
    public static boolean isObbEnabled() { return flag("ObbEnabled"); }
    public static boolean isMultiLanguageEnabled() { return flag("MultiLanguageEnabled"); }
    public static boolean isFacebookEnabled() { return flag("FacebookEnabled"); }
    public static boolean isGashEnabled() { return flag("GashEnabled"); }
    public static boolean isKakaoEnabled() { return flag("KakaoEnabled"); }
    public static boolean isSDKBaiDuEnabled() { return flag("SDKBaiDuEnabled"); }
    public static boolean isSDK360Enabled() { return flag("SDK360Enabled"); }
    public static boolean isSDKUCEnabled() { return flag("SDKUCEnabled"); }
    public static boolean isSDKWanDouJiaEnabled() { return flag("SDKWanDouJiaEnabled"); }
    public static boolean isSDKEGameEnabled() { return flag("SDKEGameEnabled"); }
    public static boolean isSDKBeetalkEnabled() { return flag("SDKBeetalkEnabled"); }
    public static boolean isSDK91Enabled() { return flag("SDK91Enabled"); }
    public static boolean isSDKAZEnabled() { return flag("SDKAZEnabled"); }
    public static boolean isSDKCNEnabled() { return flag("SDKCNEnabled"); }
    public static boolean isSDKxiaomiEnabled() { return flag("SDKxiaomiEnabled"); }
    public static boolean isSDKTikTokEnabled() { return flag("SDKTikTokEnabled"); }
    public static boolean isSDKHonorEnabled() { return flag("SDKHonorEnabled"); }
    public static boolean isSDKBilibiliEnabled() { return flag("SDKBilibiliEnabled"); }
    public static boolean isSDKTencentEnabled() { return flag("SDKTencentEnabled"); }
    public static boolean isSDKBBKEnabled() { return flag("SDKBBKEnabled"); }
    public static boolean isMLHuaweiPayEnabled() { return flag("MLHuaweiPayEnabled"); }
    public static boolean isSDKMiOverseasEnabled() { return flag("SDKMiOverseasEnabled"); }
    public static boolean isSDKGoogleLoginEnabled() { return flag("SDKGoogleLoginEnabled"); }
    public static boolean isGoogleMarketEnabled() { return flag("GoogleMarketEnabled"); }
    public static boolean isSDKCMGAMEPayEnabled() { return flag("SDKCMGAMEPayEnabled"); }
    public static boolean isSDKCMMMEnabled() { return flag("SDKCMMMEnabled"); }
    public static boolean isSDKCMGAMEEnabled() { return flag("SDKCMGAMEEnabled"); }
    public static boolean isSDKCMGAMEPayEnabledForce() { return flag("SDKCMGAMEPayEnabledForce"); }
    public static boolean isSDKUnipayPayEnabled() { return flag("SDKUnipayPayEnabled"); }

    private static int resId(String name, String type) {
        // 0 means that the resource was not found or that init has not yet run.
        return mContext == null ? 0 : mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    /**
     * A res/values string setting named as its getter without "get"; "" when it is missing.
     */
    private static String string(String name) {
        int id = resId(name, "string");
        return id == 0 ? "" : mContext.getString(id);
    }

    /** The game server's host:port, without scheme. */
    public static String getServerHost() { return string("ServerHost"); }
    /**
     * ApplicationActivity takes an empty answer to mean that there is no remote notification
     * server.
     */
    public static String getRemoteNotificationServer() { return string("RemoteNotificationServer"); }
    public static String getRemoteNotificationEmptyString() { return string("RemoteNotificationEmptyString"); }
    public static int getRemoteNotificationIntervalMinutes() {
        int id = resId("RemoteNotificationIntervalMinutes", "integer");
        // 0 when the integer is missing or init has not run.
        return id == 0 ? 0 : mContext.getResources().getInteger(id);
    }
}
