/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): the status
 * MobileAds hands to its listener; the adapter does not look into it.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
