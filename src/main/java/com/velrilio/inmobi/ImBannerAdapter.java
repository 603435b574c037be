/*
 * Loads an InMobi banner for the WindMill banner slot and forwards its events. loadAd works out
 * the size in dp and builds the InMobiBanner with auto refresh off. With bidding type 1 it
 * preloads first to learn a bid; otherwise it goes straight to loadBanner. loadBanner installs the
 * listener that reports load, impression, click and close, and picks the load call by bidding
 * type. The adLoaded flag and bannerView together drive isReady, and destroyAd clears both.
 */
package com.velrilio.inmobi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.czhj.sdk.logger.SigmobLog;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.Map;

/**
 * BannerAdapterAdapter, responsible for loading banner ads and displaying banner ads
 */
public class ImBannerAdapter extends WMCustomBannerAdapter {


    /**
     * Created anew on every loadAd call and released by destroyAd. getBannerView hands this same
     * view to the host.
     */
    private InMobiBanner bannerView;
    /**
     * Set only when InMobi reports onAdLoadSucceeded, and reset at the start of each loadAd and in
     * destroyAd.
     */
    private boolean adLoaded= false;

    @Override
    public void loadAd(Activity activity, Map<String, Object> adapterAdSource, Map<String, Object> extraInfo) {
        try {
            // Reset first so that a reload does not leave isReady true from the previous ad while
            // the new one loads.
            adLoaded= false;
            if (null == activity) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                        "loadAd with activity is null"));
                return;
            }
            // Defaults are 320x50 dp. bannerType "1" switches to 300x250, while "0" or any other
            // number keeps the default. Nonzero ad_key_width or ad_key_height values then override
            // either side, e.g. bannerType 1 with ad_key_height 200 gives 300x200.
            int height = 50;
            int width = 320;
            try {
                String type = (String) extraInfo.get("bannerType");
                if (!TextUtils.isEmpty(type)) {
                    int iType = Integer.parseInt(type);
                    switch (iType) {
                        case 0: {
                            break;
                        }
                        case 1: {
                            height = 250;
                            width = 300;
                            break;
                        }
                    }
                }
                SigmobLog.i(getClass().getSimpleName() + ":type:" + type + ":" + width + ":" + height);

                if (null != adapterAdSource) {
                    Object w  = adapterAdSource.get("ad_key_width");
                    if(w != null && (int)w != 0){
                        width = Integer.parseInt(String.valueOf(w));
                    }

                    Object h = adapterAdSource.get("ad_key_height");

                    if(h != null && (int)h != 0){
                        height = Integer.parseInt(String.valueOf(h));
                    }
                }

            } catch (Exception e) {
                // A bad bannerType or size value stops the size parsing here. Whatever width and
                // height were set before the failure are kept, and loading continues.
                e.printStackTrace();
            }
            // The placement id is parsed as a long below, so a trailing L or l is stripped:
            // "12345L" becomes "12345". A missing placementId throws and is reported through the
            // outer catch.
            String placementId = (String) extraInfo.get("placementId");
            if (placementId.endsWith("L") || placementId.endsWith("l")) {
                placementId = placementId.substring(0, placementId.length() - 1);
            }
            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId + ":" + width + ":" + height);
            bannerView = new InMobiBanner(activity, Long.parseLong(placementId));
            // Width and height are in dp and converted to pixels here, so 320x50 at density 2.0
            // becomes 640x100.
            bannerView.setLayoutParams(new ViewGroup.LayoutParams(dp2px(activity, width), dp2px(activity, height)));
            // Auto refresh is turned off so the view holds the one ad from this load.
            bannerView.setEnableAutoRefresh(false);
            // Bidding type 1 preloads first. This temporary listener handles only the fetch step:
            // it reports the bid from AdMetaInfo, then calls loadBanner, which swaps in the full
            // listener and finishes the load.
            if (getBiddingType() == 1) {
                if(bannerView != null){
                    bannerView.setListener(new BannerAdEventListener() {
                        @Override
                        public void onAdFetchFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                            SigmobLog.i(ImBannerAdapter.this.getClass().getSimpleName() + " onAdFetchFailed " + inMobiAdRequestStatus.getStatusCode() + ":" + inMobiAdRequestStatus.getMessage());
                            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), inMobiAdRequestStatus.getStatusCode() + ":" + inMobiAdRequestStatus.getMessage()));

                        }

                        @Override
                        public void onAdFetchSuccessful(Object ad, AdMetaInfo adMetaInfo) {
                            SigmobLog.i(ImBannerAdapter.this.getClass().getSimpleName() + " onAdFetchSuccessful");
                            double bid = adMetaInfo.getBid();
                            callLoadBiddingSuccess(new BidPrice(String.valueOf(bid)));
                            loadBanner();
                        }
                    });
                    bannerView.getPreloadManager().preload();
                }
            } else {
                loadBanner();
            }

        } catch (Throwable error) {
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                    error.getMessage()));

        }

    }

    /**
     * Must run after loadAd has built bannerView, and does nothing when it is null. Type 1
     * completes the earlier preload. Type 0 loads from the getHbResponseStr bytes and fails when
     * that string is empty. Any other type makes a plain load.
     */
    public void loadBanner() {

        if (bannerView != null) {
            bannerView.setListener(new BannerAdEventListener() {
                @Override
                public void onAdLoadSucceeded(Object ad, AdMetaInfo adMetaInfo) {
                    SigmobLog.i(ImBannerAdapter.this.getClass().getSimpleName() + " onAdReady");
                    adLoaded = true;

                    callLoadSuccess();

                }

                @Override
                public void onAdLoadFailed(Object ad, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    SigmobLog.i(ImBannerAdapter.this.getClass().getSimpleName() + " onAdLoadFailed " + inMobiAdRequestStatus.getStatusCode() + ":" + inMobiAdRequestStatus.getMessage());
                    callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), inMobiAdRequestStatus.getStatusCode() + ":" + inMobiAdRequestStatus.getMessage()));
                }

                @Override
                public void onAdFetchSuccessful(Object ad, AdMetaInfo adMetaInfo) {
                    SigmobLog.i(ImBannerAdapter.this.getClass().getSimpleName() + " onAdFetchSuccessful:");
                }

                // Fetch results only log here; load outcomes are reported through
                // onAdLoadSucceeded and onAdLoadFailed.
                @Override
                public void onAdFetchFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    SigmobLog.i(ImBannerAdapter.this.getClass().getSimpleName() + " onAdFetchFailed:" + inMobiAdRequestStatus.getStatusCode() + ":" + inMobiAdRequestStatus.getMessage());
                }

                @Override
                public void onAdImpression(Object ad) {
                    SigmobLog.i(ImBannerAdapter.this.getClass().getSimpleName() + " onAdImpression");
                    callBannerAdShow();
                }

                @Override
                public void onAdClicked(Object ad, Map<Object, Object> map) {
                    SigmobLog.i(ImBannerAdapter.this.getClass().getSimpleName() + " onAdClicked:" + map);
                    callBannerAdClick();
                }

                @Override
                public void onAdDisplayed(InMobiBanner inMobiBanner) {
                    SigmobLog.i(ImBannerAdapter.this.getClass().getSimpleName() + " onAdDisplayed");
                }

                @Override
                public void onAdDismissed(InMobiBanner inMobiBanner) {
                    SigmobLog.i(ImBannerAdapter.this.getClass().getSimpleName() + " onAdDismissed");
                    callBannerAdClosed();
                }

            });
            if (getBiddingType() == 1) {
                bannerView.getPreloadManager().load();
            }else if(getBiddingType() == 0){
                if(!TextUtils.isEmpty(getHbResponseStr())){
                    bannerView.load(getHbResponseStr().getBytes());
                }else {
                    callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                            "getHbResponseStr is null"));
                }
            } else {
                bannerView.load();
            }

        }
    }


    /**
     * Win or loss is only logged, and no InMobi call follows.
     */
    @Override
    public void notifyBiddingResult(boolean isWin, String newPrice, Map<String, Object> extra) {
        SigmobLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + isWin + ":" + newPrice);
    }

    @Override
    public boolean isReady() {
        return bannerView != null && adLoaded;
    }

    /**
     * Rounds half up for positive values: 50 dp at density 1.5 gives 75 + 0.5 = 75.5, which is
     * truncated to 75.
     */
    public int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    /**
     * Destroys the InMobi view and drops it, so isReady is false and getBannerView returns null
     * until the next loadAd.
     */
    @Override
    public void destroyAd() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        adLoaded = false;
    }
}
