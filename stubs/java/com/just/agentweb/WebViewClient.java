/*
 * Stand-in for AgentWeb's WebViewClient (com.just.agentweb): the platform's client, and a failed
 * main page shows the error page of the AgentWeb it was given to.
 */
package com.just.agentweb;

import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb mAgentWeb;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mAgentWeb != null) {
            mAgentWeb.showErrorPage();
        }
    }
}
