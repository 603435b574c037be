/*
 * Stand-in for the InMobi SDK (com.inmobi, not served here): the fetch and load steps every ad unit
 * goes through, answered on the main thread with a local placeholder ad; both fail while InMobiSdk
 * has not started.
 */
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;

import com.inmobi.sdk.InMobiSdk;

abstract class AdUnitFlow implements PreloadManager {
    /** The placeholder ad's bid. */
    static final double PLACEHOLDER_BID = 1.5;

    final AdMetaInfo meta = new AdMetaInfo(PLACEHOLDER_BID);
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean fetched;
    /** Loaded and not shown yet. */
    boolean ready;

    abstract void onFetched();

    abstract void onFetchFailed(InMobiAdRequestStatus status);

    abstract void onLoaded();

    abstract void onLoadFailed(InMobiAdRequestStatus status);

    private static InMobiAdRequestStatus notStarted() {
        return new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.SDK_NOT_STARTED, "InMobiSdk is not initialized");
    }

    @Override
    public void preload() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!InMobiSdk.isSDKInitialized()) {
                    onFetchFailed(notStarted());
                    return;
                }
                fetched = true;
                onFetched();
            }
        });
    }

    /** Loads the preloaded ad, or fetches one first. */
    @Override
    public void load() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!InMobiSdk.isSDKInitialized()) {
                    onLoadFailed(notStarted());
                    return;
                }
                if (!fetched) {
                    fetched = true;
                    onFetched();
                }
                ready = true;
                onLoaded();
            }
        });
    }
}
