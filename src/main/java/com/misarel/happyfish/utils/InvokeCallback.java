package com.misarel.happyfish.utils;

/**
 * The outcome of an asynchronous SDK call: a success with its result, an error with its code, or
 * a cancel by the user.
 */
public interface InvokeCallback {
    void onSuccess(Object result);

    void onError(int errorCode, String errExtra);

    void onCancel();
}
