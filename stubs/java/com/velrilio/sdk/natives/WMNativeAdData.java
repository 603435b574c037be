/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: one loaded native ad as a network adapter wraps it, and the listeners the app sets on it.
 */
package com.velrilio.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrilio.sdk.models.AdInfo;

import java.util.List;

public abstract class WMNativeAdData {

    public interface NativeAdInteractionListener {
        void onADExposed(AdInfo adInfo);

        void onADClicked(AdInfo adInfo);
    }

    public interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);
    }

    public interface NativeADMediaListener {
        void onVideoCompleted();
    }

    public interface AppDownloadListener {
    }

    public abstract void render();

    public abstract Bitmap getAdLogo();

    public abstract String getCTAText();

    public abstract String getTitle();

    public abstract String getDesc();

    public abstract String getIconUrl();

    public abstract int getNetworkId();

    public abstract void setInteractionListener(NativeAdInteractionListener listener);

    public abstract void setDownloadListener(AppDownloadListener listener);

    public abstract void setMediaListener(NativeADMediaListener listener);

    public abstract void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback);

    public abstract View getExpressAdView();

    public abstract boolean isExpressAd();

    public abstract List<WMImage> getImageList();

    public abstract List<String> getImageUrlList();

    public abstract int getAdPatternType();

    public abstract Object getOriginNativeAdData();

    public abstract void bindMediaView(Context context, ViewGroup adContainer);

    public abstract void bindImageViews(Context context, List<ImageView> imageViews, int defaultImageRes);

    public abstract int getInteractionType();

    public abstract void connectAdToView(Activity activity, WMNativeAdContainer container, WMNativeAdRender render);

    public abstract void bindViewForInteraction(Context context, View view, List<View> clickViews,
                                                List<View> creativeViews, View dislikeView);

    public abstract void destroy();

    public abstract boolean isNativeDrawAd();
}
