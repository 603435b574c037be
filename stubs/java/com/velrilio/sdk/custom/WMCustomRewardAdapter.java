/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: the base of a rewarded ad adapter, a full-screen one that also reports the reward.
 */
package com.velrilio.sdk.custom;

public abstract class WMCustomRewardAdapter extends WMCustomInterstitialAdapter {
    public void callVideoAdReward(boolean rewarded) {
        request.rewarded = rewarded;
    }
}
