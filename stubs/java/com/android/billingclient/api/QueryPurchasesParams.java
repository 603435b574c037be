/*
 * Stand-in for Google Play Billing's QueryPurchasesParams, which no registry here serves (see BillingClient).
 */
package com.android.billingclient.api;

public class QueryPurchasesParams {
    final String mProductType;

    private QueryPurchasesParams(String productType) {
        mProductType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mProductType;

        public Builder setProductType(String productType) {
            mProductType = productType;
            return this;
        }

        /**
         * Play Billing throws when no product type is set; this stub does not.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(mProductType);
        }
    }
}
