/*
 * Stand-in for the Google Mobile Ads consent SDK (com.google.ads.consent, not served here): one
 * instance that keeps the consent status and the under-age tag the AdMob adapter writes.
 */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    public boolean underAgeOfConsent;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }

    public void setTagForUnderAgeOfConsent(boolean underAge) {
        underAgeOfConsent = underAge;
    }
}
