/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: the user's GDPR consent.
 */
package com.velrilio.sdk;

public enum WindMillConsentStatus {
    UNKNOWN, ACCEPT, DENIED
}
