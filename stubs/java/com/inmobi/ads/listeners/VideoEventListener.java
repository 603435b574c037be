/*
 * Stand-in for the InMobi SDK (com.inmobi, not served here): a native ad's video events; never told
 * here, as the placeholder native ad has no video.
 */
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiNative;

public abstract class VideoEventListener {
    public void onVideoCompleted(InMobiNative ad) {
    }

    public void onVideoSkipped(InMobiNative ad) {
    }

    public void onAudioStateChanged(InMobiNative ad, boolean muted) {
    }
}
