/*
 * Stand-in for the Baidu location SDK's listener (not served here), written from the app's calls:
 * LocationClient hands it each fix.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
