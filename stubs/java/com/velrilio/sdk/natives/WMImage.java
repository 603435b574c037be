/*
 * Stand-in for the ad mediation SDK (com.velrilio.sdk, not served here) that the com.velrilio adapters
 * plug into: an image of a native ad (a type only here).
 */
package com.velrilio.sdk.natives;

public interface WMImage {
}
