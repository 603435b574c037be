package com.misarel.happyfish.sdk;

/**
 * A channel SDK controller, as an IAppActivityManager hands it out.
 */
public interface ISDKMethod {
}
