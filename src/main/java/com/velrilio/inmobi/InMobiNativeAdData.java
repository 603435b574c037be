/*
 * Wraps one loaded InMobi native ad as the mediation SDK's native ad data. The text getters read
 * straight from the InMobi object and return "" when it is null. The caller's renderer builds the
 * view in connectAdToView. bindViewForInteraction stores the view that bindMediaView later passes
 * to getPrimaryViewOfWidth, which gets null until that call has happened. InMobiNativeAdLoader
 * reads the package-private interactionListener, adapter and adData fields to forward impression
 * and click events.
 */
package com.velrilio.inmobi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.VideoEventListener;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMImage;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;

import java.util.List;

public final class InMobiNativeAdData extends WMNativeAdData {
   /**
    * A self reference, which the loader passes to callNativeAdShow and callNativeAdClick.
    */
   WMNativeAdData adData=this;
    /**
     * Set through setInteractionListener; the loader calls it on impression and click.
     */
    WMNativeAdData.NativeAdInteractionListener interactionListener;
    WMCustomNativeAdapter adapter;
    private InMobiNative nativeAd;
    /**
     * Width in pixels as computed by the loader: either the screen width or the requested dp width
     * converted.
     */
    private int viewWidth;
    private View interactionView;
    private WMNativeAdData.DislikeInteractionCallback dislikeCallback;

    public InMobiNativeAdData(InMobiNative nativeAd, WMCustomNativeAdapter adapter, int expressWidth) {
        this.nativeAd = nativeAd;
        this.adapter = adapter;
        this.viewWidth = expressWidth;
    }


    /**
     * Nothing is done here; the view is built by connectAdToView and bindMediaView instead.
     */
    @Override
    public void render() {

    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public String getCTAText() {
        if (nativeAd != null) {
            return nativeAd.getAdCtaText();
        }
        return "";
    }

    @Override
    public String getTitle() {
        if (nativeAd != null) {
            return nativeAd.getAdTitle();
        }
        return "";
    }

    @Override
    public String getDesc() {
        if (nativeAd != null) {
            return nativeAd.getAdDescription();
        }
        return "";
    }

    @Override
    public String getIconUrl() {
        if (nativeAd != null) {
            return nativeAd.getAdIconUrl();
        }
        return "";
    }

    @Override
    public int getNetworkId() {
        if (adapter != null) {
            // Returns 0 when no adapter was supplied.
            return adapter.getChannelId();
        }
        return 0;
    }

    @Override
    public void setInteractionListener(WMNativeAdData.NativeAdInteractionListener listener) {
        // A null listener is ignored, so any earlier listener stays in place.
        if (listener != null) {
            this.interactionListener = listener;
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {

    }

    @Override
    public void setMediaListener(final WMNativeAdData.NativeADMediaListener mediaListener) {
        if (nativeAd != null) {
            // Replaces any video listener on the InMobi ad. Only completion is forwarded; skip and
            // audio changes are ignored.
            nativeAd.setVideoEventListener(new VideoEventListener() {
                @Override
                public void onVideoCompleted(@NonNull InMobiNative inMobiNative) {
                    if (mediaListener != null) {
                        mediaListener.onVideoCompleted();
                    }
                }

                @Override
                public void onVideoSkipped(@NonNull InMobiNative inMobiNative) {

                }

                @Override
                public void onAudioStateChanged(@NonNull InMobiNative inMobiNative, boolean muted) {

                }
            });
        }
    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, WMNativeAdData.DislikeInteractionCallback callback) {
        // A null callback is ignored, so any earlier callback stays in place.
        if (callback != null) {
            dislikeCallback = callback;
        }
    }

    @Override
    public View getExpressAdView() {
        return null;
    }

    @Override
    public boolean isExpressAd() {
        return false;
    }

    @Override
    public List<WMImage> getImageList() {
        return null;
    }

    @Override
    public List<String> getImageUrlList() {
        return null;
    }

    @Override
    public int getAdPatternType() {
        // This value is what connectAdToView passes to the renderer's createView.
        return 4;
    }

    @Override
    public Object getOriginNativeAdData() {
        return nativeAd;
    }

    @Override
    public void bindMediaView(Context context, ViewGroup adContainer) {
        if (adContainer != null && nativeAd != null) {

            // set the height and width accordingly to show the video
            View adContent = nativeAd.getPrimaryViewOfWidth(context, interactionView, adContainer, viewWidth);

            // Android will not add a view that already has a parent, so the view is detached from
            // any earlier container first.
            if (adContent.getParent() != null && adContent.getParent() instanceof ViewGroup) {
                ((ViewGroup) adContent.getParent()).removeView(adContent);
            }
            // Clearing the container leaves the media view as its only child.
            adContainer.removeAllViews();
            adContainer.addView(adContent);

        }

    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imgArrays, int logoResId) {

    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    @Override
    public void connectAdToView(Activity activity, WMNativeAdContainer container, WMNativeAdRender nativeAdRender) {
        // Without a renderer nothing is built. Without a container, the view is built and filled
        // but not attached.
        if (nativeAdRender != null) {
            View adView = nativeAdRender.createView(activity, getAdPatternType());
            nativeAdRender.renderAdView(adView, this);
            if (container != null) {
                container.removeAllViews();
                // The ad fills the container's width, and its height wraps its content.
                container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

        }
    }

    @Override
    public void bindViewForInteraction(Context context, View interactionView, List<View> clickViews, List<View> creativeViews, View dislikeView) {

        // A null interactionView keeps the one stored earlier.
        if (interactionView != null) {
            this.interactionView = interactionView;
        }


        if (dislikeView != null) {
            dislikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dislikeCallback != null) {
                        // Reports a dislike with index 0, the reason "inmobi" and true.
                        dislikeCallback.onSelected(0, "inmobi", true);
                    }
                }
            });
        }

    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            // The InMobi ad is destroyed, but the field keeps its reference.
            nativeAd.destroy();
        }
    }

    @Override
    public boolean isNativeDrawAd() {
        return false;
    }
}
