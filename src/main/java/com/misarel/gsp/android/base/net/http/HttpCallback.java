package com.misarel.gsp.android.base.net.http;

/**
 * Answer of HttpUtil.asyncPost, on the main thread.
 */
public interface HttpCallback {
    void onSuccess(String result);

    /** errorCode is GspErrorCode.NET_ERROR's value; errorData the failure's detail. */
    void onError(int errorCode, String errorMessage, String errorData);
}
