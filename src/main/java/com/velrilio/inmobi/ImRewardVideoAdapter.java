/*
 * Adapts an InMobi interstitial to the mediation SDK's reward-video adapter, turning the InMobi
 * callbacks into the adapter's load, show, reward, click and close calls. loadAd normalizes the
 * placement id and picks a path by bidding type. For type 1 it first preloads with a fetch-only
 * listener, reports the bid, and then hands off to loadInterstitialAd. For other types it calls
 * loadInterstitialAd directly. loadInterstitialAd installs the full event listener on the one
 * shared interstitialAd field, which showAd, isReady and destroyAd all read afterwards.
 */
package com.velrilio.inmobi;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.czhj.sdk.logger.SigmobLog;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class ImRewardVideoAdapter extends WMCustomRewardAdapter {

    /**
     * The single InMobi ad instance shared by every method. The type 1 path in loadAd always
     * replaces it. loadInterstitialAd creates one only if none exists yet, and destroyAd clears
     * it.
     */
    private InMobiInterstitial interstitialAd;

    @Override
    public void loadAd(final Activity activity, Map<String, Object> extraParams, Map<String, Object> reqInfo) {
        try {
            // A missing placementId makes endsWith throw; the catch below turns that into a load
            // failure.
            String placementId = (String) reqInfo.get("placementId");
            // Long.parseLong rejects a trailing long suffix, so "1234L" is trimmed to "1234"
            // before it is parsed.
            if (placementId.endsWith("L") || placementId.endsWith("l")) {
                placementId = placementId.substring(0, placementId.length() - 1);
            }

            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);
            // A final copy so the fetch listener below can capture the trimmed id.
            final String adPlacementId = placementId;
            // client bidding: preload first to obtain the bid price
            if (getBiddingType() == 1) {

                // This listener handles only the fetch step. Once the fetch succeeds,
                // loadInterstitialAd swaps in the full listener on this same instance with
                // setListener.
                interstitialAd = new InMobiInterstitial(activity, Long.parseLong(placementId), new InterstitialAdEventListener() {
                    @Override
                    public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                        SigmobLog.i(ImRewardVideoAdapter.this.getClass().getSimpleName() + " onAdFetchSuccessful");
                        // The bid is a double sent as its decimal string; for example, 1.5 becomes
                        // "1.5".
                        double bid = adMetaInfo.getBid();
                        callLoadBiddingSuccess(new BidPrice(String.valueOf(bid)));
                        // This runs only after the bid has been reported, so the real load starts
                        // from inside the fetch callback.
                        loadInterstitialAd(activity, adPlacementId);
                    }

                    @Override
                    public void onAdFetchFailed(@NonNull InMobiInterstitial ad, @NonNull InMobiAdRequestStatus status) {
                        SigmobLog.i(ImRewardVideoAdapter.this.getClass().getSimpleName() + " onAdFetchFailed " + status.getStatusCode() + ":" + status.getMessage());
                        // Fetch failures are reported as load failures, with the message
                        // "statusCode:message".
                        callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), status.getStatusCode() + ":" + status.getMessage()));

                    }
                });
                interstitialAd.getPreloadManager().preload();

            } else {
                // Bidding types other than 1 skip the preload and load immediately.
                loadInterstitialAd(activity, placementId);
            }
        } catch (Throwable throwable) {
            // This also catches a NumberFormatException from Long.parseLong when the id is not
            // numeric.
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), throwable.getMessage()));
        }

    }

    /**
     * Builds the listener that maps InMobi events to adapter callbacks, attaches it to the current
     * instance, then starts the load that matches the bidding type.
     */
    final void loadInterstitialAd(final Activity activity, final String placementId) {
        InterstitialAdEventListener interstitialAdEventListener = new InterstitialAdEventListener() {
            @Override
            public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                // Here a fetch result is only logged. The load outcome is reported by
                // onAdLoadSucceeded and onAdLoadFailed.
                SigmobLog.i(ImRewardVideoAdapter.this.getClass().getSimpleName() + " onAdFetchSuccessful:");

            }

            @Override
            public void onAdFetchFailed(@NonNull InMobiInterstitial ad, @NonNull InMobiAdRequestStatus status) {
                SigmobLog.i(ImRewardVideoAdapter.this.getClass().getSimpleName() + " onAdFetchFailed:" + status.getStatusCode() + ":" + status.getMessage());
            }

            @Override
            public void onAdDisplayed(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
                SigmobLog.i(ImRewardVideoAdapter.this.getClass().getSimpleName() + " onAdDisplayed");
            }

            @Override
            public void onAdDisplayFailed(@NonNull final InMobiInterstitial ad) {
                SigmobLog.i(ImRewardVideoAdapter.this.getClass().getSimpleName() + " onAdDisplayFailed");
                // A display failure is reported as a play error, not a load error.
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "onAdDisplayFailed"));
            }

            @Override
            public void onAdDismissed(@NonNull final InMobiInterstitial ad) {
                SigmobLog.i(ImRewardVideoAdapter.this.getClass().getSimpleName() + " onAdDismissed");
                callVideoAdClosed();
            }

            @Override
            public void onRewardsUnlocked(@NonNull InMobiInterstitial ad, @NonNull Map<Object, Object> rewards) {
                SigmobLog.i(ImRewardVideoAdapter.this.getClass().getSimpleName() + " onRewardsUnlocked:" + rewards);
                // The reward is granted as valid whatever the rewards map contains.
                callVideoAdReward(true);
            }

            @Override
            public void onAdImpression(@NonNull final InMobiInterstitial ad) {
                SigmobLog.i(ImRewardVideoAdapter.this.getClass().getSimpleName() + " onAdImpression");
                // The adapter's show callback fires on InMobi's impression event, not on
                // onAdDisplayed.
                callVideoAdShow();
            }

            @Override
            public void onAdClicked(@NonNull InMobiInterstitial ad, @NonNull Map<Object, Object> clickInfo) {
                SigmobLog.i(ImRewardVideoAdapter.this.getClass().getSimpleName() + " onAdClicked:" + clickInfo);
                callVideoAdClick();
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiInterstitial ad, @NonNull InMobiAdRequestStatus status) {
                SigmobLog.i(ImRewardVideoAdapter.this.getClass().getSimpleName() + " onAdLoadFailed " + status.getStatusCode() + ":" + status.getMessage());
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), status.getStatusCode() + ":" + status.getMessage()));
            }

            @Override
            public void onAdLoadSucceeded(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
                SigmobLog.i(ImRewardVideoAdapter.this.getClass().getSimpleName() + " onAdLoadSucceeded");
                callLoadSuccess();
            }
        };
        // placementId is used only when no instance exists yet. A preloaded or earlier instance is
        // reused, and only its listener is replaced.
        if (interstitialAd == null) {
            interstitialAd = new InMobiInterstitial(activity, Long.parseLong(placementId), interstitialAdEventListener);
        } else {
            interstitialAd.setListener(interstitialAdEventListener);
        }
        //开始加载广告
        if (getBiddingType() == 1) {
            // For type 1 this completes the preload that loadAd started.
            interstitialAd.getPreloadManager().load();
        } else if (getBiddingType() == 0) {
            // Type 0 needs the header-bidding response. Its bytes use the platform default
            // charset. A null or empty response fails the load without calling InMobi.
            if (!TextUtils.isEmpty(getHbResponseStr())) {
                interstitialAd.load(getHbResponseStr().getBytes());
            } else {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "getHbResponseStr is null"));
            }
        } else {
            // Any other bidding type uses a plain load.
            interstitialAd.load();
        }


    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> localExtra, Map<String, Object> serverExtra) {

        try {
            // Showing is allowed only when InMobi reports the ad ready; otherwise a play error
            // asks for the ad to load first.
            if (interstitialAd != null && interstitialAd.isReady()) {
                interstitialAd.show();
            } else {
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "成功加载广告后再进行广告展示!"));

            }
        } catch (Throwable throwable) {
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), throwable.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(boolean isWin, String winBidPrice, Map<String, Object> extraMap) {
        // The bidding result is only logged and is not passed on to InMobi.
        SigmobLog.i(getClass().getSimpleName() + " notifyBiddingResult " + isWin + ":" + winBidPrice);

    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isReady();

    }

    @Override
    public void destroyAd() {
        if (interstitialAd != null) {
            // Only the reference is dropped. Afterwards isReady returns false, showAd reports a
            // play error, and a later non-type-1 load builds a fresh instance.
            interstitialAd = null;
        }
    }


}
