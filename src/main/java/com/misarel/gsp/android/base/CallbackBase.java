package com.misarel.gsp.android.base;

/**
 * Answer of an asynchronous GSP call.
 */
public interface CallbackBase<T> {
    void onSuccess(T result);

    void onError(GspErrorCode code, String message);
}
