package com.misarel.gsp.android.payment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspLocalSetting;
import com.misarel.gsp.android.base.net.http.HttpCallback;
import com.misarel.gsp.android.base.net.http.HttpUtil;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.payment.channel.Channel;
import com.misarel.gsp.android.payment.channel.ChannelHive;
import com.misarel.happyfish.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The GSP payment module: starts transactions on the payment channels and sends again the
 * confirmations the payment server did not take (the channels keep them as FailedOrders). The
 * payment and Poseidon hosts come from the app's settings; GspEnvironment must be started.
 */
public class PaymentAgent {
    private static final String TAG = "PaymentAgent";
    private static PaymentAgent instance;

    public static synchronized PaymentAgent getInstance() {
        if (instance == null) {
            instance = new PaymentAgent();
        }
        return instance;
    }

    /** The PAYMENT module's start: registers every channel of the build, then repairs. */
    public void init() {
        for (ChannelHive.ChannelId id : ChannelHive.ChannelId.values()) {
            ChannelHive.getChannel(id);
        }
        startRepair();
    }

    /** The payment server, ending in "/". */
    public static String getPaymentHost() {
        return GspEnvironment.getInstance().getAndroidContext().getString(R.string.gsp_payment_host);
    }

    /** The Poseidon web server, ending in "/". */
    public static String getPoseidonHost() {
        return GspEnvironment.getInstance().getAndroidContext().getString(R.string.gsp_poseidon_host);
    }

    /** A payment on the channel id for activity; extras are the channel's params (may be null). */
    public Transaction startTransaction(ChannelHive.ChannelId id, Map<String, String> extras, Activity activity)
            throws GspException {
        Channel channel = ChannelHive.getChannel(id);
        if (channel == null) {
            throw new GspException("payment channel not available: " + id);
        }
        return new Transaction(channel, extras, activity);
    }

    /**
     * Sends each stored failed order's confirmation again; one that the server takes leaves the
     * store, the others stay for the next repair.
     */
    public static void startRepair() {
        final Context context = GspEnvironment.getInstance().getAndroidContext();
        JSONArray stored = failedOrders(context);
        for (int i = 0; i < stored.length(); i++) {
            final String entry = stored.optString(i);
            FailedOrder order;
            try {
                order = FailedOrder.parse(entry);
            } catch (JSONException e) {
                Log.w(TAG, "unreadable failed order: " + entry);
                continue;
            }
            HttpUtil.asyncPost(context, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if ("success".equals(new JSONObject(result).getString("result"))) {
                            drop(context, entry);
                            return;
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "bad repair answer", e);
                    }
                    Log.w(TAG, "repair refused: " + result);
                }

                @Override
                public void onError(int errorCode, String errorMessage, String errorData) {
                    Log.w(TAG, "repair failed: " + errorMessage);
                }
            }, order.confirmUrl(), order.getQuery());
        }
    }

    private static JSONArray failedOrders(Context context) {
        try {
            return new JSONArray(GspLocalSetting.getInstance().getStringValueByKey(context,
                    GspLocalSetting.KEY.pay_failed_orders, "[]"));
        } catch (JSONException e) {
            Log.w(TAG, "unreadable failed orders", e);
            return new JSONArray();
        }
    }

    private static void drop(Context context, String entry) {
        JSONArray stored = failedOrders(context);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            if (!entry.equals(stored.optString(i))) {
                kept.put(stored.optString(i));
            }
        }
        GspLocalSetting.getInstance().setStringValueByKey(context, GspLocalSetting.KEY.pay_failed_orders, kept.toString());
    }

    /** A payment on one channel, for the activity that started it. */
    public static class Transaction {
        private final Channel channel;
        private final Map<String, String> extras;
        private final Activity activity;

        Transaction(Channel channel, Map<String, String> extras, Activity activity) {
            this.channel = channel;
            this.extras = extras;
            this.activity = activity;
        }

        /** Tops up amount through the channel; returnUrl goes to the channel's page. */
        public void recharge(int amount, String returnUrl, TransactionCallback callback) throws GspException {
            channel.recharge(extras, amount, returnUrl, activity, callback);
        }
    }
}
