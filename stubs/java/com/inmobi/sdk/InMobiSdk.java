/*
 * Stand-in for the InMobi SDK (com.inmobi, not served here): keeps the account id it starts with,
 * the GDPR consent object and the age flag it is given, and answers init on the main thread (an
 * error without an account id). Its ad units (com.inmobi.ads) load only once it has started.
 */
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

public class InMobiSdk {
    /** The account id of the last successful init; null before. */
    public static String accountId;
    /** The last consent object given to init or updateGDPRConsent. */
    public static JSONObject consent;
    public static boolean ageRestricted;

    public static void setIsAgeRestricted(boolean restricted) {
        ageRestricted = restricted;
    }

    public static void init(Context context, final String id, JSONObject consentObject,
                            final SdkInitializationListener listener) {
        consent = consentObject;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(id)) {
                    listener.onInitializationComplete(new Error("Account id is missing"));
                    return;
                }
                accountId = id;
                listener.onInitializationComplete(null);
            }
        });
    }

    public static boolean isSDKInitialized() {
        return accountId != null;
    }

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }

    public static String getVersion() {
        return "10.0.0";
    }
}
