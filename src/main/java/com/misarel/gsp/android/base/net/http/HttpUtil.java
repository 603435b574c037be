/*
 * Runs each form POST through HttpUtils.stringFromPost on a shared cached thread pool. It then
 * posts the answer or the failure to the main looper, so either HttpCallback method runs on the
 * main thread.
 */
package com.misarel.gsp.android.base.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.utils.HttpUtils;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous form POSTs whose answers come back on the main thread.
 */
public class HttpUtil {
    /**
     * A cached pool reuses idle threads and starts new ones as needed, so several posts can run at
     * once and finish in any order.
     */
    private static final ExecutorService worker = Executors.newCachedThreadPool();

    public static void asyncPost(Context context, final HttpCallback callback, final String url,
                                 final Map<String, String> params) {
        // Built on the caller's thread but bound to the main looper, so the caller's thread does
        // not matter.
        final Handler main = new Handler(Looper.getMainLooper());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = HttpUtils.stringFromPost(url, params);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception from the post, whatever its kind, is reported as
                            // NET_ERROR's value, with the url as errorData.
                            callback.onError(GspErrorCode.NET_ERROR.getValue(), e.getMessage(), url);
                        }
                    });
                }
            }
        });
    }
}
