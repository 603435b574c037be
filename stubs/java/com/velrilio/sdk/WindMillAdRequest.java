/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: one request for a placement (WindMillAd.loadAd), served by the placement's adapter;
 * its fields hold what that adapter reported.
 */
package com.velrilio.sdk;

import android.app.Activity;
import android.view.View;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomAdapter;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WindMillAdRequest {
    public final String placementId;
    private final WMCustomAdapter adapter;
    private final Map<String, Object> extraInfo;

    public boolean loaded;
    public WMAdapterError loadError;
    public BidPrice bidPrice;
    public List<WMNativeAdData> nativeAds;
    public boolean shown;
    public boolean clicked;
    public boolean closed;
    public boolean rewarded;
    public WMAdapterError playError;

    WindMillAdRequest(String placementId, WMCustomAdapter adapter, Map<String, Object> extraInfo) {
        this.placementId = placementId;
        this.adapter = adapter;
        this.extraInfo = extraInfo;
    }

    void load(Activity activity) {
        Map<String, Object> adSource = new HashMap<String, Object>();
        if (adapter instanceof WMCustomNativeAdapter) {
            ((WMCustomNativeAdapter) adapter).loadAd(activity, adSource, extraInfo);
        } else if (adapter instanceof WMCustomBannerAdapter) {
            ((WMCustomBannerAdapter) adapter).loadAd(activity, adSource, extraInfo);
        } else {
            ((WMCustomInterstitialAdapter) adapter).loadAd(activity, adSource, extraInfo);
        }
    }

    public boolean isReady() {
        return adapter.isReady();
    }

    /** Shows a full-screen (rewarded or interstitial) ad. */
    public void show(Activity activity) {
        ((WMCustomInterstitialAdapter) adapter).showAd(activity, new HashMap<String, String>(), extraInfo);
    }

    public View getBannerView() {
        return ((WMCustomBannerAdapter) adapter).getBannerView();
    }

    boolean isFullScreenShowing() {
        return adapter instanceof WMCustomInterstitialAdapter && shown && !closed;
    }

    void destroy() {
        adapter.destroyAd();
    }
}
