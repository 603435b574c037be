/*
 * Wraps one WebView in a SwipeRefreshLayout for AgentWeb. Both views are built in the constructor
 * and returned as they are by the two getters, and pulling down reloads the page.
 */
package com.misarel.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.just.agentweb.IWebLayout;

/**
 * The portal page's layout for AgentWeb: its WebView inside a pull-to-refresh layout; pulling down
 * reloads the page.
 */
public class SmartRefreshWebLayout implements IWebLayout {
  private final SwipeRefreshLayout mLayout;
  private final WebView mWebView;

  public SmartRefreshWebLayout(Activity activity) {
    mLayout = new SwipeRefreshLayout(activity);
    mWebView = new WebView(activity);
    // MATCH_PARENT in both directions lets the WebView fill the whole refresh layout.
    mLayout.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    mLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        mWebView.reload();
        // Nothing here turns the spinner off when loading ends, so it is cleared as soon as the
        // reload starts.
        mLayout.setRefreshing(false);
      }
    });
  }

  @Override
  public ViewGroup getLayout() {
    return mLayout;
  }

  @Override
  public WebView getWebView() {
    return mWebView;
  }
}
