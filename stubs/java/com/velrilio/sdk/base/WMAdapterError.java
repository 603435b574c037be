/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: an error an adapter reports.
 */
package com.velrilio.sdk.base;

public class WMAdapterError {
    public final int code;
    public final String msg;

    public WMAdapterError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "WMAdapterError{code=" + code + ", msg=" + msg + "}";
    }
}
