package com.misarel.gsp.android.payment.dc;

import android.app.Activity;
import android.util.Log;

import com.misarel.gsp.android.utils.HttpUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;

/**
 * Tracking of the payment steps: each hit is a GET of {host}track/{appId}?{query} on a worker
 * thread; a hit that fails is logged and dropped.
 */
public class PaymentTrack {
    private static final String TAG = "PaymentTrack";
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    private final String url;

    public PaymentTrack(Activity activity, String host, String appId) {
        url = host + "track/" + appId;
    }

    /** query: the hit's fields, URL-encoded, such as "channel=googlePlay&user=u1&result=failed". */
    public void dc(final String query) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.execute(new Request.Builder().url(url + "?" + query).build());
                } catch (Exception e) {
                    Log.w(TAG, "track failed: " + query + ": " + e);
                }
            }
        });
    }
}
