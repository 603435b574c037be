/*
 * Drives one payment screen through static state that the launching code fills before the activity
 * starts: the outcome callback, the key that checks the result page, the channel that gets every
 * lifecycle call, and, for SDK flows, the start callback. onCreate chooses web or SDK mode by
 * whether the intent carries a URL. The static callbackOn methods let a channel report from any
 * thread. Success, failure and abort mark the showing screen done, so a later back press adds no
 * second outcome.
 */
package com.misarel.gsp.android.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.base.crypto.SecretUtils;
import com.misarel.gsp.android.payment.channel.Channel;
import com.misarel.happyfish.R;

import java.util.Map;

/**
 * The payment screen. A web channel's page (showWebViewActivity) shows in its WebView until the
 * page goes to its result URL, ".../pay_result?order_id=..&result=success|cancel|..&sign=..",
 * whose sign, the MD5 of app id + user id + order id + result + the app's secret key, the screen
 * checks before it reports the result and closes. An SDK channel (startSDKActivity) runs its own
 * flow from PaymentStartActivityCallback.onCreate. The channel gets the screen's lifecycle and
 * activity results; the outcome goes to the TransactionCallback of setCallback. Leaving the
 * screen before a final outcome is an abort.
 */
public class PmtActivity extends Activity {
    private static final String TAG = "PmtActivity";
    /**
     * Intent extras set only by showWebViewActivity; an intent without EXTRA_URL, as
     * startSDKActivity sends, puts onCreate in SDK mode.
     */
    private static final String EXTRA_URL = "gsp.pmt.url";
    private static final String EXTRA_APP_ID = "gsp.pmt.app_id";
    private static final String EXTRA_USER_ID = "gsp.pmt.user_id";
    /**
     * Compared with the last path segment of each navigated URL, so that segment alone decides a
     * match.
     */
    private static final String RESULT_PAGE = "pay_result";
    /** The payment web's page where the user picks how to pay. */
    private static final String PAY_CENTER_PAGE = "view/pay_center.jsp";

    /** The payment screen showing now, or null. */
    public static PmtActivity mActivity = null;
    /**
     * A second payment set up before the first one reports replaces this, and the first one's
     * outcome then goes to the new callback.
     */
    private static TransactionCallback sCallback;
    /**
     * Read only by onResultPage as the last part of the signed text, so it must be set before the
     * result page loads.
     */
    private static String sAppSecretKey;
    /**
     * Set by setChannel or startSDKActivity and never cleared here, so it keeps receiving
     * lifecycle calls until it is replaced.
     */
    private static Channel sChannel;
    /**
     * Only a screen opened by startSDKActivity should have this; showWebViewActivity clears it so
     * a web screen runs no earlier SDK flow's callbacks.
     */
    private static PaymentStartActivityCallback sStartCallback;

    private View mLoading;
    private TextView mLoadingText;
    private String mAppId;
    private String mUserId;
    /**
     * Written through done(), possibly off the main thread, hence volatile; onBackPressed reads
     * it.
     */
    private volatile boolean mDone = false;

    /** An SDK channel's flow, run by the payment screen. */
    public interface PaymentStartActivityCallback {
        void onCreate(PmtActivity activity);

        void onDestroy();

        void onStop();
    }

    public static void setCallback(TransactionCallback callback) {
        sCallback = callback;
    }

    public static void setAppSecretKey(String key) {
        sAppSecretKey = key;
    }

    public static void setChannel(Channel channel) {
        sChannel = channel;
    }

