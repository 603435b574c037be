/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: the base of a full-screen (interstitial) ad adapter.
 */
package com.velrilio.sdk.custom;

import android.app.Activity;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.HashMap;
import java.util.Map;

public abstract class WMCustomInterstitialAdapter extends WMCustomAdapter {
    public abstract void loadAd(Activity activity, Map<String, Object> adapterAdSource, Map<String, Object> extraInfo);

    public abstract void showAd(Activity activity, HashMap<String, String> localExtra, Map<String, Object> serverExtra);

    public void callVideoAdShow() {
        request.shown = true;
    }

    public void callVideoAdClick() {
        request.clicked = true;
    }

    public void callVideoAdClosed() {
        request.closed = true;
    }

    public void callVideoAdPlayError(WMAdapterError error) {
        request.playError = error;
    }
}
