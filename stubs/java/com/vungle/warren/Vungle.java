/*
 * Stand-in for the Vungle SDK (com.vungle.warren, not served here): keeps the consent it is given
 * and the app id it starts with, and answers init on the main thread (an error without an app id).
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vungle.warren.error.VungleException;

public class Vungle {
    public enum Consent {
        OPTED_IN, OPTED_OUT
    }

    /** The last consent given; null before any. */
    public static Consent consent;
    /** The app id of the last successful init. */
    public static String appId;

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consent = status;
    }

    public static void init(final String id, Context context, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(id)) {
                    callback.onError(new VungleException("App id is missing"));
                    return;
                }
                appId = id;
                callback.onSuccess();
            }
        });
    }
}
