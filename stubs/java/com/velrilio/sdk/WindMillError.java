/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: the error codes adapters report under.
 */
package com.velrilio.sdk;

public enum WindMillError {
    ERROR_AD_ADAPTER_LOAD(1001), ERROR_AD_ADAPTER_PLAY(1002);

    private final int code;

    WindMillError(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
