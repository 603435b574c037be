/*
 * Registers the PAYCENTER channel with ChannelHive during class initialization. Its only working
 * operation is recharge, which opens a web payment view through PmtActivity. recharge encodes the
 * app id, the game user id and fixed client, platform, language and locale values, plus
 * extend_info when a return URL is given, into a parameter map. It sets the app secret, the
 * callback and this channel on PmtActivity, then calls showWebViewActivity with the payment host,
 * the map, the ids, the Activity and the flag true. Balance and buy calls throw
 * GspNotSupportMethodException, and the SKU and dialog methods do nothing or return null.
 */
package com.misarel.gsp.android.payment.channel.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.base.CallbackBase;
import com.misarel.gsp.android.base.data.DataResult;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.payment.PaymentAgent;
import com.misarel.gsp.android.payment.PmtActivity;
import com.misarel.gsp.android.payment.Sku;
import com.misarel.gsp.android.payment.TransactionCallback;
import com.misarel.gsp.android.payment.channel.Channel;
import com.misarel.gsp.android.payment.channel.ChannelHive;
import com.misarel.gsp.android.payment.channel.ChannelHive.ChannelId;
import com.misarel.gsp.android.payment.exception.GspNotSupportMethodException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelPaymentWeb implements Channel {

    private static final String LOG_TAG = ChannelPaymentWeb.class.getName();
    
    static {
        // The static block runs once, when the JVM initializes ChannelPaymentWeb, so the channel
        // is registered only after this class is loaded. Any exception is caught and logged, so
        // class loading continues and the PAYCENTER channel is simply not registered.
        ChannelId channelId = ChannelId.PAYCENTER;
        try {
            ChannelHive.registerChannel(channelId, new ChannelPaymentWeb());
            Log.d(LOG_TAG, "成功加载支付渠道:" + channelId);
        } catch (Exception e) {
            Log.e(LOG_TAG, "未成功加载支付渠道:" + channelId + ", err_msg=" + e.getMessage());
        }
    }


    @Override
    public void onStart() {
        Log.i("on", "onStart");
    }

    @Override
    public void onRestart() {
    }
    
    @Override
    public void onCreate(Context context) {
    }
    


    @Override
    public void onStop() {
        Log.i("on", "onStop");
    }

    @Override
    public void onDestroy() {
        Log.i("on", "onDestroy");
    }

    /**
     * Allows every activity result, whatever the request code, result code or intent.
     */
    @Override
    public boolean allowActivityResult(int requestCode, int resultCode, Intent data) {    
        return true;
    }


    @Override
    public void getBalance(Map<String, String> extras, Context context,
            TransactionCallback callback) throws GspException {
        throw new GspNotSupportMethodException("method not supported at this channel");
    }

    @Override
    public void recharge(Map<String, String> extras, int amount,
            String returnUrl, Context context, TransactionCallback callback)
            throws GspException {
        try {
            // Every value is URL-encoded as UTF-8: for example, "a b" becomes "a+b".
            // URLEncoder.encode throws NullPointerException when the app id or user id is null,
            // and that exception is not caught here.
            Map<String, String> map = new HashMap<String, String>();
            
            String appId = GspMetaHive.getInstance().getGspAppId();
            map.put("app_id", URLEncoder.encode(appId, "UTF-8"));
            
            String userId = GspMetaHive.getInstance().getGameUserId();
            map.put("user_id", URLEncoder.encode(userId, "UTF-8"));
            map.put("client", URLEncoder.encode("Android", "UTF-8"));
            map.put("client_detail", URLEncoder.encode("", "UTF-8"));
            map.put("platform", URLEncoder.encode("facebook", "UTF-8"));
            map.put("language", URLEncoder.encode("zh_TW", "UTF-8"));
            map.put("locale", URLEncoder.encode("zh_TW", "UTF-8"));
            
            // The map gets extend_info only for a non-null returnUrl. Unlike the GASH and MyCard
            // channels, this method adds no server_id from extras.
            if (returnUrl != null) {
                map.put("extend_info", URLEncoder.encode(returnUrl, "UTF-8"));
            }
            
            // The secret, callback and channel must be on PmtActivity before the view is shown, so
            // these setters come first. showWebViewActivity is called with the boolean true where
            // the GASH and MyCard channels pass a page path. The cast fails with
            // ClassCastException if context is not an Activity.
            PmtActivity.setAppSecretKey(GspMetaHive.getInstance().getGspAppSecret());
            PmtActivity.setCallback(callback);
            PmtActivity.setChannel(this);
            PmtActivity.showWebViewActivity(PaymentAgent.getPaymentHost(),
                    map, appId, userId, (Activity)context, true);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only wraps the checked exception in
            // GspException.
            throw new GspException(e.getMessage(), e);
        }
    }

    @Override
    public void buy(String paymentId, double amount, String currencyCode,
            String returnUrl, Map<String, String> extras, Context context,
            TransactionCallback callback) throws GspException {
        throw new GspNotSupportMethodException("method not supported at this channel");
    }

    @Override
    public void getValidSkuList(Map<String, String> extras, List<String> skuIds,
            String paymentId, Context context, CallbackBase<List<Sku>> callback)
            throws GspException {
        // Intentionally does nothing for this channel.
    }

    @Override
    public DataResult<Map<String, Object>> buySync(String paymentId,
            double amount, String currencyCode, String returnUrl,
            Map<String, String> extras) throws GspException {
        throw new GspNotSupportMethodException("method not supported at this channel");
    }

    @Override
    public int getBalanceSync(Map<String, String> extras) throws GspException {
        throw new GspNotSupportMethodException("method not supported at this channel");
    }

    @Override
    public List<Sku> getValidSkuListSync(Map<String, String> extras,
            List<String> skuIds, String paymentId) throws GspException {
        // Returns null, not an empty list.
        return null;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // No dialog is provided for any id.
        return null;
    }
}
