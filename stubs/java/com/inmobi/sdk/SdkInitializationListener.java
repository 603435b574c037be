/*
 * Stand-in for the InMobi SDK (com.inmobi, not served here): told how InMobiSdk.init ended; a null
 * error means it started.
 */
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
