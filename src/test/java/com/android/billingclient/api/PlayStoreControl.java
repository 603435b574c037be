package com.android.billingclient.api;

/**
 * Test code's hand on the Play Billing stand-in: the only way to make it paid.
 */
public class PlayStoreControl {

    /** From now on a purchase flow ends PURCHASED (true) or PENDING (false). */
    public static void setPaid(boolean paid) {
        BillingClient.sPaid = paid;
    }

    /** A paid purchase that the account made before this run and has not consumed. */
    public static Purchase own(String packageName, String productId) {
        return BillingClient.newPurchase(packageName, productId, "", Purchase.PurchaseState.PURCHASED);
    }

    /** A purchase that the account started before this run and has not paid. */
    public static Purchase pending(String packageName, String productId) {
        return BillingClient.newPurchase(packageName, productId, "", Purchase.PurchaseState.PENDING);
    }
}
