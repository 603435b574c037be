/*
 * Stand-in for the InMobi SDK (com.inmobi, not served here): what an ad unit tells of a fetched or
 * loaded ad, its bid.
 */
package com.inmobi.ads;

public class AdMetaInfo {
    private final double bid;

    public AdMetaInfo(double bid) {
        this.bid = bid;
    }

    public double getBid() {
        return bid;
    }
}
