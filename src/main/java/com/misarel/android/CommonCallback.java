package com.misarel.android;

/**
 * Answer of an asynchronous request: code 1 is granted or done, 2 is denied or unsupported.
 */
public interface CommonCallback {
    void onComplete(int code, String message);
}
