/*
 * Stand-in for the InMobi SDK (com.inmobi, not served here): a banner view that loads a local
 * placeholder ad (a solid blue block filling it), tells an impression once it is on screen and a
 * click when the placeholder is tapped. It never refreshes by itself.
 */
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;

public class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdEventListener listener;
    private boolean impressed;

    private final AdUnitFlow flow = new AdUnitFlow() {
        @Override
        void onFetched() {
            if (listener != null) listener.onAdFetchSuccessful(InMobiBanner.this, meta);
        }

        @Override
        void onFetchFailed(InMobiAdRequestStatus status) {
            if (listener != null) listener.onAdFetchFailed(InMobiBanner.this, status);
        }

        @Override
        void onLoaded() {
            showPlaceholder();
            if (listener != null) listener.onAdLoadSucceeded(InMobiBanner.this, meta);
            if (isAttachedToWindow()) impression();
        }

        @Override
        void onLoadFailed(InMobiAdRequestStatus status) {
            if (listener != null) listener.onAdLoadFailed(InMobiBanner.this, status);
        }
    };

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public PreloadManager getPreloadManager() {
        return flow;
    }

    public void load() {
        flow.load();
    }

    /**
     * The bid response is ignored and the same placeholder is loaded as by load(), whereas the SDK
     * loads the ad that the response describes.
     */
    public void load(byte[] bidResponse) {
        flow.load();
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }

    private void showPlaceholder() {
        View ad = new View(getContext());
        ad.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        ad.setContentDescription("InMobi banner " + placementId);
        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(InMobiBanner.this, new HashMap<Object, Object>());
            }
        });
        removeAllViews();
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void impression() {
        if (!impressed && listener != null) {
            impressed = true;
            listener.onAdImpression(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (flow.ready) impression();
    }
}
