/*
 * Loads InMobi native ads for the mediation native adapter and reports the result through
 * NativeLoadListener. load clears the shared ads list, works out a pixel width (and height) from
 * the screen or the dp sizes in the map, and creates an InMobiNative. It then loads with the
 * header-bidding response for bidding type 0, or plainly otherwise. A successful load wraps the ad
 * in InMobiNativeAdData and passes the whole list with the bid as a string. Impression and click
 * events are fanned out to every wrapped ad in the list.
 */
package com.velrilio.inmobi;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.czhj.sdk.logger.SigmobLog;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class InMobiNativeAdLoader extends NativeAdLoader {
    /**
     * The same list object is returned by getNativeAdList and emptied at the start of each load.
     */
    List<WMNativeAdData> ads = new ArrayList<>();

    int expressWidth;
    WMCustomNativeAdapter adapter;
    NativeLoadListener listener;
    /**
     * The InMobiNative most recently created by load; destroy clears it.
     */
    InMobiNative nativeAd;
    private int expressHeight;

    public InMobiNativeAdLoader(WMCustomNativeAdapter adapter, NativeLoadListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public List<WMNativeAdData> getNativeAdList() {
        return ads;
    }

    @Override
    public void load(final Context context, String placementId, Map<String, Object> map) {
        try {
            // Clearing the list first means ads from an earlier load are neither returned nor sent
            // events from this one.
            ads.clear();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // By default the width is the full screen width in pixels.
            expressWidth = dm.widthPixels;
            expressHeight = 0;
            if (map != null) {
                try {
                    Object adKeyWidth = map.get("ad_key_width");
                    // A value that is not an Integer throws ClassCastException, which the inner
                    // catch absorbs. Zero counts as unset. For example, 300 dp at density 2.75
                    // gives 825 px.
                    if (adKeyWidth != null && (Integer) adKeyWidth != 0) {
                        expressWidth = dpToPx(context, Integer.parseInt(String.valueOf(adKeyWidth)));
                    }
                    Object adKeyHeight = map.get("ad_key_height");
                    if (adKeyHeight != null && (Integer) adKeyHeight != 0) {
                        expressHeight = dpToPx(context, Integer.parseInt(String.valueOf(adKeyHeight)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            SigmobLog.i(getClass().getSimpleName() + "-----expressViewWidth--------expressViewHeight-------:" + expressWidth + ":" + expressHeight);

            // A non-numeric or null placementId makes Long.parseLong throw, and the outer catch
            // reports that to the listener.
            nativeAd = new InMobiNative(context, Long.parseLong(placementId), new NativeAdEventListener() {
                @Override
                public void onAdFetchSuccessful(@NonNull InMobiNative inMobiNative, @NonNull AdMetaInfo adMetaInfo) {
                    // Only logged; success is reported from onAdLoadSucceeded.
                    SigmobLog.i(InMobiNativeAdLoader.this.getClass().getSimpleName() + " onAdFetchSuccessful");

                }

                @Override
                public void onAdLoadFailed(@NonNull InMobiNative ad, @NonNull InMobiAdRequestStatus status) {
                    SigmobLog.i(InMobiNativeAdLoader.this.getClass().getSimpleName() + " onAdLoadFailed:" + status.getStatusCode() + ":" + status.getMessage());

                    // With no listener, the failure is dropped.
                    if (listener != null) {
                        listener.onNativeAdFailToLoad(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), status.getStatusCode() + ":" + status.getMessage()));
                    }
                }

                @Override
                public void onAdImpression(@NonNull InMobiNative ad) {
                    SigmobLog.i(InMobiNativeAdLoader.this.getClass().getSimpleName() + " onAdImpression");
                    // Every wrapped ad in the list gets the exposure: first its interaction
                    // listener, then the adapter's show callback.
                    if (ads != null && ads.size() > 0) {
                        for (int i = 0; i < ads.size(); i++) {
                            InMobiNativeAdData nativeAdData = (InMobiNativeAdData) ads.get(i);
                            if(nativeAdData!=null){
                                WMLogUtil.d(WMLogUtil.TAG, "---------------onAdExposure-----------");
                                if (nativeAdData.interactionListener != null) {
                                    if (nativeAdData.adapter != null) {
                                        nativeAdData.interactionListener.onADExposed(nativeAdData.adapter.getAdInFo(nativeAdData));
                                    }
                                }
                                if (nativeAdData.adapter != null) {
                                    nativeAdData.adapter.callNativeAdShow(nativeAdData.adData);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdFullScreenDisplayed(@NonNull InMobiNative inMobiNative) {
                    SigmobLog.i(InMobiNativeAdLoader.this.getClass().getSimpleName() + " onAdFullScreenDisplayed");
                }

                @Override
                public void onAdFullScreenDismissed(@NonNull InMobiNative inMobiNative) {
                    SigmobLog.i(InMobiNativeAdLoader.this.getClass().getSimpleName() + " onAdFullScreenDismissed");
                }

                @Override
                public void onAdClicked(@NonNull InMobiNative ad, @NonNull Map<Object, Object> clickInfo) {
                    // This overload only logs; clicks are reported from the overload that takes no
                    // click map.
                    SigmobLog.i(InMobiNativeAdLoader.this.getClass().getSimpleName() + " onAdClicked:" + clickInfo);

                }

                @Override
                public void onAdClicked(@NonNull InMobiNative ad) {
                    SigmobLog.i(InMobiNativeAdLoader.this.getClass().getSimpleName() + " onAdClicked");
                    // Each wrapped ad gets the click: first its interaction listener, then the
                    // adapter's click callback.
                    if (ads != null && ads.size() > 0) {
                        for (int i = 0; i < ads.size(); i++) {
                            InMobiNativeAdData nativeAdData = (InMobiNativeAdData) ads.get(i);
                            if (nativeAdData != null) {
                                WMLogUtil.d(WMLogUtil.TAG, "----------onAdClicked-----------");
                                if (nativeAdData.interactionListener != null) {
                                    if (nativeAdData.adapter != null) {
                                        nativeAdData.interactionListener.onADClicked(nativeAdData.adapter.getAdInFo(nativeAdData));
                                    }
                                }
                                if (nativeAdData.adapter != null) {
                                    nativeAdData.adapter.callNativeAdClick(nativeAdData.adData);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdLoadSucceeded(@NonNull InMobiNative ad, @NonNull AdMetaInfo info) {
                    SigmobLog.i(InMobiNativeAdLoader.this.getClass().getSimpleName() + " onAdLoadSucceeded");
                    // Wraps the ad that loaded, not the field nativeAd, which destroy or a later
                    // load may have changed since.
                    InMobiNativeAdData adData = new InMobiNativeAdData(ad, adapter, expressWidth);
                    // Because load clears the list first, one successful load leaves one entry.
                    ads.add(adData);
                    // The bid is sent as its decimal string; for example, 0.8 becomes "0.8".
                    double bid = info.getBid();
                    if (listener != null) {
                        // The whole list is passed, not only the ad just added.
                        listener.onNativeAdLoadSuccess(ads, String.valueOf(bid));

                    }
                }
            });

            // server bidding: load with the header-bidding response
            if (adapter != null && adapter.getBiddingType() == 0) {
                // A missing response is reported straight to the adapter's callLoadFail, not
                // through the listener.
                if (!TextUtils.isEmpty(adapter.getHbResponseStr())) {

                    nativeAd.load(adapter.getHbResponseStr().getBytes());
                } else {
                    adapter.callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "getHbResponseStr is null"));
                }
            } else {
                // Every bidding type other than 0 comes here and loads without the header-bidding
                // response.
                nativeAd.load();
            }


        } catch (Throwable throwable) {
            if (listener != null) {
                WMAdapterError error = new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), throwable.getMessage());
                listener.onNativeAdFailToLoad(error);
            }
        }


    }

    /**
     * Adding 0.5 before the cast rounds positive results to the nearest pixel; for example, 33 dp
     * at density 1.5 is 49.5 + 0.5, which gives 50.
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public boolean isReady() {
        // True once any ad has loaded, and it stays true until the next load clears the list.
        return ads.size() > 0;
    }

    @Override
    public void destroy() {
        // The ads list is not cleared here. Wrapped ads keep their own reference to the ad that
        // loaded.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
