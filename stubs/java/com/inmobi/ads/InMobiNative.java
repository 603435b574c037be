/*
 * Stand-in for the InMobi SDK (com.inmobi, not served here): a native ad that loads a local
 * placeholder (texts naming the placement, no icon, no video); its primary view is an amber block
 * that tells an impression once it is on screen and a click when tapped.
 */
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.ads.listeners.VideoEventListener;

public class InMobiNative {
    private final long placementId;
    private NativeAdEventListener listener;
    private View primaryView;
    private boolean impressed;

    private final AdUnitFlow flow = new AdUnitFlow() {
        @Override
        void onFetched() {
            if (listener != null) listener.onAdFetchSuccessful(InMobiNative.this, meta);
        }

        @Override
        void onFetchFailed(InMobiAdRequestStatus status) {
            onLoadFailed(status);
        }

        @Override
        void onLoaded() {
            if (listener != null) listener.onAdLoadSucceeded(InMobiNative.this, meta);
        }

        @Override
        void onLoadFailed(InMobiAdRequestStatus status) {
            if (listener != null) listener.onAdLoadFailed(InMobiNative.this, status);
        }
    };

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        flow.load();
    }

    /**
     * The bid response is ignored here, so this loads the same placeholder as load(); InMobi loads
     * the ad from the response.
     */
    public void load(byte[] bidResponse) {
        flow.load();
    }

    public void destroy() {
        listener = null;
        primaryView = null;
    }

    public String getAdTitle() {
        return "InMobi ad " + placementId;
    }

    public String getAdDescription() {
        return "Placeholder native ad";
    }

    public String getAdCtaText() {
        return "Play";
    }

    /**
     * Always empty in this stub; InMobi gives the loaded ad's icon URL.
     */
    public String getAdIconUrl() {
        return "";
    }

    /**
     * Ignored in this stub; InMobi keeps the listener for the ad's video events.
     */
    public void setVideoEventListener(VideoEventListener videoListener) {
    }

    /** The ad's primary view, width pixels wide at 16:9; the same view on every call. */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        if (primaryView == null) {
            primaryView = new View(context);
            primaryView.setBackgroundColor(Color.rgb(0xf9, 0xa8, 0x25));
            primaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAdClicked(InMobiNative.this);
                }
            });
            primaryView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!impressed && listener != null) {
                        impressed = true;
                        listener.onAdImpression(InMobiNative.this);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        primaryView.setLayoutParams(new ViewGroup.LayoutParams(width, width * 9 / 16));
        return primaryView;
    }
}
