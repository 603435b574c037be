/*
 * Adds Google Play in-app billing as a payment channel: the class registers itself in a static
 * block, and buy runs the purchase inside a payment activity. buy starts the activity. Its
 * onCreate sets up a billing helper and queries purchases the user already owns. Any leftover
 * purchase is confirmed with the payment server and consumed. Otherwise the server is asked to
 * create an order, the purchase flow is launched with that order id as developer payload, and the
 * result is confirmed and then consumed. The helper and the latest order id are instance state
 * shared by these callbacks, the lifecycle methods and getValidSkuList. Confirmations that end in
 * a network error, and any failed repair confirmation, are appended to a JSON array kept in local
 * settings.
 */
package com.misarel.gsp.android.payment.channel.googleiab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspLocalSetting;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.base.CallbackBase;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.base.data.DataResult;
import com.misarel.gsp.android.base.net.http.HttpCallback;
import com.misarel.gsp.android.base.net.http.HttpUtil;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.payment.FailedOrder;
import com.misarel.gsp.android.payment.PaymentAgent;
import com.misarel.gsp.android.payment.PmtActivity;
import com.misarel.gsp.android.payment.Sku;
import com.misarel.gsp.android.payment.TransactionCallback;
import com.misarel.gsp.android.payment.channel.Channel;
import com.misarel.gsp.android.payment.channel.ChannelHive;
import com.misarel.gsp.android.payment.dc.PaymentTrack;
import com.misarel.gsp.android.payment.encoding.MetaInfo;
import com.misarel.gsp.android.payment.exception.GspNotSupportMethodException;
import com.misarel.gsp.android.payment.exception.GspTransactionResourceNotFoundException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChannelGoogleIabNew implements Channel {

	private static final String LOG_TAG = ChannelGoogleIabNew.class.getName();

	private static final int MAX_REPAIR_RETRY_COUNT = 10;
	
	/**
	 * Read once when the instance is built, which for the registered instance is inside the static
	 * block, so this final field keeps the app id of that moment.
	 */
	final String gspAppId = GspMetaHive.getInstance().getGspAppId();
	final String gspAppKey = GspMetaHive.getInstance().getGspAppSecret();

	private String sessionKey = "";
	
	/**
	 * Billing helper shared by buy's callbacks, getValidSkuList and the lifecycle methods. Both
	 * buy's activity onCreate and getValidSkuList replace it with a new helper, and destroyHelper
	 * sets it back to null.
	 */
	private IabHelper mHelper;

    /**
     * Order id from the server's init response. It becomes the purchase's developer payload, is
     * sent by confirmOrder and is reported on abort. It starts empty, so an abort before init
     * succeeds reports "".
     */
    protected String orderID = "";

    static {
		// Registers one shared instance when the class loads. A registration error is only logged,
		// so class loading still completes.
		ChannelHive.ChannelId chanId = ChannelHive.ChannelId.GOOGLEIAB;
		try {
			ChannelHive.registerChannel(chanId, new ChannelGoogleIabNew());
			Log.d(LOG_TAG, "成功加载支付渠道:" + chanId);
		} catch (Exception e) {
			Log.e(LOG_TAG, "未成功加载支付渠道:" + chanId + ", err_msg=" + e.getMessage());
		}
	}


	private void repairOrders() {
		PaymentAgent.startRepair();
	}

	/**
	 * Shared by confirmOrder and confirmOrderQuiet. The URL combines the payment host, the app id
	 * and the game user id read at call time, and the response goes straight to the given
	 * callback.
	 */
	private void confirmOrderHttp(HttpCallback callback, Map<String, String> params) {
		final String userId = GspMetaHive.getInstance().getGameUserId();
		HttpUtil.asyncPost(PmtActivity.mActivity,
				callback, 
				PaymentAgent.getPaymentHost() + "userpayment/53/1/pay/" + gspAppId + "/" + userId, params);
	}

	/**
	 * A null game user id is rejected through the callback before any activity starts. Otherwise
	 * the callback is stored in PmtActivity, and the activity's onCreate below does the rest of
	 * the work.
	 */
	@Override
	public void buy(final String productId, double price, String currency, String extendInfo, final Map<String, String> chanParams, final Context context, TransactionCallback callback) throws GspException {
				final String userId = GspMetaHive.getInstance().getGameUserId();

				if (userId == null) {
					callback.onFailed(GspErrorCode.INVALID_ARGUMENT, "userId won't null");
					return;
				}
				final PaymentTrack tracker = new PaymentTrack((Activity)context, PaymentAgent.getPaymentHost(), gspAppId);
				PmtActivity.setCallback(callback);
				PmtActivity.startSDKActivity(context, this,
				new PmtActivity.PaymentStartActivityCallback() {

					// Sends the failure to the tracker with a URL-encoded message, where a null
					// message becomes "", and then fails the stored transaction callback.
					private void gotError(GspErrorCode errCode, String errMsg) {
						Log.e("gotError", errCode + "-" + (errMsg == null ? "" : errMsg));
						tracker.dc("channel=googlePlay&user=" + userId + "&result=failed&ecode="
								+ errCode.getValue() + "&emsg=" + URLEncoder.encode(errMsg == null ? "" : errMsg));
						PmtActivity.callbackOnFailed(errCode, errMsg);
					}
					// Reports the abort with whatever orderID holds at that moment.
					private void gotAbort(String errMsg) {
						Log.e("gotAbort", (errMsg == null ? "" : errMsg));
						tracker.dc("channel=googlePlay&user=" + userId + "&result=abort&emsg="
								+ URLEncoder.encode(errMsg == null ? "" : errMsg));
						PmtActivity.callbackOnAbort(orderID);
					}

					@Override
					public void onCreate(final PmtActivity activity) {
						// The three listeners are defined in reverse order of use. startSetup at
						// the end begins the chain: setup, inventory query, either repair or order
						// init, purchase flow, server confirm, and finally consume.
						activity.showLoading("loading for GooglePlay");
						// Create the helper, passing it our context
						mHelper = new IabHelper(activity);

						// enable debug logging
						mHelper.enableDebugLogging(true);

						// Listener that's called when consuming a purchase finishes
						final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
							// Consuming is the last step for both new and repaired purchases. On
							// success it reports the developer payload, which is the server order
							// id, and it closes the loading view on both outcomes.
							public void onConsumeFinished(Purchase purchase, IabResult result) {
								Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

								if (result.isSuccess()) {
									// successfully consumed, report the order as paid
									Log.d(LOG_TAG, "Consumption successful. Provisioning.");
									activity.callbackOnSuccess(purchase.getDeveloperPayload());
								}
								else {
									// handle error
									Log.d(LOG_TAG, "Consumption failed." + result);
									gotError(GspErrorCode.TRANSACTION_CONSUMER_FAILURE, "Consumption failed." + result);
								}
								Log.d(LOG_TAG, "End consumption flow.");
								activity.closeLoading();
							}
						};


						IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
							public void onIabPurchaseFinished(IabResult result, Purchase purchase, String purchaseData, String purchaseSignature) {
								try {
									// Cancellation is checked before isFailure so that a user
									// cancel is reported as an abort rather than an error.
									if (result.getResponse() == IabHelper.USER_CANCELED) {
										Log.w("CANCEL", "Purchase canceled: " + result + ", purchase: " + purchase);
										activity.closeLoading();
										gotAbort(result.toString());
										return;
									}
									Log.d(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

									if (result.isFailure()) {
										throw new GspException("Error purchasing: " + result);
									}

									// Rejects a purchase whose SKU does not end with the requested
									// product id.
									if (!isMyProductId(productId, purchase)) {
										throw new GspException("Error purchasing. Authenticity verification failed.");
									}
				
										// first time confirm order
									confirmOrder(purchase, purchaseData, purchaseSignature, activity, mConsumeFinishedListener);
								} catch (Exception e) {
									activity.closeLoading();
									gotError(GspErrorCode.UNKNOWN, e.getMessage());
									return;
								}
							}
						};

						IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
							public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

								try {
									Log.d(LOG_TAG, "Query inventory finished.");
									if (result.isFailure()) {
										throw new GspTransactionResourceNotFoundException("Failed to query inventory: " + result);
									}
									Log.d(LOG_TAG, "Query inventory was successful.");

									// Stays true only when the inventory holds no purchases. Each
									// owned purchase is reported as pending and then confirmed
									// quietly, which leads on to consumption.
									boolean noDuplicateOrder = true;
									List<Purchase> purchases = inventory.getAllPurchases();
									for (Purchase purchase : purchases) {
										noDuplicateOrder = false;
										activity.showMessage("purchase won't complete, then complete it: " + purchase.getOrderId() + "|" + purchase.getDeveloperPayload());
										Log.w("onQueryInventoryFinished", "purchase won't complete, then complete it: " + purchases);
										activity.callbackOnPending(purchase.getDeveloperPayload());
										// first time confirm order
										confirmOrderQuiet(purchase, mConsumeFinishedListener);
									}
									
									// In repair mode no new order is ever started, and an empty
									// inventory is reported as TRANSACTION_DUPLICATED_ORDER. In a
									// normal buy, any leftover purchase also stops the new order.
									// For example, one leftover purchase with no call_type gives
									// one pending callback, one quiet confirm and no init request.
									if (chanParams != null && "repair".equals(chanParams.get("call_type"))) {
										if (noDuplicateOrder) {
											activity.callbackOnFailed(GspErrorCode.TRANSACTION_DUPLICATED_ORDER, "no need repair");
											activity.closeLoading();
										}
										return;
									} else {
										if (!noDuplicateOrder) return;
									}

									SkuDetails resourceData;
									try {
										// A null result and a thrown error both become a
										// resource-not-found exception, which the outer catch
										// reports as UNKNOWN.
										resourceData = mHelper.querySkuDetail(productId, BillingClient.ProductType.INAPP);
										if (resourceData == null) {
											throw new GspTransactionResourceNotFoundException(productId + " not supported or channel service error.");
										}
									} catch (Exception e) {
										throw new GspTransactionResourceNotFoundException(e.getMessage(), e);
									}
									String random = generateRandomString();
									Map<String, String> postData = new HashMap<String, String>();
									postData.put("random", random);
									postData.put("product_id", productId);
									// The price, label and currency sent to the server come from
									// the store's SKU details. "sku" carries their raw JSON.
									postData.put("price", String.valueOf(resourceData.getPrice()));
									postData.put("org_price", resourceData.getPriceLable());
									postData.put("currency", resourceData.getCurrency());
									postData.put("client", "Android");
									postData.put("client_version", getAppVersionName(context));
									postData.put("client_detail", context.getPackageName());
									postData.put("locale", MetaInfo.getCountry());
									postData.put("language", MetaInfo.getLanguage());
							        postData.put("sku", resourceData.getOrgData());
									if (chanParams != null) {
										postData.put("platform", chanParams.get("platform"));
									}
									if (extendInfo !=  null) {
										postData.put("extend", extendInfo);
									}
									
									// The init request must return a JSON object whose result is
									// "success" and which holds order_id. That id is saved in
									// orderID and passed as the developer payload. Request code
									// 1001 comes back through allowActivityResult.
									HttpUtil.asyncPost(activity, new HttpCallback() {
										public void onSuccess(String result) {
											Log.i("httpRequest result: ", result);											
											Log.i("response: " + gspAppKey, result);
											JSONTokener jsonTokener = new JSONTokener(result);
											JSONObject jsonObj;
											try {
												// A response that is not a JSON object fails this
												// cast. The catch reports it as UNKNOWN.
												jsonObj = (JSONObject)jsonTokener.nextValue();
												if (!"success".equals(jsonObj.getString("result"))) {
													Log.d(LOG_TAG, "Purchase failed." + result);
													throw new Exception(result);
												}
												orderID = jsonObj.getString("order_id");
												mHelper.launchPurchaseFlow(activity, productId, 1001, mPurchaseFinishedListener, orderID);
											} catch (Exception e) {
												gotError(GspErrorCode.UNKNOWN, e.getMessage());
												activity.closeLoading();
												e.printStackTrace();
											}
										}
										@Override
										public void onError(int errorCode, String errorMessage, String errorData) {
											Log.e(LOG_TAG, errorMessage);
											gotError(GspErrorCode.NET_ERROR, errorMessage);
											activity.closeLoading();
										}
									}, PaymentAgent.getPaymentHost() + "userpayment/53/1/init/" + gspAppId + "/" + userId, postData);
								} catch (Exception e) {
									e.printStackTrace();
									gotError(GspErrorCode.UNKNOWN, e.getMessage());
									activity.closeLoading();
								}								

							}
						};

						Log.d(LOG_TAG, "Starting setup.");
						// A setup failure is reported as UNKNOWN. On success the chain continues
						// with the inventory query.
						mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
							public void onIabSetupFinished(IabResult result) {
								try {
									Log.d(LOG_TAG, "Setup finished.");

									if (!result.isSuccess()) {
										throw new GspException("Problem setting up in-app billing: " + result);
									}
																			
									Log.d(LOG_TAG, "Setup successful. Querying inventory.");
									mHelper.queryInventoryAsync(mGotInventoryListener);
								} catch (Exception e) {
									activity.closeLoading();
									gotError(GspErrorCode.UNKNOWN, e.getMessage());
									return;
								}								
							}
						});

					}

					// Confirms a leftover purchase, marked by a=repair, using the order id stored
					// in its developer payload. On success the purchase is consumed, and the
					// consume listener reports success. Every failure path stores a FailedOrder
					// built from these params, reports an error, and closes the loading view
					// through the static activity if one is present.
					protected void confirmOrderQuiet(final Purchase purchase, final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("random", generateRandomString());
						params.put("order_id", purchase.getDeveloperPayload());
						params.put("purchase_data", purchase.getOriginalJson());
						params.put("purchase_signature", purchase.getSignature());
						params.put("a", "repair");
						HttpCallback httpCallback = new HttpCallback() {
							public void onSuccess(String result) {
								Log.i("httpRequest result: ", result);											
								Log.i("confirmOrderQuiet", result);											
								JSONTokener jsonTokener = new JSONTokener(result);
								JSONObject jsonObj;
								try {
									jsonObj = (JSONObject)jsonTokener.nextValue();
									if (!"success".equals(jsonObj.getString("result"))) {
										Log.d(LOG_TAG, "Purchase failed." + result);
										throw new Exception(result);
									}
									mHelper.consumeAsync(purchase, mConsumeFinishedListener);
									Log.d(LOG_TAG, "Purchase retry successful.");
								} catch (Exception e) {
									e.printStackTrace();
									recordFailedOrder(FailedOrder.newFailedOrderFromQuery(params));
									gotError(GspErrorCode.UNKNOWN, e.getMessage());
									if (PmtActivity.mActivity != null) {
										PmtActivity.mActivity.closeLoading();
									}
								}
							}
							@Override
							public void onError(int errorCode, String errorMessage, String errorData) {
								recordFailedOrder(FailedOrder.newFailedOrderFromQuery(params));
								gotError(GspErrorCode.NET_ERROR, errorMessage);
								if (PmtActivity.mActivity != null) {
									PmtActivity.mActivity.closeLoading();
								}
							}
						};
						confirmOrderHttp(httpCallback, params);							
					}

					// Sends orderID from the init response, not the purchase payload, along with
					// the raw data and signature from the flow. A server refusal only reports an
					// error. A network error also stores a FailedOrder for later repair.
					protected void confirmOrder(final Purchase purchase, 
									String purchaseData, 
									String purchaseSignature, 
									final PmtActivity activity, 
									final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("random", generateRandomString());
						params.put("order_id", orderID);
						params.put("purchase_data", purchaseData);
						params.put("purchase_signature", purchaseSignature);
						HttpCallback httpCallback = new HttpCallback() {
							public void onSuccess(String result) {
								Log.i("httpRequest result: ", result);											
								Log.i("response: " + gspAppKey, result);											
								JSONTokener jsonTokener = new JSONTokener(result);
								JSONObject jsonObj;
								try {
									jsonObj = (JSONObject)jsonTokener.nextValue();
									if (!"success".equals(jsonObj.getString("result"))) {
										Log.d(LOG_TAG, "Purchase failed." + result);
										throw new Exception(result);
									}
									Log.d(LOG_TAG, "Purchase successful.");
									Log.d(LOG_TAG, "Purchase is gas. Starting gas consumption.");
									activity.showMessage("Order completed, please back.");
									mHelper.consumeAsync(purchase, mConsumeFinishedListener);
								} catch (Exception e) {
									activity.closeLoading();
									e.printStackTrace();
									gotError(GspErrorCode.UNKNOWN, e.getMessage());
								}
							}
							@Override
							public void onError(int errorCode, String errorMessage, String errorData) {
								recordFailedOrder(FailedOrder.newFailedOrderFromQuery(params));
								activity.closeLoading();
								gotError(GspErrorCode.NET_ERROR, errorMessage);
							}
						};
						confirmOrderHttp(httpCallback, params);			
					}
					
					
					@Override
					public void onDestroy() {
					}

					@Override
					public void onStop() {
					}

				});
		}

	
	/**
	 * A read-modify-write of the stored list. If the stored text does not parse, the earlier
	 * entries are replaced by a new array. For example, a stored ["a"] plus a new order becomes a
	 * two-element array, and each element is the order's toString text.
	 */
	private void recordFailedOrder(FailedOrder failedOrder) {
		JSONArray failedOrders = null;
		try {
			failedOrders = getFailedList();
		} catch (JSONException e) {
			Log.e("recoredFailedOrder", e.getMessage());
			failedOrders = new JSONArray();
		}
		failedOrders.put(failedOrder.toString());
		Log.i("recoredFailedOrder", failedOrder.toString());
		writeValue(failedOrders.toString());
	}

	private void writeValue(String value) {
		Context context = GspEnvironment.getInstance().getAndroidContext();
		Log.i("writeValue", value);
		GspLocalSetting.getInstance().setStringValueByKey(
				context,
				GspLocalSetting.KEY.pay_failed_orders,
				value);
	}
	
	/**
	 * The "[]" default makes a missing key give an empty array. Stored text that is not a JSON
	 * array throws JSONException.
	 */
	private JSONArray getFailedList() throws JSONException {
		Context context = GspEnvironment.getInstance().getAndroidContext();
		String savedFailedOrders = GspLocalSetting.getInstance().getStringValueByKey(context, GspLocalSetting.KEY.pay_failed_orders, "[]");
		Log.i("getFailedList", savedFailedOrders);
		return new JSONArray(savedFailedOrders);
	}

	@Override
	public void getBalance(Map<String, String> chanParams, final Context context, TransactionCallback callback) throws GspException {
		throw new GspNotSupportMethodException("method not supported at this channel");
	}

	@Override
	public DataResult<Map<String, Object>> buySync(String productId, double price, String currency, String extendInfo, Map<String, String> channelParams) throws GspException {
			throw new GspNotSupportMethodException("method not supported at this channel");
		}

	@Override
	public int getBalanceSync(Map<String, String> channelParams) throws GspException {
			throw new GspNotSupportMethodException("method not supported at this channel");
		}

	/**
	 * Builds the product id from the app id and price. For example, app id 100 and price 5 give
	 * "hc_100_5", bought in USD with goodsName passed as extendInfo.
	 */
	@Override
	public void recharge(Map<String, String> chanParams, int price, String goodsName, Context context, TransactionCallback callback) throws GspException {
		buy("hc_" + GspMetaHive.getInstance().getGspAppId() + "_" + price, 
				price, "USD", goodsName, chanParams, context, callback);
	}

	/**
	 * Returns "" when the version name is null or empty. If package lookup throws, versionName is
	 * still "" and that is returned.
	 */
	public static String getAppVersionName(Context context) {      
        String versionName = "";  
        try {
            // ---get the package info---  
            PackageManager pm = context.getPackageManager();  
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),0);  
            versionName = pi.versionName;  
            if(versionName == null || versionName.length() <= 0){  
                return "";  
            }  
        } catch (Exception e) {  
            Log.e("VersionInfo", "Exception", e);  
        }  
        return versionName;  
    }
	

	/**
	 * Uses a new Random on each call and returns the absolute int in decimal.
	 * Math.abs(Integer.MIN_VALUE) stays negative, so that one value keeps its minus sign.
	 */
	private String generateRandomString() {
		Random rand = new Random();
		
		StringBuffer buffer = new StringBuffer(16);
		buffer.append(String.format("%d", Math.abs(rand.nextInt())));

		return buffer.toString();
	}


	
	@Override
	public void onStart() {
		Log.i("ChannelGoogleIab", "onStart");
	}

	@Override
	public void onRestart() {
		// Nothing happens when no helper has been created yet.
		if (mHelper != null) mHelper.flagEndAsync();
	}

	@Override
	public void onStop() {
		Log.i("ChannelGoogleIab", "onStop");
	}

	/**
	 * Nulling the field makes later lifecycle calls and allowActivityResult take their no-helper
	 * branches.
	 */
	protected void destroyHelper() {
		if (mHelper != null) mHelper.dispose();
		
		mHelper = null;		
	}

	@Override
	public void onDestroy() {
		Log.i("ChannelGoogleIab", "onDestroy");
		// Errors from disposing the helper are only logged, so onDestroy always returns normally.
		try {
			destroyHelper();
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * A suffix match on the trimmed SKU. For example, SKU "pack_gold" matches product id "gold",
	 * and so would any other SKU ending in "gold".
	 */
	protected boolean isMyProductId(String productId, Purchase purchase) {
		if (purchase.getSku().trim().endsWith(productId)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true when the result was not handled, either because no helper exists or because
	 * handleActivityResult returned false. A canceled result shows a message but is still passed
	 * to the helper.
	 */
	@Override
	public boolean allowActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.i("ChannelGoogleIab", "allowActivityResult: " + data);
		if (resultCode == Activity.RESULT_CANCELED) {
			Log.w("ChannelGoogleIab", String.valueOf(data));
			PmtActivity.mActivity.showMessage("Payment looks like got an error, please back and try again.");
		}

		// Pass on the activity result to the helper for handling
		if (mHelper == null) {
			Log.w("ChannelGoogleIab", "mHelper is null");
			return true;
			
		}
		Log.i("allowActivityResult", String.valueOf(resultCode));
		return !mHelper.handleActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public List<Sku> getValidSkuListSync(Map<String, String> channelParams,
			List<String> filterSkuIds, String extendInfo) throws GspException {
			return null;
		}



	/**
	 * Replaces mHelper with a helper built on the given context. It then repeats the
	 * setup-then-query chain, this time requesting details for the filter ids, and every error
	 * goes to callback.onError.
	 */
	@Override
	public void getValidSkuList(Map<String, String> channelParams,
			final List<String> filterSkuIds, 
			String extendInfo, final Context context, final CallbackBase<List<Sku>> callback)
			throws GspException {
					// Create the helper, passing it our context
					mHelper = new IabHelper(context);

					// enable debug logging
					mHelper.enableDebugLogging(true);

					IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

							try {
								Log.d(LOG_TAG, "Query inventory finished.");
								if (result.isFailure()) {
									throw new GspTransactionResourceNotFoundException("Failed to query inventory: " + result);
								}
								Log.d(LOG_TAG, "Query inventory was successful.");
								List<Sku> skuList = new ArrayList<Sku>();
								// When filterSkuIds is null the query still runs, but an empty
								// list is returned. Otherwise every non-null detail from the
								// inventory becomes a Sku.
								if (filterSkuIds != null) {
									for (SkuDetails skuDetail : inventory.getAllSkuDetailList()) {
										if (skuDetail != null) {
											Sku sku = new Sku();
											sku.setTitle(skuDetail.getTitle());
											sku.setDescription(skuDetail.getDescription());
											sku.setPrice(String.valueOf(skuDetail.getPrice()));
											sku.setSkuId(skuDetail.getSku());
											sku.setType(skuDetail.getType());
											sku.setCurrency(skuDetail.getCurrency());
											sku.setPriceLabel(skuDetail.getPriceLable());
											// Keeps the raw JSON of the detail on the Sku.
											sku.setOrgData(skuDetail.mJson);
											skuList.add(sku);
										}
									}
								}
								callback.onSuccess(skuList);
							} catch (Exception e) {
								e.printStackTrace();
								callback.onError(GspErrorCode.UNKNOWN, e.getMessage());
							}								

						}
					};

					Log.d(LOG_TAG, "Starting setup.");
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							try {
								Log.d(LOG_TAG, "Setup finished.");

								if (!result.isSuccess()) {
									throw new GspException("Problem setting up in-app billing: " + result);
								}
																		
								Log.d(LOG_TAG, "Setup successful. Querying inventory.");
								mHelper.queryInventoryAsync(true, filterSkuIds, mGotInventoryListener);
							} catch (Exception e) {
								callback.onError(GspErrorCode.UNKNOWN, e.getMessage());
							}								
						}
					});
			
	}

	@Override
	public void onCreate(Context context) {
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return null;
	}
	
	
}
