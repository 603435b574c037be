/*
 * Wraps a Play Billing client behind listener callbacks for setup, inventory, product details,
 * purchase and consume. startSetup must run first, because it builds the client that every other
 * call reads; dispose ends that client. Product details fetched by querySkuDetail or by an
 * inventory query are cached in mProducts, and launchPurchaseFlow can only buy an id that is
 * already cached there. A purchase flow parks its listener in mPurchaseListener until Play calls
 * onPurchasesUpdated, which takes the listener and clears the field. Answer turns each
 * asynchronous Play reply into a blocking wait with a time limit, which is why those waits must
 * run off the main thread.
 */
package com.misarel.gsp.android.payment.channel.googleiab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The Google Play channel's in-app billing helper, on Play Billing (BillingClient). Setup,
 * purchase and consume answer on the main thread. An inventory query runs on the helper's worker
 * thread and answers there, so that its listener may call querySkuDetail, which waits for Play's
 * answer; Play answers on the main thread, so querySkuDetail must not be called there. A purchase
 * flow and the inventory hand on paid purchases alone: a pending one ends the flow as not paid.
 */
public class IabHelper implements PurchasesUpdatedListener {
    private static final String TAG = "IabHelper";
    static final int OK = BillingClient.BillingResponseCode.OK;
    /** The response of a purchase flow the user canceled. */
    static final int USER_CANCELED = -1005;
    /**
     * Only purchases in this state count as paid. Any other state, such as pending, is filtered
     * out of the inventory and turned into an error in a purchase flow.
     */
    private static final int PAID = com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
    /**
     * How long Answer.await waits for Play before failing with SERVICE_UNAVAILABLE.
     */
    private static final long WAIT_SECONDS = 30;
    /**
     * Static, so every helper instance shares the pool. Each inventory query takes a pooled
     * thread, and idle threads are reused.
     */
    private static final ExecutorService worker = Executors.newCachedThreadPool();

