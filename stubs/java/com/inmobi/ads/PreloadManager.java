/*
 * Stand-in for the InMobi SDK (com.inmobi, not served here): an ad unit's two-step load, preload
 * (fetch the ad and its bid) then load.
 */
package com.inmobi.ads;

public interface PreloadManager {
    void preload();

    void load();
}
