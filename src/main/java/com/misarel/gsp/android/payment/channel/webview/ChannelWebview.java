/*
 * Registers the deprecated WEBVIEW channel with ChannelHive during class initialization. Its
 * recharge method posts a fixed set of order fields to an ajax_pay page on the Poseidon host.
 * recharge fills a map with URL-encoded defaults, including the amount, the user id and the
 * country and language from MetaInfo. It then overlays caller extras, sets the app secret, the
 * callback and this channel on PmtActivity, and opens the page for the app id. Balance and buy
 * calls throw GspNotSupportMethodException, and the SKU and dialog methods do nothing or return
 * null.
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
import com.misarel.gsp.android.payment.encoding.MetaInfo;
import com.misarel.gsp.android.payment.exception.GspNotSupportMethodException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class ChannelWebview implements Channel {
	
	private static final String LOG_TAG = ChannelWebview.class.getName();
	
	static {
		// Registration happens once, when the JVM initializes ChannelWebview. An exception from
		// registerChannel is logged, not rethrown, so the class loads but the channel stays
		// unregistered.
		ChannelId channelId = ChannelId.WEBVIEW;
		try {
			ChannelHive.registerChannel(channelId, new ChannelWebview());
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
	 * Accepts every activity result, including one with a null intent.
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
		// amount is the page's money, returnUrl its extend_info, and each of extras replaces the
		// field of that name (money_type, item_id, ...). An encoding failure is rethrown as
		// GspException.
		try {
			Map<String, String> map = new HashMap<String, String>();
			// Each default is URL-encoded as UTF-8 before it is stored. A null user id makes
			// encode throw NullPointerException.
			map.put("random", URLEncoder.encode("12345", "UTF-8"));
			String userId = GspMetaHive.getInstance().getGameUserId();
			map.put("user_id", URLEncoder.encode(userId, "UTF-8"));
			// The int amount becomes its decimal text: 300 gives "300", and -5 gives "-5".
			map.put("money", URLEncoder.encode(String.valueOf(amount), "UTF-8"));
			map.put("money_type", URLEncoder.encode("TWD", "UTF-8"));
			map.put("item_number", URLEncoder.encode("1", "UTF-8"));
			map.put("item_name", URLEncoder.encode("風車幣", "UTF-8"));
			map.put("client_type", URLEncoder.encode("Android", "UTF-8"));
			// Country and language come from MetaInfo at call time, not from constants, so they
			// follow whatever MetaInfo reports.
			map.put("local", URLEncoder.encode(MetaInfo.getCountry(), "UTF-8"));
			map.put("language", URLEncoder.encode(MetaInfo.getLanguage(), "UTF-8"));
			map.put("item_id", URLEncoder.encode("product1", "UTF-8"));
			map.put("client_version", URLEncoder.encode("1.0", "UTF-8"));
			map.put("order_id", URLEncoder.encode("", "UTF-8"));
			map.put("supplier", URLEncoder.encode("", "UTF-8"));
			map.put("supplier_coins", URLEncoder.encode("0", "UTF-8"));
			map.put("showpage", URLEncoder.encode("1", "UTF-8"));
			map.put("pay_channel", URLEncoder.encode("gash", "UTF-8"));
			if (returnUrl != null) {
				map.put("extend_info", URLEncoder.encode(returnUrl, "UTF-8"));
			}
			// Null extras are skipped. A null value inside extras makes URLEncoder.encode throw
			// NullPointerException, and any map entries already added stay in the local map.
			if (extras != null) {
				for (Map.Entry<String, String> e : extras.entrySet()) {
					map.put(e.getKey(), URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			
			// HashMap.toString gives "{k1=v1, k2=v2}". Replacing ", " and then dropping the first
			// and last characters turns that into "k1=v1&k2=v2": for example, "{a=1, b=2}" becomes
			// "a=1&b=2". Encoded values cannot contain ", " because the comma becomes %2C. HashMap
			// iteration order is unspecified, so the order of the pairs is not fixed.
			String postData = map.toString().replace(", ", "&");
			postData = postData.substring(1, postData.length() - 1);
			PmtActivity.setAppSecretKey(GspMetaHive.getInstance().getGspAppSecret());
			PmtActivity.setCallback(callback);
			PmtActivity.setChannel(this);
			// The app id is read again here and appended to the URL path as it is, without URL
			// encoding. The resulting address is the Poseidon host, then "ajax_pay/index/", then
			// the app id and a trailing slash.
			String appId = GspMetaHive.getInstance().getGspAppId();
			// context must be an Activity, or the cast throws ClassCastException.
			PmtActivity.showWebViewActivity(PaymentAgent.getPoseidonHost() + "ajax_pay/index/" + appId + "/",
					map , appId, userId, (Activity)context);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 must be supported by every Java platform, so this branch only turns the
			// checked exception into a GspException.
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
		// Returns null rather than an empty list.
		return null;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return null;
	}

}
