/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: the base of a custom network's proxy, which starts the network's SDK and reports how
 * that went; the mediation SDK holds the outcome (getInitResult).
 */
package com.velrilio.sdk.custom;

import android.content.Context;

import java.util.Map;

public abstract class WMCustomAdapterProxy {
    private volatile String initResult;

    public abstract void initializeADN(Context context, Map<String, Object> initParams);

    public abstract String getNetworkSdkVersion();

    public abstract void notifyPrivacyStatusChange();

    public abstract int baseOnToBidCustomAdapterVersion();

    public abstract int getAdapterSdkVersion();

    public void callInitSuccess() {
        initResult = "success";
    }

    public void callInitFail(int code, String msg) {
        initResult = "fail " + code + " " + msg;
    }

    /** null while the network is starting, then "success" or "fail CODE MESSAGE". */
    public String getInitResult() {
        return initResult;
    }
}
