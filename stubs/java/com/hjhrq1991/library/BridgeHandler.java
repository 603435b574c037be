/*
 * Stand-in for JsBridge's BridgeHandler (com.hjhrq1991.library): a Java handler that a page
 * message reaches by name (see BridgeWebView).
 */
package com.hjhrq1991.library;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