    private final Context mContext;
    /**
     * Null until startSetup runs and again after dispose.
     */
    private BillingClient mClient;
    private boolean mDebugLog = false;
    /**
     * Holds at most one waiting flow. A second launchPurchaseFlow before Play answers replaces the
     * first listener, so only the later listener is told the outcome.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;
    /** The products Play described so far, for launchPurchaseFlow. */
    private final Map<String, ProductDetails> mProducts = new ConcurrentHashMap<String, ProductDetails>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase, String purchaseData, String purchaseSignature);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Only stores the context; nothing connects to Play until startSetup.
     */
    public IabHelper(Context context) {
        mContext = context;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Builds a fresh client on each call, with this helper as the purchase listener.
        // enablePendingPurchases lets Play report pending purchases, which the code below then
        // treats as not paid.
        mClient = BillingClient.newBuilder(mContext).setListener(this).enablePendingPurchases().build();
        mClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult r) {
                logDebug("setup finished: " + r.getResponseCode());
                listener.onIabSetupFinished(result(r));
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "billing service disconnected");
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Purchases only: no product details are fetched and mProducts is left unchanged.
        queryInventoryAsync(false, null, listener);
    }

    /**
     * The purchases the account holds and has not consumed, with the details of moreSkus when
     * querySkuDetails; the listener runs on the helper's worker thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Reads mClient once on the calling thread, so the worker keeps this client even if
        // dispose nulls the field while the query runs.
        final BillingClient client = mClient;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                // The result starts as success, and only an IabException replaces it. If purchases
                // load but the details query then fails, the listener gets the failure with the
                // purchases already filled in.
                IabResult result = new IabResult(OK, "Inventory refresh successful.");
                try {
                    for (com.android.billingclient.api.Purchase p : queryPurchases(client)) {
                        if (p.getPurchaseState() == PAID) {
                            inv.mPurchases.add(new Purchase(p));
                        }
                    }
                    // Details are fetched only when asked for and the id list is non-empty; a null
                    // moreSkus means purchases only.
                    if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
                        // queryDetails also caches each product in mProducts, so an inventory
                        // query makes these ids buyable.
                        inv.mSkuDetails.addAll(queryDetails(client, moreSkus, BillingClient.ProductType.INAPP));
                    }
                } catch (IabException e) {
                    result = e.getResult();
                }
                logDebug("inventory: " + result);
                // Runs on the worker thread, so any UI work in the listener must be posted to the
                // main thread.
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    /** The details of sku, or null when Play has no such product; waits for Play's answer. */
    public SkuDetails querySkuDetail(String sku, String itemType) throws IabException {
        // Runs on the caller's thread. On the main thread, Answer.await throws
        // IllegalStateException instead of waiting.
        List<SkuDetails> found = queryDetails(mClient, Collections.singletonList(sku), itemType);
        // Play leaves unknown ids out of its answer, so an empty list means Play has no such
        // product.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Buys sku, which querySkuDetail or an inventory query must have described; Play keeps
     * developerPayload with the purchase. The listener gets -1005 when the user cancels.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        // The product must already be cached. An uncached id is answered at once with
        // ITEM_UNAVAILABLE, on the caller's thread, without opening Play's screen.
        ProductDetails product = mProducts.get(sku);
        if (product == null) {
            listener.onIabPurchaseFinished(new IabResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                    "Unknown product " + sku), null, null, null);
            return;
        }
        // Set before the launch so that onPurchasesUpdated can find the listener when Play
        // answers.
        mPurchaseListener = listener;
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build()))
                .setObfuscatedAccountId(developerPayload)
                .build();
        // This call returns as soon as the flow starts; the purchase outcome arrives later through
        // onPurchasesUpdated.
        BillingResult r = mClient.launchBillingFlow(act, params);
        if (r.getResponseCode() != OK) {
            // The flow never opened, so the listener is cleared and told directly, and no later
            // update is sent to it.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(result(r), null, null, null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult r, List<com.android.billingclient.api.Purchase> purchases) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Taking the listener and clearing the field gives each flow at most one answer. Updates
        // that arrive while no flow waits are dropped.
        mPurchaseListener = null;
        if (listener == null) {
            return;
        }
        int code = r.getResponseCode();
        // Only the first purchase is looked at. An OK answer whose purchase is pending becomes
        // ERROR, so the caller treats it as not paid.
        if (code == OK && purchases != null && !purchases.isEmpty() && purchases.get(0).getPurchaseState() != PAID) {
            listener.onIabPurchaseFinished(new IabResult(BillingClient.BillingResponseCode.ERROR,
                    "Purchase not paid: it is pending"), null, null, null);
        } else if (code == OK && purchases != null && !purchases.isEmpty()) {
            Purchase p = new Purchase(purchases.get(0));
            // The listener gets the wrapped purchase together with Play's original JSON and
            // signature for it.
            listener.onIabPurchaseFinished(new IabResult(OK, "Success"), p, p.getOriginalJson(), p.getSignature());
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Play's own cancel code is mapped to this helper's -1005, so callers test for
            // USER_CANCELED from this class.
            listener.onIabPurchaseFinished(new IabResult(USER_CANCELED, "User canceled."), null, null, null);
        } else {
            // Any other code passes through unchanged. An OK with a null or empty purchase list
            // becomes ERROR; for example, code OK with no purchases reports ERROR "Purchase
            // failed: ..." rather than success.
            listener.onIabPurchaseFinished(new IabResult(code == OK ? BillingClient.BillingResponseCode.ERROR : code,
                    "Purchase failed: " + r.getDebugMessage()), null, null, null);
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Consumes by purchase token. The listener receives the same Purchase object together with
        // Play's result, whether or not the consume succeeded.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build();
        mClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult r, String purchaseToken) {
                listener.onConsumeFinished(purchase, result(r));
            }
        });
    }

    /** Play Billing answers a purchase through onPurchasesUpdated: no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, so PmtActivity handles every activity result itself.
        return false;
    }

    /** No call of this helper waits for another to end, so there is no busy flag to clear. */
    public void flagEndAsync() {
    }

    public void dispose() {
        if (mClient != null) {
            mClient.endConnection();
        }
        // After this call, methods that use mClient need startSetup again before they can work.
        mClient = null;
    }

    /**
     * Lists in-app products only; subscriptions are not queried.
     */
    private List<com.android.billingclient.api.Purchase> queryPurchases(BillingClient client) throws IabException {
        final Answer<List<com.android.billingclient.api.Purchase>> answer = new Answer<List<com.android.billingclient.api.Purchase>>();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult r, List<com.android.billingclient.api.Purchase> purchases) {
                        answer.set(r, purchases);
                    }
                });
        return answer.await();
    }

    /**
     * All ids go into one query, all with the same itemType.
     */
    private List<SkuDetails> queryDetails(BillingClient client, List<String> skus, String itemType) throws IabException {
        List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(itemType).build());
        }
        final Answer<List<ProductDetails>> answer = new Answer<List<ProductDetails>>();
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult r, List<ProductDetails> details) {
                        answer.set(r, details);
                    }
                });
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        try {
            // Ids that Play does not know are simply missing from the answer, so the returned list
            // can be shorter than skus.
            for (ProductDetails d : answer.await()) {
                // Newer details replace earlier ones for the same id.
                mProducts.put(d.getProductId(), d);
                ProductDetails.OneTimePurchaseOfferDetails offer = d.getOneTimePurchaseOfferDetails();
                // Copies the offer into a SkuDetails JSON. price_amount_micros is the price times
                // one million, so a price of 1.99 is stored as 1990000.
                found.add(new SkuDetails(itemType, new JSONObject().put("productId", d.getProductId())
                        .put("type", d.getProductType()).put("title", d.getTitle())
                        .put("price", offer.getFormattedPrice()).put("price_currency_code", offer.getPriceCurrencyCode())
                        .put("price_amount_micros", offer.getPriceAmountMicros()).toString()));
            }
        } catch (JSONException e) {
            // Reported as an IabException so that callers deal with a single failure type.
            throw new IabException(BillingClient.BillingResponseCode.ERROR, "Bad product details", e);
        }
        return found;
    }

    private static IabResult result(BillingResult r) {
        // Carries Play's code and debug message over unchanged.
        return new IabResult(r.getResponseCode(), r.getDebugMessage());
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    /** One answer of Play Billing, waited for off the main thread (where Play answers). */
    private static class Answer<T> {
        /**
         * A count of one, because each Answer receives exactly one reply.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private BillingResult result;
        private T value;

        void set(BillingResult r, T v) {
            result = r;
            value = v;
            // Counting down after both fields are written makes them visible to the thread waiting
            // in await.
            done.countDown();
        }

        T await() throws IabException {
            // A wait on the main thread would block the thread that Play answers on, so it would
            // only end at the timeout. It fails at once instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Play answers on the main thread: do not wait for it there");
            }
            try {
                if (!done.await(WAIT_SECONDS, TimeUnit.SECONDS)) {
                    // No reply within 30 seconds is reported as SERVICE_UNAVAILABLE.
                    throw new IabException(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "Play did not answer");
                }
            } catch (InterruptedException e) {
                // An interrupted wait is reported as ERROR, with the InterruptedException as its
                // cause.
                throw new IabException(BillingClient.BillingResponseCode.ERROR, "Interrupted", e);
            }
            if (result.getResponseCode() != OK) {
                // A non-OK reply is thrown with Play's code and message, which queryInventoryAsync
                // then passes to its listener as the IabResult.
                throw new IabException(result.getResponseCode(), result.getDebugMessage());
            }
            return value;
        }
    }
}
