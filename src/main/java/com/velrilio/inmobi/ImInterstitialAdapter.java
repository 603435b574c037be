/*
 * Loads and shows an InMobi interstitial for the WindMill interstitial slot. loadAd strips the
 * placement id. With bidding type 1 it then creates the interstitial with a fetch-only listener
 * and preloads it to learn a bid; otherwise it calls loadInterstitial directly. loadInterstitial
 * creates the interstitial or reuses the existing one with a new listener, picks the load call by
 * bidding type, and maps InMobi display, click and close events to the video callbacks. showAd
 * then shows the ad only when InMobi reports it ready.
 */
package com.velrilio.inmobi;

import android.app.Activity;
import android.text.TextUtils;

import com.czhj.sdk.logger.SigmobLog;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

/**
 * Interstitial Ad Adapter, responsible for loading interstitial ads and displaying interstitial ads
 */
public class ImInterstitialAdapter extends WMCustomInterstitialAdapter {

    /**
     * Shared by both load steps: the preload in loadAd creates it and loadInterstitial reuses it,
     * so the preload and the later load act on the same object. destroyAd only drops the
     * reference.
     */
    private InMobiInterstitial interstitial;

    @Override
    public void loadAd(final Activity activity, Map<String, Object> adapterAdSource, final Map<String, Object> extraInfo) {
        try {
            String placementId = (String) extraInfo.get("placementId");
            // Strips a trailing L or l so that "12345L" parses as a long. A missing placementId
            // throws and reaches the catch below.
            if (placementId.endsWith("L") || placementId.endsWith("l")) {
                placementId = placementId.substring(0, placementId.length() - 1);
            }
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);
            // With bidding type 1, the fetch callback reports the bid as a string, so 1.25 becomes
            // BidPrice("1.25"). It then calls loadInterstitial, which finds interstitial already
            // set and replaces this listener.
            if (getBiddingType() == 1) {
                final String finalPlacementId = placementId;
                interstitial = new InMobiInterstitial(activity, Long.parseLong(placementId), new InterstitialAdEventListener() {

                    @Override
                    public void onAdFetchFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                        SigmobLog.i(ImInterstitialAdapter.this.getClass().getSimpleName() + " onAdFetchFailed " + inMobiAdRequestStatus.getStatusCode() + ":" + inMobiAdRequestStatus.getMessage());
                        callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), inMobiAdRequestStatus.getStatusCode() + ":" + inMobiAdRequestStatus.getMessage()));

                    }
                    @Override
                    public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
                        SigmobLog.i(ImInterstitialAdapter.this.getClass().getSimpleName() + " onAdFetchSuccessful");
                        double bid = adMetaInfo.getBid();
                        callLoadBiddingSuccess(new BidPrice(String.valueOf(bid)));
                        loadInterstitial(activity, finalPlacementId);

                    }
                });
                interstitial.getPreloadManager().preload();
            } else {
                loadInterstitial(activity, placementId);
            }

        } catch (Throwable error) {
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                    error.getMessage()));
        }
    }

    /**
     * Runs after the preload (type 1) or directly from loadAd. Type 1 loads the preloaded ad. Type
     * 0 loads from the getHbResponseStr bytes and fails if that string is empty. Any other type
     * makes a plain load.
     */
    void loadInterstitial(Activity activity, String placementId) {
        InterstitialAdEventListener listener = new InterstitialAdEventListener() {
            // Only logs; once this listener is set, load results come through onAdLoadSucceeded
            // and onAdLoadFailed.
            @Override
            public void onAdFetchFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                SigmobLog.i(ImInterstitialAdapter.this.getClass().getSimpleName() + " onAdFetchFailed:" + inMobiAdRequestStatus.getStatusCode() + ":" + inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
                SigmobLog.i(ImInterstitialAdapter.this.getClass().getSimpleName() + " onAdDisplayed");
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                SigmobLog.i(ImInterstitialAdapter.this.getClass().getSimpleName() + " onAdDisplayFailed");
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "onAdDisplayFailed"));
            }

            // Interstitial events use the WindMill video callbacks: dismiss maps to
            // callVideoAdClosed, impression to callVideoAdShow and click to callVideoAdClick.
            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                SigmobLog.i(ImInterstitialAdapter.this.getClass().getSimpleName() + " onAdDismissed");
                callVideoAdClosed();

            }

            @Override
            public void onAdImpression(InMobiInterstitial inMobiInterstitial) {
                SigmobLog.i(ImInterstitialAdapter.this.getClass().getSimpleName() + " onAdImpression");
                callVideoAdShow();
            }

            @Override
            public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                SigmobLog.i(ImInterstitialAdapter.this.getClass().getSimpleName() + " onAdClicked:" + map);
                callVideoAdClick();

            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                SigmobLog.i(ImInterstitialAdapter.this.getClass().getSimpleName() + " onAdLoadFailed " + inMobiAdRequestStatus.getStatusCode() + ":" + inMobiAdRequestStatus.getMessage());
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), inMobiAdRequestStatus.getStatusCode() + ":" + inMobiAdRequestStatus.getMessage()));

            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
                SigmobLog.i(ImInterstitialAdapter.this.getClass().getSimpleName() + " onAdLoadSucceeded");
                callLoadSuccess();

            }

            @Override
            public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
                SigmobLog.i(ImInterstitialAdapter.this.getClass().getSimpleName() + " onAdFetchSuccessful:");

            }

        };

        // A non-null interstitial here means loadAd created one for the preload, or an earlier
        // load left one behind. That instance is kept and only its listener is swapped, so the
        // placementId passed here is not applied to it.
        if (interstitial == null) {

            interstitial = new InMobiInterstitial(activity, Long.parseLong(placementId), listener);
        } else {
            interstitial.setListener(listener);
        }
        if (getBiddingType() == 1) {
            interstitial.getPreloadManager().load();
        } else if (getBiddingType() == 0) {
            if (!TextUtils.isEmpty(getHbResponseStr())) {
                interstitial.load(getHbResponseStr().getBytes());
            } else {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                        "getHbResponseStr is null"));
            }
        } else {
            interstitial.load();
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> serverExtras, Map<String, Object> extraInfo) {
        try {


            // Shows only when InMobi reports the ad ready. Otherwise it reports a play error with
            // a fixed message instead of calling show.
            if (interstitial != null && interstitial.isReady()){
                interstitial.show();
            } else {
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "成功加载广告后再进行广告展示!"));
            }
        } catch (Throwable error) {
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), error.getMessage()));
        }
    }

    /**
     * Bidding results are only logged.
     */
    @Override
    public void notifyBiddingResult(boolean isWin, String newPrice, Map<String, Object> extra) {
        SigmobLog.i(getClass().getSimpleName() + " notifyBiddingResult " + isWin + ":" + newPrice);
    }

    @Override
    public boolean isReady() {
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public void destroyAd() {
        // Only the reference is cleared. This makes isReady false and lets the next
        // loadInterstitial create a fresh instance.
        if (interstitial != null) {
            interstitial = null;
        }
    }

}
