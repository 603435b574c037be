/*
 * Connects to Google Play Billing, loads a comma-separated list of in-app product ids from a file
 * in app storage, fetches their details, launches purchases, consumes them, and reports each step
 * to native code. initialize builds the client and starts the connection. A successful setup
 * notifies native code and loads product details, and an OK details response then queries owned
 * purchases. requestPurchase launches the flow. Each PURCHASED purchase from onPurchasesUpdated or
 * queryPurchasesAsync is stored by product id in mPurchaseMap so that consumePurchaseAsync can
 * find its token. State is shared through the single instance from getInstance and static fields,
 * and every native callback is queued through ApplicationActivity.queueEventOnGLThread.
 */
package com.misarel.happyfish.iabutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.firebase.FirebaseAnalyticsCtl;
import com.misarel.poseidon.DCProcessor;
import com.misarel.poseidon.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the client's purchase listener and its connection listener, so billing callbacks come
 * back into this instance.
 */
public class IabJNIHelper
        implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = IabJNIHelper.class.getCanonicalName();
    /**
     * Set true only by an OK setup result and false on disconnect; requestPurchase and
     * queryPurchasesAsync do nothing while it is false.
     */
    private boolean billingSetupComplete = false;
    /**
     * Set true inside onPurchasesUpdated's purchase loop and false at the end of that method;
     * queryPurchasesAsync returns early while it is set.
     */
    private boolean billingFlowInProcess = false;
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    /**
     * 1000 ms * 15 * 60 = 900000 ms, the cap for the doubling reconnect delay.
     */
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = RECONNECT_TIMER_START_MILLISECONDS * 15 * 60; // 15 minutes
    /**
     * Activity passed to initialize; requestPurchase launches the billing flow on it.
     */
    private static Activity mActivity;

    /**
     * Keyed by the first product id of each purchase, so a later purchase of the same product
     * replaces the stored one; consumePurchaseAsync reads its token from here.
     */
    public static Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /**
     * Product of the most recent requestPurchase call; onPurchasesUpdated names it when reporting
     * an error, because a result with no purchases carries no product id.
     */
    public static String lastproductId = "";

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static IabJNIHelper mInstance = null;

    /**
     * Built by Arrays.asList, so it is fixed-size; callers replace the whole list rather than
     * editing it.
     */
    private static List<String> mProducts = new ArrayList<>();
    /**
     * Path set by loadMetaSku during initialize; setMetaSkus writes to it, so it needs initialize
     * to have run first.
     */
    private static String skuFile;

    /**
     * Bound to the main looper, so reconnect retries run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private BillingClient billingClient;
    /**
     * True after a billing flow launches with OK and cleared on disconnect; while true, onResume
     * skips the purchase query.
     */
    private static boolean mStartPurchased = false;
    /**
     * Product id to details, filled by loadGoogleSku; purchase requests and all price getters look
     * up this map.
     */
    private Map<String, ProductDetails> mProductDetailsMap = new HashMap<>();
    /**
     * Current reconnect delay, doubled after each disconnect up to the cap.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;


    /**
     * Lazily creates the shared instance that the static methods read their connection state and
     * product details from.
     */
    public static IabJNIHelper getInstance() {
        if (mInstance == null) {
            mInstance = new IabJNIHelper();
        }
        return mInstance;
    }

    /**
     * Order matters: the client gets this object as its purchase listener before build,
     * startConnection reports back asynchronously to onBillingSetupFinished, and loadMetaSku then
     * reads the saved product list.
     */
    public void initialize(Activity activity) {
        Log.d(TAG, "initialize");
        mActivity = activity;
        // enablePendingPurchases lets pending purchases reach onPurchasesUpdated and queries; they
        // are logged there and skipped until they become PURCHASED.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        Log.d(TAG, "billingClient startConnection");
        billingClient.startConnection(this);
        // Reads the product list from storage; if no list has been read when setup finishes,
        // loadGoogleSku returns early, and setMetaSkus runs it again once a list is given.
        loadMetaSku();
    }

    /**
     * Only an OK result marks the client ready, tells native code billing is supported and loads
     * product details; any other code is just logged, and no retry is scheduled here.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished billingResult:" + billingResult.getResponseCode() + ",debugMsg:" + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "Billing service connected");
            billingSetupComplete = true;
            callNativeGoogleIABv4Supported(true);
            loadGoogleSku();
        }
    }

    /**
     * Clears the ready and launch flags, then schedules a reconnect after the current delay before
     * doubling it for the next disconnect.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        billingSetupComplete = false;
        mStartPurchased = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "billingClient startConnection retry");
                billingClient.startConnection(IabJNIHelper.this);
            }
        }, reconnectMilliseconds);
        // With a start of 1000 ms, successive disconnects wait 1000, 2000, 4000 ms and so on; the
        // tenth would reach 1024000, which Math.min caps at 900000 (15 minutes).
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Sets the product list from a comma-separated string, e.g. "a,b" gives ["a","b"], saves the
     * raw string for the next launch and reloads details from Google Play.
     */
    public static void setMetaSkus(String metaSkus) {
        mProducts = Arrays.asList(metaSkus.split(","));
        try {
            // If the write throws IOException, loadGoogleSku is skipped, although mProducts has
            // already been replaced.
            FileUtils.writeStringToFile(new File(skuFile), metaSkus);
            getInstance().loadGoogleSku();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the list saved by setMetaSkus from google_play_sku.txt in the app's files directory;
     * if reading throws IOException, the stack trace is printed and mProducts stays as it was.
     */
    private void loadMetaSku() {
        // Builds the path from ApplicationActivity.mActivity, not from the activity passed to
        // initialize.
        skuFile = ApplicationActivity.mActivity.
                getFilesDir() + "/google_play_sku.txt";
        try {
            String metaSkusStr = FileUtils.readFileToString(skuFile);
            mProducts = Arrays.asList(metaSkusStr.split(","));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Queries details for every id in mProducts as an INAPP product; the answer comes back
     * asynchronously. An empty list returns at once without a query.
     */
    public void loadGoogleSku() {
        if (mProducts.isEmpty()) {
            return;
        }

        // 创建查询请求
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sku : mProducts) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // The response may arrive on another thread; only the OK case changes state, and every
        // other code is just logged.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> skuDetailsList) {
                int responseCode = result.getResponseCode();
                String debugMessage = result.getDebugMessage();
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            // The map is cleared only when new details arrive, so an empty or null
                            // result keeps the previous details.
                            mProductDetailsMap.clear();
                            for (ProductDetails skuDetails : skuDetailsList) {
                                mProductDetailsMap.put(skuDetails.getProductId(), skuDetails);
                                Log.d(TAG, skuDetails.getProductId());
                            }
                        } else {
                            Log.e(TAG, "onSkuDetailsResponse: " +
                                    "Found null or empty SkuDetails. " +
                                    "Check to see if the SKUs you requested are correctly published " +
                                    "in the Google Play Console.");
                        }
                        // Runs on every OK response, even an empty one, so owned purchases are
                        // re-reported once details load.
                        queryPurchasesAsync();
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    case BillingClient.BillingResponseCode.ERROR:
                        Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    // Any response code not listed above is logged at the wtf level.
                    default:
                        Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                }

            }
        });
    }


    /**
     * XORs every byte of the string's default-charset encoding with the low byte of key. XOR is
     * its own inverse, so the same call with the same key restores the string whenever those bytes
     * decode back unchanged. A null input gives "".
     */
    private static String encryptAndDencrypt(String password, char key) {
        if (password == null) {
            return "";
        }
        byte[] ss = password.getBytes();
        for (int i = 0; i < ss.length; i++) {
            ss[i] = (byte) (ss[i] ^ key);
        }

        return new String(ss, 0, ss.length);
    }

    /**
     * Returns true only when launchBillingFlow reports OK. It returns false when the product has
     * no loaded details, billing is not set up, there is no activity, or the launch fails or
     * throws. The purchase outcome itself arrives later in onPurchasesUpdated.
     */
    public static boolean requestPurchase(final long viewid, String itemName, final String productId, final String extraData) {
        Log.d(TAG, "requestPurchase productId " + productId);
        ProductDetails skuDetails = getInstance().mProductDetailsMap.get(productId);
        if (skuDetails == null) {
            return false;
        }
        if (!getInstance().billingSetupComplete) {
            Log.d(TAG, "iabv3 requestPurchase notConnected");
            return false;
        }
        Log.d(TAG, "iabv3 requestPurchase 1");
        if (ApplicationActivity.mActivity == null) {
            return false;
        }
        // Recorded before launching, so an error from this attempt reported by onPurchasesUpdated
        // carries this product id.
        lastproductId = productId;
        Log.d(TAG, "iabv3 requestPurchase 2");
        try {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                            .setProductDetails(skuDetails)
                            .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(encryptAndDencrypt(extraData, (char) 0x38))
                    .build();


            BillingResult billingResult = getInstance().billingClient.launchBillingFlow(mActivity, billingFlowParams);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Blocks the onResume purchase query until a disconnect clears it.
                mStartPurchased = true;
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "iabv3 requestPurchase 3");
        return false;
    }


    /**
     * Called by the client with the outcome of a billing flow. Every PURCHASED purchase is stored
     * and reported as finished. A call with no purchases, whatever its code, is reported as an
     * error for lastproductId.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        String billingResultDebug = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated debug:" + billingResultDebug);

        if (purchases != null && purchases.size() > 0) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "购买成功，开始消耗商品");
                for (Purchase purchase : purchases) {
                    Log.i(TAG, "PurchaseToken->" + purchase.getPurchaseToken());
                    String orderId = purchase.getOrderId();
                    String notifyId = purchase.getPurchaseToken();
                    // Only the first product of each purchase is used; multi-product purchases are
                    // reduced to that id.
                    String productId = purchase.getProducts().get(0);
                    String signature = purchase.getSignature();
                    // The decoded account id is the default extra data, and a non-empty developer
                    // payload takes its place.
                    String developerPayload = encryptAndDencrypt(purchase.getAccountIdentifiers().getObfuscatedAccountId(), (char) 0x38);
                    if (!purchase.getDeveloperPayload().isEmpty()) {
                        developerPayload = purchase.getDeveloperPayload();
                    }
                    int purchaseState = purchase.getPurchaseState();
                    // Purchases that are not PURCHASED, such as pending ones, are only reported to
                    // DCProcessor; they are not stored or finished, so a later query or update
                    // must pick them up.
                    if (purchaseState != Purchase.PurchaseState.PURCHASED) {
                        // mark purchase state, handle pending purchase later at onQueryPurchase or onPurchaseUpdated listener
                        DCProcessor.postMatrixInfoToDC101("GooglePlayIABV3", "onPurchasesUpdated",
                                new String[]{"productId", "state"},
                                new String[]{productId, "" + purchaseState});
                        continue;
                    }
                    String originaljson = purchase.getOriginalJson();
                    Log.d(TAG, "originaljson:" + originaljson);
                    // Stored before native code is told, so a consume request that follows the
                    // finish callback finds the token.
                    mPurchaseMap.put(productId, purchase);
                    billingFlowInProcess = true;
                    Log.d(TAG, "updated productId:" + productId + " orderId:" + orderId + " token:" + notifyId + " signedData:" + originaljson + " signture:" + signature + " extraData:" + developerPayload);
                    callNativeIABv3PurchaseFinish(productId,
                            orderId,
                            notifyId, originaljson, signature, developerPayload);
                    FirebaseAnalyticsCtl.getInstance().logEventPurchase(productId, orderId, getSkuCurrency(productId), getSkuOriginalPrice(productId));

                }
            }
        } else {
            // When the debug message mentions "sku" or "SKU", product details are reloaded before
            // the error is sent; the response code goes to native code as a decimal string.
            if (billingResultDebug.contains("sku") || billingResultDebug.contains("SKU")) {
                loadGoogleSku();
            }
            callNativeIABv3PurchaseError(lastproductId, "" + billingResult.getResponseCode());
        }
        // Cleared on every path, so the flag only blocks queryPurchasesAsync while this method
        // runs.
        billingFlowInProcess = false;
    }

    /**
     * Consumes the purchase stored for productId and does nothing when none is stored. An OK
     * consume reports the full purchase. ITEM_NOT_OWNED on a PURCHASED purchase is also reported
     * as finished and logged to DCProcessor. Any other code is reported as a consume error.
     */
    public static void consumePurchaseAsync(String productId) {
        Purchase purchase = mPurchaseMap.get(productId);
        if (purchase == null) {
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        getInstance().billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.e(TAG, "onConsumeResponse code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage() + " , purchaseToken = " + purchase.getPurchaseToken());
                // Computed before branching because both finish paths send the same extra data;
                // the developer payload replaces it only on OK.
                String developerPayload = encryptAndDencrypt(purchase.getAccountIdentifiers().getObfuscatedAccountId(), (char) 0x38);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "consume  success ");
                    if (!purchase.getDeveloperPayload().isEmpty()) {
                        developerPayload = purchase.getDeveloperPayload();
                    }
                    callNativeIABv3ConsumeFinish(purchase.getProducts().get(0), purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase.getSignature(), developerPayload);
                } else {
                    /**
                     * 用户已经购买，首先发放奖励，同时停止再次发起消耗
                     * */
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        callNativeIABv3ConsumeFinish(purchase.getProducts().get(0), purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase.getSignature(), developerPayload);
                        Log.i(TAG, "consume not success, but players should have already purchased it");
                        DCProcessor.postMatrixInfoToDC101("GooglePlayIABV3", "onConsumeResponse",
                                new String[]{"productId", "orderId"},
                                new String[]{purchase.getProducts().get(0), purchase.getOrderId()});
                        return;
                    }
                    // This two-argument overload routes to onIABv3ConsumeError with the response
                    // code as a decimal string.
                    callNativeIABv3ConsumeFinish(purchase.getProducts().get(0), billingResult.getResponseCode() + "");
                }
            }
        });
    }

    /**
     * Closes the client connection; the flags in this class are not changed here.
     */
    public void endConnection() {
        billingClient.endConnection();
    }

    /**
     * Re-queries owned purchases on resume unless a launched billing flow has not yet been cleared
     * by a disconnect.
     */
    static public void onResume() {
        if (getInstance().mStartPurchased) {
            return;
        }
        queryPurchasesAsync();
    }

    /**
     * 查询已购买项
     */
    static public void queryPurchasesAsync() {
        // Returns early when setup is not complete, while onPurchasesUpdated is processing, or
        // without an activity; none of these cases queues a retry.
        if (!getInstance().billingSetupComplete) {
            return;
        }
        if (getInstance().billingFlowInProcess) {
            return;
        }
        Log.d(TAG, "iabv3 queryPurchasesAsync 1");
        if (ApplicationActivity.mActivity == null) {
            return;
        }
        Log.d(TAG, "iabv3 queryPurchasesAsync 2");
        // The query starts from the UI thread, and any exception while building or starting it is
        // only printed.
        ApplicationActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                    getInstance().billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            // The response is handled on the UI thread again, so the stored
                            // purchases and native calls happen there.
                            ApplicationActivity.mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The defaults are "failed" and "null", so a failed query
                                    // sends "failed:<debug message>" with "null" for each list.
                                    String[] result = new String[4];
                                    String[] keys = new String[4];
                                    keys[0] = "result";
                                    keys[1] = "productIds";
                                    keys[2] = "orderIds";
                                    keys[3] = "notifyIds";
                                    result[0] = "failed";
                                    result[1] = "null";
                                    result[2] = "null";
                                    result[3] = "null";
                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        //这里是查询失败的处理，不对最终结果的成败做太大区分，只是打个log给自己看
                                        Log.d(TAG, "iabv3 onQueryInventoryFinished error: " + billingResult.getDebugMessage());
                                        result[0] = result[0] + ":" + billingResult.getDebugMessage();
                                    } else {
                                        Log.d(TAG, "iabv3 onQueryInventoryFinished success");
                                        result[0] = "success";

                                        Log.d(TAG, "iabv3 onQueryInventoryFinished listP count = " + list.size());
                                        String productIds = "";
                                        String orderIds = "";
                                        String notifyIds = "";
                                        // Each PURCHASED purchase is stored, sent to native code
                                        // and logged to analytics, just as in onPurchasesUpdated;
                                        // other states are only reported to DCProcessor.
                                        for (int i = 0; i < list.size(); i++) {
                                            Purchase purchase = list.get(i);
                                            int purchaseState = purchase.getPurchaseState();
                                            String productId = purchase.getProducts().get(0);
                                            if (purchaseState != Purchase.PurchaseState.PURCHASED) {
                                                DCProcessor.postMatrixInfoToDC101("GooglePlayIABV3", "onQueryPurchases",
                                                        new String[]{"productId", "state"},
                                                        new String[]{productId, "" + purchaseState});
                                                continue;
                                            }
                                            mPurchaseMap.put(productId, purchase);

                                            // Decodes the account id set by requestPurchase; a
                                            // non-empty developer payload replaces it.
                                            String extraData = encryptAndDencrypt(purchase.getAccountIdentifiers().getObfuscatedAccountId(), (char) 0x38);
                                            if (!purchase.getDeveloperPayload().isEmpty()) {
                                                extraData = purchase.getDeveloperPayload();
                                            }
                                            Log.d(TAG, "query productId:" + productId + " orderId:" + purchase.getOrderId() + " token:" + purchase.getPurchaseToken() + " signedData:" + purchase.getOriginalJson() + " signture:" + purchase.getSignature() + " extraData:" + extraData);
                                            callNativeIABv3PurchaseFinish(productId, purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase.getSignature(), extraData);
                                            FirebaseAnalyticsCtl.getInstance().logEventPurchase(productId, purchase.getOrderId(), getSkuCurrency(productId), getSkuOriginalPrice(productId));
                                            Log.d(TAG, "iabv3 onQueryInventoryFinished extraData payload= " + purchase.getDeveloperPayload());
                                            Log.d(TAG, "iabv3 onQueryInventoryFinished extraData accountId= " + encryptAndDencrypt(purchase.getAccountIdentifiers().getObfuscatedAccountId(), (char) 0x38));

                                            // A comma goes before every entry but the first, so
                                            // two purchases give productIds "p1,p2", with orderIds
                                            // and notifyIds in the same order.
                                            if (!productIds.isEmpty()) {
                                                productIds += ",";
                                                orderIds += ",";
                                                notifyIds += ",";
                                            }
                                            productIds += purchase.getProducts().get(0);
                                            orderIds += purchase.getOrderId();
                                            notifyIds += purchase.getPurchaseToken();
                                        }
                                        result[1] = productIds;
                                        result[2] = orderIds;
                                        result[3] = notifyIds;
                                    }
                                    // One summary event per query, sent whether the query
                                    // succeeded or failed.
                                    DCProcessor.postMatrixInfoToDC101("GooglePlayIABV3", "QueryResult", keys, result);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "iabv3 queryPurchasesAsync 3");
            }
        });
    }

    /**
     * Store-formatted price string for pid, or "" when no details are loaded.
     */
    static public String getSkuPriceTxt(String pid) {
        ProductDetails skuDetails = getInstance().mProductDetailsMap.get(pid);
        if (skuDetails != null) {
            return skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "";
    }

    /**
     * Converts micros to a two-decimal string, e.g. 990000 micros * 1.0f / 1000000 = 0.99,
     * formatted as "0.99"; gives "" for unknown ids.
     */
    static public String getSkuPriceByString(String pid) {
        ProductDetails skuDetails = getInstance().mProductDetailsMap.get(pid);
        if (skuDetails != null) {
            // The multiplication by 1.0f makes the arithmetic floating point; integer division
            // would drop the fraction.
            double price = skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() * 1.0f / 1000000;
            return String.format("%.2f", price);
        }
        return "";
    }

    /**
     * Currency code for pid, or "" when no details are loaded; used with getSkuOriginalPrice for
     * purchase analytics.
     */
    static public String getSkuCurrency(String pid) {
        ProductDetails skuDetails = getInstance().mProductDetailsMap.get(pid);
        if (skuDetails != null) {
            return skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
        return "";
    }

    /**
     * Returns the same formatted price as getSkuPriceTxt.
     */
    static public String getSkuOriginalPriceTxt(String pid) {
        ProductDetails skuDetails = getInstance().mProductDetailsMap.get(pid);
        if (skuDetails != null) {
            return skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "";
    }

    /**
     * Same conversion as getSkuPriceByString, e.g. 4990000 micros gives "4.99".
     */
    static public String getSkuOriginalPriceByString(String pid) {
        ProductDetails skuDetails = getInstance().mProductDetailsMap.get(pid);
        if (skuDetails != null) {
            double price = skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() * 1.0f / 1000000;
            return String.format("%.2f", price);
        }
        return "";
    }

    /**
     * Price in currency units, e.g. 1990000 micros gives about 1.99; gives 0.0 for unknown ids, so
     * analytics logs zero before details load.
     */
    static public double getSkuOriginalPrice(String pid) {
        ProductDetails skuDetails = getInstance().mProductDetailsMap.get(pid);
        if (skuDetails != null) {
            return skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() * 1.0f / 1000000;
        }
        return 0.0;
    }


    /**
     * Queues the native support callback through queueEventOnGLThread with the value 200; the
     * native method runs in that queued Runnable, not on the caller's thread.
     */
    static public void callNativeGoogleIABv4Supported(final boolean supported) {
        ApplicationActivity.mActivity.queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                onGoolgeIABv3Supported(supported);
            }
        }, 200);
    }

    /**
     * Forwards a finished purchase to native code through the same queue, passing every argument
     * unchanged.
     */
    static public void callNativeIABv3PurchaseFinish(final String productId, final String orderId, final String notifyId,
                                                     final String signedData, final String signature, final String extraData) {
        ApplicationActivity.mActivity.queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                onIABv3PurchaseFinish(productId, orderId, notifyId, signedData, signature, extraData);
            }
        }, 200);
    }

    /**
     * Queues a purchase error with the product id and the response code as text.
     */
    static public void callNativeIABv3PurchaseError(final String productId, final String errorType) {
        ApplicationActivity.mActivity.queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                onIABv3PurchaseError(productId, errorType);
            }
        }, 200);
    }

    /**
     * Queues a successful consume with the same six values that onIABv3PurchaseFinish receives.
     */
    static public void callNativeIABv3ConsumeFinish(final String productId, final String orderId, final String notifyId,
                                                    final String signedData, final String signature, final String extraData) {
        ApplicationActivity.mActivity.queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                onIABv3ConsumeFinish(productId, orderId, notifyId, signedData, signature, extraData);
            }
        }, 200);
    }

    /**
     * This overload shares the name with the successful consume path but routes to
     * onIABv3ConsumeError.
     */
    static public void callNativeIABv3ConsumeFinish(final String productId, final String errorType) {
        ApplicationActivity.mActivity.queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                onIABv3ConsumeError(productId, errorType);
            }
        }, 200);
    }

    /**
     * Native entry points implemented outside Java; the call* wrappers above invoke them only
     * through queueEventOnGLThread.
     */
    static public native void onGoolgeIABv3Supported(boolean supported);

    static public native void onIABv3PurchaseFinish(String productId, String orderId, String notifyId,
                                                    String signedData, String signature, String extraData);

    static public native void onIABv3PurchaseError(String productId, String errorType);

    static public native void onIABv3ConsumeFinish(String productId, String orderId, String notifyId,
                                                   String signedData, String signature, String extraData);

    static public native void onIABv3ConsumeError(String productId, String errorType);
}
