/*
 * Stand-in for the Google Mobile Ads consent SDK (com.google.ads.consent, not served here): the
 * consent states the AdMob adapter writes.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
