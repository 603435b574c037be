/*
 * A dialog that hosts a BridgeWebView, loads the start URL when shown, and lets web pages pick
 * files and show alerts through the owning Activity. onCreate inflates the layout and init
 * configures the WebView. show runs super.show first, which creates the dialog, so mWebView exists
 * before the URL is loaded. File chooser requests go out through startActivityForResult on
 * mActivity, and the chosen file only reaches the page if that Activity forwards its results to
 * onActivityResult here. The back key walks the WebView history before closing the dialog, unless
 * keybackEnable is false.
 */
package com.misarel.happyfish.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.misarel.happyfish.update.UpdateUtils;
import com.hjhrq1991.library.BridgeWebView;
import com.sdk.sdk_gdpr.R;

public class HeWebDialog extends Dialog {
    private static final String TAG = "HeWebDialog";
    public BridgeWebView mWebView;
    public String m_StartURL;
    /**
     * When false, the back key is consumed and does nothing.
     */
    public boolean keybackEnable = true;
    /**
     * Must be set through setUseDesignResolution before show to take effect.
     */
    private boolean useDesignResolution = false;
    /**
     * Request codes that tell onActivityResult which pending callback a result belongs to: the
     * single-Uri callback or the Uri array callback.
     */
    public final static int FILECHOOSER_RESULTCODE = 5173;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;
    /**
     * Each callback is kept only until its result arrives and is then cleared, so a page gets one
     * answer per request.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage5;
    private Activity mActivity;

    public HeWebDialog(Activity activity, String startUrl) {
        super(activity, R.style.Theme_Dialog_He_Web);
        mActivity = activity;
        m_StartURL = startUrl;
        // Taps outside the window do not dismiss it.
        this.setCanceledOnTouchOutside(false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void show() {
        // super.show triggers onCreate on the first show, which assigns the mWebView used below.
        super.show();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int designWidth = UpdateUtils.getDisplayWidth(mActivity);
        int designHeight = UpdateUtils.getDisplayHeight(mActivity);
        // 设定窗口大小
        android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
        if (useDesignResolution) {
            // Both sides are scaled to 90%, e.g. 1080 by 1920 gives 972 by 1728.
            params.width = (int) (designWidth * 0.9f);
            params.height = (int) (designHeight * 0.9f);
        } else {
            // Only the width changes here; the height keeps whatever the window attributes already
            // hold.
            params.width = (int) (display.getWidth() * 0.9f);
        }

        this.getWindow().setAttributes(params);
        mWebView.loadUrl(m_StartURL);
        Log.d(TAG, TAG + " " + m_StartURL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        View dialogView = mInflater.inflate(R.layout.he_web_dialog, null);
        this.setContentView(dialogView);

        init();

        final ImageButton btnClose = findViewById(R.id.he_btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @SuppressLint("NewApi")
    private void allowUniversalAccess(WebSettings webSettings) {
        // Lets pages loaded from file URLs read content from any origin; the lint suppression
        // covers the API level check.
        webSettings.setAllowUniversalAccessFromFileURLs(true);
    }

    public void init() {
        mWebView = this.findViewById(R.id.webViewFaq);

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        allowUniversalAccess(webSettings);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "*/*");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                    String capture) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(acceptType);
                mActivity.startActivityForResult(
                        Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                    ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Double check that we don't have any existing callbacks
                if (mUploadMessage5 != null) {
                    // A still-pending callback is answered with null first, so the earlier request
                    // does not wait forever.
                    mUploadMessage5.onReceiveValue(null);
                    mUploadMessage5 = null;
                }
                mUploadMessage5 = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    mActivity.startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
                } catch (ActivityNotFoundException e) {
                    // With no app to handle the intent, the callback is dropped, and false tells
                    // the WebView that no chooser opened.
                    mUploadMessage5 = null;
                    return false;
                }
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(mActivity)
                        .setMessage(message)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })

                        .show();
                // The alert is confirmed right away, so page script continues without waiting for
                // the ok button.
                result.confirm();
                return true;
            }

        });

    }

    public void setTopKeysVisible(boolean visible) {
        int nVisible = visible ? View.VISIBLE : View.INVISIBLE;
        // INVISIBLE keeps the buttons' layout space; both views exist only after onCreate has set
        // the content.
        this.findViewById(R.id.he_btnClose).setVisibility(nVisible);
        this.findViewById(R.id.he_btnBack).setVisibility(nVisible);
    }

    public void setUseDesignResolution(boolean useDesignResolution) {
        this.useDesignResolution = useDesignResolution;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !keybackEnable) {
            return true;
        }
        // With no history left, the key falls through to the Dialog default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the owning Activity with its results; request codes other than the two chooser
     * codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled pick or a missing intent sends null to the page.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessage5)
                return;
            // parseResult turns the result code and intent into a Uri array, null when nothing was
            // chosen.
            mUploadMessage5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(
                    resultCode, intent));
            mUploadMessage5 = null;
        }
    }

}
