/*
 * Stand-in for JsBridge's CallBackFunction (com.hjhrq1991.library): a handler's answer to the page
 * message it received (see BridgeWebView).
 */
package com.hjhrq1991.library;

public interface CallBackFunction {
    void onCallBack(String data);
}
