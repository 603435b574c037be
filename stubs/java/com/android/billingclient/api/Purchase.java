/*
 * Stand-in for Google Play Billing's Purchase, which no registry here serves (see BillingClient).
 */
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/** A purchase of one product; the stand-in signs nothing, so the signature is empty. */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mProductId;
    private final String mOrderId;
    private final String mPurchaseToken;
    private final int mState;
    private final AccountIdentifiers mAccount;
    private final String mJson;

    Purchase(String packageName, String productId, String orderId, String purchaseToken, String accountId, int state) {
        mProductId = productId;
        mOrderId = orderId;
        mPurchaseToken = purchaseToken;
        mState = state;
        mAccount = new AccountIdentifiers(accountId);
        JSONObject o = new JSONObject();
        try {
            o.put("orderId", orderId).put("packageName", packageName).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", state)
                    .put("purchaseToken", purchaseToken).put("obfuscatedAccountId", accountId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        mJson = o.toString();
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(mProductId);
    }

    public int getPurchaseState() {
        return mState;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return mAccount;
    }

    public String getOriginalJson() {
        return mJson;
    }

    public String getSignature() {
        // Always an empty string in this stub, whereas Play Billing returns the Base64 signature
        // of getOriginalJson, signed with the app's key.
        return "";
    }

    /** Play no longer fills it: always empty. */
    public String getDeveloperPayload() {
        return "";
    }
}
