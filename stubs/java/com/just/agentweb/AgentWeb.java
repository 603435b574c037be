/*
 * Stand-in for the AgentWeb library (com.just.agentweb), which no registry here serves; written
 * from the portal screen's calls. The builder chain puts the web layout's WebView (or a plain one)
 * into the given parent, passes the WebViewClient and WebChromeClient on, and shows the error page
 * layout over the page when the main page fails. Back walks the web history. The indicator, the
 * security type, the other-app and unknown-URL handling and the camera flag are taken and not
 * acted on.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AgentWeb {
    public enum SecurityType { STRICT_CHECK }

    private final FrameLayout mFrame;
    private final WebView mWebView;
    private final int mErrorLayout;
    private View mErrorView;

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    private AgentWeb(AgentBuilder b) {
        IWebLayout layout = b.webLayout;
        mWebView = layout != null ? layout.getWebView() : new WebView(b.activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        WebViewClient client = b.webViewClient != null ? b.webViewClient : new WebViewClient();
        client.mAgentWeb = this;
        mWebView.setWebViewClient(client);
        if (b.webChromeClient != null) {
            mWebView.setWebChromeClient(b.webChromeClient);
        }
        mErrorLayout = b.errorLayout;
        mFrame = new FrameLayout(b.activity);
        mFrame.addView(layout != null ? layout.getLayout() : mWebView);
        b.parent.addView(mFrame, b.layoutParams);
    }

    /** The main page failed to load: the error page covers it until the next load. */
    void showErrorPage() {
        if (mErrorLayout == 0 || mErrorView != null) {
            return;
        }
        mErrorView = LayoutInflater.from(mFrame.getContext()).inflate(mErrorLayout, mFrame, false);
        mFrame.addView(mErrorView);
    }

    private void hideErrorPage() {
        if (mErrorView != null) {
            mFrame.removeView(mErrorView);
            mErrorView = null;
        }
    }

    /** Goes one page back in the web history; false when there is none. */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void destroy() {
        mWebView.stopLoading();
        if (mFrame.getParent() != null) {
            ((ViewGroup) mFrame.getParent()).removeView(mFrame);
        }
        mWebView.destroy();
    }

    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    public UrlLoader getUrlLoader() {
        return new UrlLoader();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public class WebCreator {
        public WebView getWebView() {
            return mWebView;
        }
    }

    public class UrlLoader {
        public void loadUrl(String url) {
            hideErrorPage();
            mWebView.loadUrl(url);
        }

        public void postUrl(String url, byte[] params) {
            hideErrorPage();
            mWebView.postUrl(url, params);
        }

        public void stopLoading() {
            mWebView.stopLoading();
        }
    }

    public class WebLifeCycle {
        public void onPause() {
            mWebView.onPause();
        }

        public void onResume() {
            mWebView.onResume();
        }

        public void onDestroy() {
            destroy();
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private WebChromeClient webChromeClient;
        private WebViewClient webViewClient;
        private IWebLayout webLayout;
        private int errorLayout;
        private AgentWeb agentWeb;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            this.parent = parent;
            this.layoutParams = lp;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            this.webChromeClient = client;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        /** clickViewId -1: no view of the error page reloads. */
        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            this.errorLayout = layoutRes;
            return this;
        }

        public AgentBuilder setSupportCamera(boolean support) {
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            return this;
        }

        public AgentBuilder setWebLayout(IWebLayout layout) {
            this.webLayout = layout;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            return this;
        }

        public AgentBuilder createAgentWeb() {
            agentWeb = new AgentWeb(this);
            return this;
        }

        public AgentBuilder ready() {
            return this;
        }

        public AgentWeb get() {
            return agentWeb;
        }
    }
}
