/*
 * Stand-in for Google Play Billing's BillingClient, which no registry here serves. It plays the
 * Play Store on the device: products come from the catalogue file beside this package
 * (catalogue.txt), purchases are kept in this process, and every answer arrives on the main
 * looper. It answers unpaid: a purchase flow ends PENDING; only test code (PlayStoreControl in
 * the tests) may switch it to paid, so that a flow ends PURCHASED.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /** Set by test code only: flows then end PURCHASED instead of PENDING. */
    static boolean sPaid = false;
    /** The purchases the account holds and has not consumed, in the order they were made. */
    static final List<Purchase> sOwned = new ArrayList<Purchase>();
    private static Map<String, ProductDetails> sCatalogue;
    private static int sOrders = 0;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final String mPackageName;
    private PurchasesUpdatedListener mListener;
    private boolean mConnected = false;

    private BillingClient(Context context) {
        mPackageName = context.getPackageName();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final BillingClient mClient;

        private Builder(Context context) {
            mClient = new BillingClient(context);
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mClient.mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return mClient;
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        mConnected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.mProducts) {
            ProductDetails details = catalogue().get(product.mProductId);
            if (details != null && details.getProductType().equals(product.mProductType)) {
                found.add(details);
            }
        }
        final BillingResult result = connectedResult();
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, found);
            }
        });
    }

    /**
     * Shows no screen: the purchase of the first product is made at once, PENDING while the
     * stand-in is unpaid, and handed to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = connectedResult();
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return result;
        }
        ProductDetails details = params.mProductDetailsParams.get(0).mProductDetails;
        final Purchase purchase = newPurchase(mPackageName, details.getProductId(), params.mObfuscatedAccountId,
                sPaid ? Purchase.PurchaseState.PURCHASED : Purchase.PurchaseState.PENDING);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<Purchase>();
                purchases.add(purchase);
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result = connectedResult();
        final List<Purchase> purchases = new ArrayList<Purchase>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            synchronized (sOwned) {
                purchases.addAll(sOwned);
            }
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    /** Consumes a PURCHASED purchase the account holds; a pending or unknown token is refused. */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        BillingResult result = connectedResult();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
            synchronized (sOwned) {
                for (Purchase purchase : sOwned) {
                    if (!purchase.getPurchaseToken().equals(params.mPurchaseToken)) {
                        continue;
                    }
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        sOwned.remove(purchase);
                        result = new BillingResult(BillingResponseCode.OK, "");
                    } else {
                        result = new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "the purchase is not paid");
                    }
                    break;
                }
            }
        }
        final BillingResult answer = result;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, params.mPurchaseToken);
            }
        });
    }

    private BillingResult connectedResult() {
        return mConnected ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    /** Makes a purchase of a catalogue product and keeps it as owned. */
    static Purchase newPurchase(String packageName, String productId, String accountId, int state) {
        synchronized (sOwned) {
            sOrders++;
            Purchase purchase = new Purchase(packageName, productId, "GPA.0000-0000-0000-" + (10000 + sOrders),
                    "token-" + sOrders + "-" + productId, accountId, state);
            sOwned.add(purchase);
            return purchase;
        }
    }

    /** The catalogue file, read once: id|title|micros|currency|formatted price a line. */
    static synchronized Map<String, ProductDetails> catalogue() {
        if (sCatalogue == null) {
            sCatalogue = new LinkedHashMap<String, ProductDetails>();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        BillingClient.class.getResourceAsStream("/com/android/billingclient/catalogue.txt"),
                        StandardCharsets.UTF_8));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        String[] f = line.split("\\|");
                        if (line.startsWith("#") || f.length < 5) {
                            continue;
                        }
                        sCatalogue.put(f[0], new ProductDetails(f[0], f[1], Long.parseLong(f[2]), f[3], f[4]));
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new IllegalStateException("billing catalogue", e);
            }
        }
        return sCatalogue;
    }
}
