/*
 * Wraps one shared FirebaseAnalytics handle so the app can report purchase events. The handle is
 * created by init from an Activity, and logEventPurchase then packs its arguments into a Bundle
 * under the standard Firebase purchase parameters.
 */
package com.misarel.happyfish.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsCtl {
    private FirebaseAnalytics mAnalytics;
    private static FirebaseAnalyticsCtl instance;

    /**
     * Lazily creates the single instance on first call; there is no synchronization, so two
     * threads racing here could each create one.
     */
    public static FirebaseAnalyticsCtl getInstance() {
        if( instance == null ) {
            instance = new FirebaseAnalyticsCtl();
        }

        return instance;
    }

    public void init( Activity activity ) {
        mAnalytics = FirebaseAnalytics.getInstance( activity );
    }

    /**
     * Depends on init having run first, since mAnalytics is null until then and logEvent would
     * throw a NullPointerException.
     */
    public void logEventPurchase( String item_id, String transaction_id, String currency, double shipping ) {
        Bundle bundle = new Bundle();
        bundle.putString( FirebaseAnalytics.Param.ITEM_ID, item_id );
        bundle.putString( FirebaseAnalytics.Param.TRANSACTION_ID, transaction_id );
        bundle.putString( FirebaseAnalytics.Param.CURRENCY, currency );
        bundle.putDouble( FirebaseAnalytics.Param.SHIPPING, shipping );

        mAnalytics.logEvent( FirebaseAnalytics.Event.PURCHASE, bundle );

    }
}
