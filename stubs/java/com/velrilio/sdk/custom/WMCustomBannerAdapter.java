/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: the base of a banner adapter.
 */
package com.velrilio.sdk.custom;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public abstract class WMCustomBannerAdapter extends WMCustomAdapter {
    public abstract void loadAd(Activity activity, Map<String, Object> adapterAdSource, Map<String, Object> extraInfo);

    public abstract View getBannerView();

    public void callBannerAdShow() {
        request.shown = true;
    }

    public void callBannerAdClick() {
        request.clicked = true;
    }

    public void callBannerAdClosed() {
        request.closed = true;
    }
}
