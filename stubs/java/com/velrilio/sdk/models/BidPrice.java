/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: the price an adapter bids for its ad.
 */
package com.velrilio.sdk.models;

public class BidPrice {
    public final String price;

    public BidPrice(String price) {
        this.price = price;
    }
}
