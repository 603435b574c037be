/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: the base of a native ad adapter.
 */
package com.velrilio.sdk.custom;

import android.content.Context;

import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

public abstract class WMCustomNativeAdapter extends WMCustomAdapter {
    /** The channel id custom networks report under. */
    private static final int CUSTOM_CHANNEL_ID = 9999;

    public abstract void loadAd(Context context, Map<String, Object> adapterAdSource, Map<String, Object> extraInfo);

    public abstract List<WMNativeAdData> getNativeAdDataList();

    /** 0: the app renders the ad (the only kind served here). */
    public int getNativeAdType() {
        return 0;
    }

    public int getChannelId() {
        return CUSTOM_CHANNEL_ID;
    }

    public AdInfo getAdInFo(WMNativeAdData ad) {
        return new AdInfo(request.placementId, getChannelId());
    }

    public void callLoadSuccess(List<WMNativeAdData> ads) {
        request.nativeAds = ads;
        callLoadSuccess();
    }

    public void callNativeAdShow(WMNativeAdData ad) {
        request.shown = true;
    }

    public void callNativeAdClick(WMNativeAdData ad) {
        request.clicked = true;
    }
}
