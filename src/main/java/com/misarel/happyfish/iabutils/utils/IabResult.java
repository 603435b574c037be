package com.misarel.happyfish.iabutils.utils;

/**
 * The outcome of an in-app billing call: a billing response code and its message, carried by
 * IabException.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
