package com.misarel.gsp.android.payment.channel.googleiab;

/**
 * A purchase as IabHelper hands it on: the developer payload is what the purchase flow was given
 * (the server's order id), which Play Billing keeps as the purchase's obfuscated account id.
 */
public class Purchase {
    private final String mSku;
    private final String mOrderId;
    private final String mToken;
    private final String mDeveloperPayload;
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(com.android.billingclient.api.Purchase p) {
        mSku = p.getProducts().get(0);
        mOrderId = p.getOrderId();
        mToken = p.getPurchaseToken();
        mDeveloperPayload = p.getAccountIdentifiers().getObfuscatedAccountId();
        mOriginalJson = p.getOriginalJson();
        mSignature = p.getSignature();
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase:" + mOriginalJson;
    }
}
