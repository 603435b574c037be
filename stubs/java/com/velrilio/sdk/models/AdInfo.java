/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: what the app is told of a native ad's impression or click.
 */
package com.velrilio.sdk.models;

public class AdInfo {
    public final String placementId;
    public final int networkId;

    public AdInfo(String placementId, int networkId) {
        this.placementId = placementId;
        this.networkId = networkId;
    }
}
