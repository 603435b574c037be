/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: what every ad adapter shares. WindMillAd attaches the request it serves; what the
 * adapter reports goes into that request.
 */
package com.velrilio.sdk.custom;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.models.BidPrice;

import java.util.Map;

public abstract class WMCustomAdapter {
    WindMillAdRequest request;
    private int biddingType;

    /** biddingType: 1 the adapter bids (client bidding), 0 a bidding server's response, else none. */
    public final void attach(WindMillAdRequest request, int biddingType) {
        this.request = request;
        this.biddingType = biddingType;
    }

    public int getBiddingType() {
        return biddingType;
    }

    /** The bidding server's response; this stand-in has no bidding server. */
    public String getHbResponseStr() {
        return null;
    }

    public abstract void notifyBiddingResult(boolean isWin, String price, Map<String, Object> extra);

    public abstract boolean isReady();

    public abstract void destroyAd();

    public void callLoadSuccess() {
        request.loaded = true;
    }

    public void callLoadFail(WMAdapterError error) {
        request.loadError = error;
    }

    /** The only bidder here, it wins at its own price. */
    public void callLoadBiddingSuccess(BidPrice price) {
        request.bidPrice = price;
        notifyBiddingResult(true, price.price, null);
    }
}
