/*
 * Stand-in for the InMobi SDK (com.inmobi, not served here): what an InMobiNative tells, each
 * method empty until overridden.
 */
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import java.util.Map;

public abstract class NativeAdEventListener {
    public void onAdFetchSuccessful(InMobiNative ad, AdMetaInfo info) {
    }

    public void onAdLoadSucceeded(InMobiNative ad, AdMetaInfo info) {
    }

    public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status) {
    }

    public void onAdImpression(InMobiNative ad) {
    }

    public void onAdClicked(InMobiNative ad) {
    }

    /** Not told by this stand-in (its clicks come through onAdClicked(ad)). */
    public void onAdClicked(InMobiNative ad, Map<Object, Object> clickInfo) {
    }

    /** Not told by this stand-in: its placeholder opens no full-screen view. */
    public void onAdFullScreenDisplayed(InMobiNative ad) {
    }

    public void onAdFullScreenDismissed(InMobiNative ad) {
    }
}
