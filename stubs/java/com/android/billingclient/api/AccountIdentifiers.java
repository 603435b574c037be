/*
 * Stand-in for Google Play Billing's AccountIdentifiers, which no registry here serves (see BillingClient).
 */
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String mObfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        mObfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return mObfuscatedAccountId;
    }
}
