/*
 * Stand-in for the InMobi SDK (com.inmobi, not served here): a full-screen ad that loads a local
 * placeholder. show() opens it as a full-screen dialog that back does not close (a purple ad area,
 * tapping it is a click, and a close button); closing it means the ad was watched to its end: the
 * rewards are unlocked, then the ad is dismissed. An ad shows once.
 */
package com.inmobi.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private InterstitialAdEventListener listener;

    private final AdUnitFlow flow = new AdUnitFlow() {
        @Override
        void onFetched() {
            listener.onAdFetchSuccessful(InMobiInterstitial.this, meta);
        }

        @Override
        void onFetchFailed(InMobiAdRequestStatus status) {
            listener.onAdFetchFailed(InMobiInterstitial.this, status);
        }

        @Override
        void onLoaded() {
            listener.onAdLoadSucceeded(InMobiInterstitial.this, meta);
        }

        @Override
        void onLoadFailed(InMobiAdRequestStatus status) {
            listener.onAdLoadFailed(InMobiInterstitial.this, status);
        }
    };

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setListener(InterstitialAdEventListener listener) {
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

    public boolean isReady() {
        return flow.ready;
    }

    public void show() {
        if (!flow.ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        flow.ready = false;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.rgb(0x6a, 0x1b, 0x9a));
        root.setContentDescription("InMobi interstitial " + placementId);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(InMobiInterstitial.this, new HashMap<Object, Object>());
            }
        });
        Button close = new Button(context);
        close.setId(android.R.id.closeButton);
        close.setText("X");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Map<Object, Object> rewards = new HashMap<Object, Object>();
                rewards.put("placeholder", 1);
                listener.onRewardsUnlocked(InMobiInterstitial.this, rewards);
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.show();
        listener.onAdDisplayed(this, flow.meta);
        listener.onAdImpression(this);
    }
}
