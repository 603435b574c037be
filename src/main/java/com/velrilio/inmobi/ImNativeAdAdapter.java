/*
 * Loads InMobi native ads for the WindMill native slot through a loader object, and reports
 * results through the NativeLoadListener callbacks this class implements. loadAd strips the
 * placement id and hands it, with the ad source map, to a new InMobiNativeAdLoader built with this
 * adapter. isReady, getNativeAdDataList and destroyAd all delegate to that loader.
 */
package com.velrilio.inmobi;

import android.content.Context;
import android.text.TextUtils;

import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

public class ImNativeAdAdapter extends WMCustomNativeAdapter implements NativeAdLoader.NativeLoadListener {

    /**
     * Replaced on every loadAd. It is null until the first load, and while null, isReady is false
     * and getNativeAdDataList returns null.
     */
    private NativeAdLoader nativeAdLoader;


    @Override
    public void loadAd(Context context, Map<String, Object> adapterAdSource, Map<String, Object> extraInfo) {
        try {
            String placementId = (String) extraInfo.get("placementId");
            int nativeAdType = getNativeAdType();
            // A trailing L or l is stripped, so "12345L" becomes "12345". The id is passed to the
            // loader as a string.
            if (placementId.endsWith("L") || placementId.endsWith("l")) {
                placementId = placementId.substring(0, placementId.length() - 1);
            }
            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId + ":" + nativeAdType);
            nativeAdLoader = new InMobiNativeAdLoader(this, this);
            nativeAdLoader.load(context, placementId, adapterAdSource);

        } catch (Throwable error) {
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                    error.getMessage()));
        }

    }

    @Override
    public boolean isReady() {
        if (nativeAdLoader != null) {
            return nativeAdLoader.isReady();
        }
        return false;
    }

    @Override
    public List<WMNativeAdData> getNativeAdDataList() {
        if (nativeAdLoader != null) {
            return nativeAdLoader.getNativeAdList();
        }
        return null;
    }


    @Override
    public void destroyAd() {
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
        }

    }



    @Override
    public void notifyBiddingResult(boolean isWin, String newPrice, Map<String, Object> extra) {
        SigmobLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + isWin + ":" + newPrice);
    }

    @Override
    public void onNativeAdLoadSuccess(List<WMNativeAdData> nativeAdData, String bidPrice) {
        SigmobLog.i(getClass().getSimpleName() + " onNativeAdLoadSuccess:" + bidPrice);

        // With bidding type 1, a bid is reported before the load success. A null or empty price is
        // sent as "0", so BidPrice always gets a value.
        if (getBiddingType() == 1) {
            if (TextUtils.isEmpty(bidPrice)) {
                bidPrice = "0";
            }
            callLoadBiddingSuccess(new BidPrice(bidPrice));
        }
        callLoadSuccess(nativeAdData);

    }

    @Override
    public void onNativeAdFailToLoad(WMAdapterError error) {
        // The error is passed to callLoadFail unchanged.
        SigmobLog.i(getClass().getSimpleName() + " onNativeAdFailToLoad:" + error.toString());
        callLoadFail(error);
    }
}