    /** Opens the payment screen for an SDK channel's flow. */
    public static void startSDKActivity(Context context, Channel channel, PaymentStartActivityCallback callback) {
        // Both must be set before startActivity, because onCreate reads them when the screen
        // appears.
        sChannel = channel;
        sStartCallback = callback;
        Intent intent = new Intent(context, PmtActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the page pagePath of host with params, appended as given (each channel encodes its values). */
    public static void showWebViewActivity(String host, Map<String, String> params, String appId, String userId,
                                           Activity activity, String pagePath) {
        // The path is appended to host as is, so host needs its trailing "/".
        showWebViewActivity(host + pagePath, params, appId, userId, activity);
    }

    /** Opens the host's payment center (payCenter) or the host's own page. */
    public static void showWebViewActivity(String host, Map<String, String> params, String appId, String userId,
                                           Activity activity, boolean payCenter) {
        showWebViewActivity(host + (payCenter ? PAY_CENTER_PAGE : ""), params, appId, userId, activity);
    }

    public static void showWebViewActivity(String url, Map<String, String> params, String appId, String userId,
                                           Activity activity) {
        StringBuilder query = new StringBuilder();
        // Nothing is encoded here: {a=1, b=2} gives "?a=1&b=2" in the map's iteration order, and
        // an empty map adds nothing.
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        // sChannel is left alone, so the caller's setChannel still applies.
        sStartCallback = null;
        activity.startActivity(new Intent(activity, PmtActivity.class).putExtra(EXTRA_URL, url + query)
                .putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_USER_ID, userId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so callbackOn calls made during the channel's onCreate already mark this
        // screen done.
        mActivity = this;
        setContentView(R.layout.gsp_pmt_activity);
        mLoading = findViewById(R.id.gsp_pmt_loading);
        mLoadingText = (TextView) findViewById(R.id.gsp_pmt_loading_text);
        WebView web = (WebView) findViewById(R.id.gsp_pmt_web);
        if (sChannel != null) {
            sChannel.onCreate(this);
        }
        String url = getIntent().getStringExtra(EXTRA_URL);
        // In SDK mode the WebView is hidden and no client is set, so onResultPage never runs.
        if (url == null) {
            web.setVisibility(View.GONE);
            if (sStartCallback != null) {
                sStartCallback.onCreate(this);
            }
            return;
        }
        mAppId = getIntent().getStringExtra(EXTRA_APP_ID);
        mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Android calls this for navigations the page starts, not for the first loadUrl;
                // returning true keeps the WebView off the result page.
                return onResultPage(Uri.parse(url));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading(getString(R.string.data_loading));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                closeLoading();
            }
        });
        web.loadUrl(url);
    }

    /** Reports the page's result and closes, when uri is the result page. */
    private boolean onResultPage(Uri uri) {
        // For example, ".../pay_result?order_id=7&result=cancel&sign=.." matches; any other page
        // returns false and loads normally.
        if (!RESULT_PAGE.equals(uri.getLastPathSegment())) {
            return false;
        }
        String order = uri.getQueryParameter("order_id");
        String result = uri.getQueryParameter("result");
        // Plain concatenation with no separators: app A, user U, order 7, result success and key K
        // sign "AU7successK"; a missing query value enters as "null".
        String sign = SecretUtils.getMD5Str(mAppId + mUserId + order + result + sAppSecretKey);
        // A bad sign wins over any result, so an unsigned "success" reports a failure.
        if (!sign.equals(uri.getQueryParameter("sign"))) {
            callbackOnFailed(GspErrorCode.UNKNOWN, "payment result not verified: " + order);
        } else if ("success".equals(result)) {
            callbackOnSuccess(order);
        } else if ("cancel".equals(result)) {
            callbackOnAbort(order);
        } else {
            callbackOnFailed(GspErrorCode.UNKNOWN, order);
        }
        finish();
        return true;
    }

    public void showLoading(final String message) {
        // Lets a channel call this from any thread; on the UI thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingText.setText(message);
                mLoading.setVisibility(View.VISIBLE);
            }
        });
    }

    public void closeLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PmtActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * done() runs before the callback, so the screen counts as finished even if the callback
     * throws.
     */
    public static void callbackOnSuccess(String receipt) {
        done();
        if (sCallback != null) {
            sCallback.onSuccess(receipt);
        }
    }

    public static void callbackOnFailed(GspErrorCode code, String message) {
        done();
        if (sCallback != null) {
            sCallback.onFailed(code, message);
        }
    }

    public static void callbackOnAbort(String message) {
        done();
        if (sCallback != null) {
            sCallback.onAbort(message);
        }
    }

    /**
     * Pending is not final: mDone stays unset, so a back press after it still reports an abort.
     */
    public static void callbackOnPending(String message) {
        if (sCallback != null) {
            sCallback.onPending(message);
        }
    }

    private static void done() {
        // Read once into a local, because onDestroy may clear mActivity between the check and the
        // write.
        PmtActivity activity = mActivity;
        if (activity != null) {
            activity.mDone = true;
        }
    }

    @Override
    public void onBackPressed() {
        // After success, failure or abort, back only closes the screen.
        if (!mDone) {
            callbackOnAbort("");
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sChannel != null) {
            sChannel.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (sChannel != null) {
            sChannel.onRestart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sChannel != null) {
            sChannel.onStop();
        }
        if (sStartCallback != null) {
            sStartCallback.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sChannel != null) {
            sChannel.onDestroy();
        }
        if (sStartCallback != null) {
            sStartCallback.onDestroy();
        }
        // Cleared only if no newer screen has already set it in its own onCreate.
        if (mActivity == this) {
            mActivity = null;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return sChannel != null ? sChannel.onCreateDialog(id) : super.onCreateDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The channel sees each result first; returning false skips the Activity's own handling,
        // and with no channel the default always runs.
        if (sChannel == null || sChannel.allowActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
