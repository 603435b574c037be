/*
 * Stand-in for Google Play Billing's ProductDetails, which no registry here serves (see BillingClient).
 */
package com.android.billingclient.api;

/** One in-app product of the stand-in's catalogue. */
public class ProductDetails {
    private final String mProductId;
    private final String mTitle;
    private final OneTimePurchaseOfferDetails mOffer;

    ProductDetails(String productId, String title, long priceMicros, String currency, String formattedPrice) {
        mProductId = productId;
        mTitle = title;
        mOffer = new OneTimePurchaseOfferDetails(priceMicros, currency, formattedPrice);
    }

    public String getProductId() {
        return mProductId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getProductType() {
        return BillingClient.ProductType.INAPP;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOffer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long mPriceMicros;
        private final String mCurrency;
        private final String mFormattedPrice;

        OneTimePurchaseOfferDetails(long priceMicros, String currency, String formattedPrice) {
            mPriceMicros = priceMicros;
            mCurrency = currency;
            mFormattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return mPriceMicros;
        }

        public String getPriceCurrencyCode() {
            return mCurrency;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }
}
