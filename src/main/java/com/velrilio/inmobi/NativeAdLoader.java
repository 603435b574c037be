/*
 * Defines the contract between a native adapter and a network loader. load starts a request whose
 * result arrives through NativeLoadListener, and getNativeAdList, isReady and destroy act on that
 * loaded state.
 */
package com.velrilio.inmobi;

import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

public abstract class NativeAdLoader {
    public abstract void load(Context context, String placementId, Map<String, Object> map);

    public abstract boolean isReady();

    public abstract void destroy();

    public abstract List<WMNativeAdData> getNativeAdList();

    /**
     * The price reaches the listener as a string alongside the list of loaded ads.
     */
    public interface NativeLoadListener {
        void onNativeAdLoadSuccess(List<WMNativeAdData> ad, String price);

        void onNativeAdFailToLoad(WMAdapterError msg);
    }

}
