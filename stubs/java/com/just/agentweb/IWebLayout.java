/*
 * Stand-in for AgentWeb's web layout type (com.just.agentweb): the layout AgentWeb puts into its
 * parent and the WebView inside it.
 */
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWebView();
}
