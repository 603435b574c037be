/*
 * Stand-in for the Facebook SDK's AccessTokenTracker: written from the app's calls.
 */
package com.facebook;

/**
 * Told of each change of the current token from its creation until stopTracking.
 */
public abstract class AccessTokenTracker {
    public AccessTokenTracker() {
        AccessToken.trackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
            AccessToken currentAccessToken);

    public void stopTracking() {
        AccessToken.trackers.remove(this);
    }
}
