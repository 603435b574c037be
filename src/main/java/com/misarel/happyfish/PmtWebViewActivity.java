/*
 * Hosts a payment page in a WebView and carries out the page's requests that arrive as
 * "paycallback" URLs. Every navigation goes through loadurl on a fresh background thread, which
 * shows a spinner and either loads the URL on the UI thread or handles a callback. An order
 * callback stores the order number and session key. Decode and encode callbacks run the shared app
 * secret key over a string and hand the result to a named page function. A cancel callback, or the
 * user confirming the back-key prompt, closes the page and passes the decrypted order state, or an
 * empty string, to native code.
 */
package com.misarel.happyfish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misarel.happyfish.update.UpdateUtils;
import com.misarel.happyfish.utils.LogUtils;
import com.misarel.happyfish.utils.SecretUtils;
import com.misarel.happyfish.utils.URLParserUtils;
import com.misarel.poseidon.FormUtils;
import com.misarel.poseidon.HttpUtils;
import com.misarel.poseidon.MetaInfo;
import com.misarel.poseidon.NameValuePair;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PmtWebViewActivity extends Activity {

    private static final String TAG = PmtWebViewActivity.class.getCanonicalName();

    /**
     * Static pointer to the most recently created instance, used by onCloseWebView; onDestroy
     * clears it only while it still points to the instance being destroyed.
     */
    public static Activity mActivity = null;
    /**
     * Shared by every instance and set through setAppSecretKey; doPost, closeAfterPay and the
     * encode/decode callbacks all use it, so it must be set before any of them runs.
     */
    static String m_app_secretKey;
    static String m_order_info_url;
    Context ctx;
    WebView wv;

    /**
     * Filled by the "order" callback and read by closeAfterPay; both reads and writes happen on
     * loadurl's worker threads rather than the UI thread.
     */
    String m_order_number;
    String m_sessionKey;

    /**
     * Replaced on every loadurl call, because a cancelled java.util.Timer cannot schedule new
     * tasks.
     */
    Timer m_waitingtimer;

    /**
     * Built on the thread that creates the activity, which is the main thread, so pd is always
     * touched on the UI thread even when a worker thread sends the message. Message 0 shows the
     * spinner and 1 hides it; any other value is ignored.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            try
            {
                if (Thread.currentThread().isInterrupted()){
                } else {

                    switch (msg.what){
                        case 0:
                            pd.show();
                            break;
                        case 1:
                            pd.hide();
                            break;
                    }
                }
            }
            catch (Exception e)
            {
                LogUtils.e("payment view", e);
            }
            super.handleMessage(msg);};
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_waitingtimer = new Timer();
        ctx = this;
        mActivity = this;
        setContentView(R.layout.my_webview_activity);
        init();
        // The launching intent must carry a data URI, as showWebViewActivity sets; init runs first
        // because loadurl needs wv, pd and the handler.
        String url = getIntent().getData().toString();
        loadurl(wv,url);
    }

    public static void showWebViewActivity(String url){
        Intent intent = new Intent();
        // If the main activity is not available, no page is opened and the caller gets no signal.
        MainActivity appActivity = ApplicationActivity.mActivity;
        if (appActivity == null)
            return;
        intent.setData(Uri.parse(url));
        intent.setClass(appActivity, PmtWebViewActivity.class);
        startActivitySafely(appActivity, intent);
    }

    public static void setAppSecretKey(String key){
        m_app_secretKey = key;
    }
    public static void setOrderInfoUrl(String url){
        m_order_info_url = url;
    }

    /**
     * Finishes whichever instance was created last, even when called from a class that holds no
     * reference to it.
     */
    public static void onCloseWebView(){
        if(mActivity != null){
            mActivity.finish();
        }
    }

    public void init()
    {
        wv = this.findViewById(R.id.webView_wv);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setSupportMultipleWindows(true);
        m_sessionKey ="";
        m_order_number = "";

        // Only high, medium and low densities get an explicit default zoom; any other density
        // keeps the WebView's own default.
        int dpi = UpdateUtils.getDensityDpi(this);
        if (dpi == DisplayMetrics.DENSITY_HIGH)
        {
            wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        else if (dpi == DisplayMetrics.DENSITY_MEDIUM)
        {
            wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        else if (dpi == DisplayMetrics.DENSITY_LOW)
        {
            wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.log("MyWebViewActivity.wv.shouldOverrideUrlLoading begin");
                LogUtils.log("MyWebViewActivity.shouldOverrideUrlLoading " + url);
                loadurl(view, url);
                LogUtils.log("MyWebViewActivity.wv.shouldOverrideUrlLoading end");
                return true;
            }


            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops any page with a certificate error from loading; the spinner is
                // then hidden only by the 10-second timer.
                handler.cancel();
            }
        });
        // show javascript console
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the spinner once a real page finishes. Paycallback URLs never load, so
                // they rely on TimerTestTask to hide it.
                if(newProgress==100){
                    handler.sendEmptyMessage(1);
                }

                super.onProgressChanged(view, newProgress);
            }

            // Replaces the page's alert with a native dialog that uses the message as its title.
            // Returning true tells the WebView the alert is handled, and result.confirm() releases
            // the page's script when the button is pressed.
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
            {
                LogUtils.log("onJsAlert() - url = "+url + ":     message =  "+ message);
                new AlertDialog.Builder(ctx).setTitle(message).setPositiveButton("确定", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).show();
                return true;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                LogUtils.log("invoked: onConsoleMessage() - " + sourceID + ":" + lineNumber + " - " + message);

                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });


        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getApplicationContext().getResources().getString(R.string.data_loading));

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so it never steps back through WebView history; it only
        // opens the exit prompt.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            ConfirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void ConfirmExit()
    {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getApplicationContext().getResources().getString(R.string.pay_back_title));
        ad.setMessage(getApplicationContext().getResources().getString(R.string.pay_back_msg));
        ad.setPositiveButton(getApplicationContext().getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int i)
            {
                // On "yes", loading stops and the spinner is dismissed before native code receives
                // an empty response, which marks an exit without order data. The activity then
                // finishes.
                wv.stopLoading();
                wv.clearHistory();
                wv.clearView();
                pd.dismiss();
                windowCloseWithResponseData("");
                PmtWebViewActivity.this.finish();
            }
        });
        // "No" does nothing, so the dialog simply closes and the page stays open.
        ad.setNegativeButton(getApplicationContext().getResources().getString(R.string.button_no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int i)
            {
            }
        });
        ad.show();
    }

    /**
     * Removes every whitespace character, and returns an empty string for null. For example, "ab
     * c\n" becomes "abc". The "\\s*" branch also matches empty positions, but replacing those with
     * "" changes nothing.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str!=null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    private static OkHttpClient okHttpClient;
    
    /**
     * Created lazily on the first request and then shared by every instance through the static
     * field.
     */
    public static OkHttpClient getHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = HttpUtils.getHttpClient(-1, -1, true);
        }
        return okHttpClient;
    }
    
    /**
     * 创建HTTP请求
     */
    private Request createRequest(String url, String formData) {
        // The body is the string exactly as given; in doPost it is the encrypted base64 text, not
        // readable form fields.
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, formData);
        
        return new Request.Builder()
                .url(url)
                .post(body)
                .header("User-Agent", "happyfish/" + MetaInfo.getApkVersionCode())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
    }
    
    /**
     * 执行HTTP请求
     */
    private String executeRequest(Request request) throws IOException {
        // Try-with-resources closes the response on every path. Only 2xx codes return the body, or
        // the literal "Empty response" when there is none; other codes and network failures raise
        // IOException.
        try (Response response = getHttpClient().newCall(request).execute()) {
            int responseCode = response.code();
            LogUtils.log("HTTP status: " + responseCode);
            
            if (response.isSuccessful()) {
                return response.body() != null ? response.body().string() : "Empty response";
            } else {
                throw new IOException("HTTP error: " + responseCode + " - " + response.message());
            }
        }
    }
    
    /**
     * Blocks until the server answers, so it must run off the UI thread; closeAfterPay calls it
     * from loadurl's worker thread. The form data is encrypted with the app secret key before
     * sending, and the reply is returned undecrypted.
     */
    public String doPost(String url, List<NameValuePair> params) {
        LogUtils.log("doPost begin");
        LogUtils.log("doPost url"+url);
        String result = "doPostError";
        
        try {
            String formData = FormUtils.buildFormData(params);
            LogUtils.log("Form data: " + formData);
            String encodeStr = SecretUtils.encryptb64(m_app_secretKey, formData.getBytes());
            LogUtils.log("encodeStr = " + encodeStr);
            Request request = createRequest(url, encodeStr);
            result = executeRequest(request);
            
        } catch (IOException e) {
            LogUtils.e("Error in doPost", e);
            result = ""; // no answer: not text to decrypt as the order's state
        } finally {
            LogUtils.log("Result: " + result);
            LogUtils.log("doPost end");
        }
        return result;
    }

    public String submitDataByDoPost(Map<String, String> value_map, String url) throws Exception {
        String result = "";
        List<NameValuePair> params = FormUtils.createParams(value_map);
        result = doPost(url, params);
        return result;
    }
    /**
     * Runs on loadurl's worker thread. Without a stored session key, meaning no "order" callback
     * has set one, it falls back to the user exit prompt on the UI thread.
     */
    public void closeAfterPay(){
        LogUtils.log("closeAfterPay begin");
        if(m_sessionKey == null || m_sessionKey.isEmpty()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConfirmExit();
                }
            });
            return;
        }
        LogUtils.log("closeAfterPay 1");
        LogUtils.log("closeAfterPay m_sessionKey "+m_sessionKey);
        LogUtils.log("closeAfterPay m_order_number "+m_order_number);

        try {
            LogUtils.log("closeAfterPay 2");
            // Overwrites the stored fields with their URL-encoded form before they are put into
            // the request map.
            m_sessionKey = URLEncoder.encode(m_sessionKey, "UTF-8");
            m_order_number = URLEncoder.encode(m_order_number, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e("UnsupportedEncodingException", e);
            e.printStackTrace();
        }
        LogUtils.log("closeAfterPay 3");
        double myrandom = Math.random();
		// Math.random() is in [0, 1), so the value ranges from 0 to 999,999,999; for example,
		// 0.1234567891 gives 123456789.
		int rand_x = (int)(myrandom * 1000000000);
		String rand_x_str =String.format("%d", rand_x);
		
		LogUtils.log("closeAfterPay rand_x = " + rand_x_str);

        Map<String, String> value_map = new HashMap<String, String>();
        value_map.put("session_key", m_sessionKey);
        value_map.put("order_id", m_order_number);
        value_map.put("random", rand_x_str);
        String responseData = "";
        try {
            responseData = submitDataByDoPost(value_map, m_order_info_url);
            LogUtils.log("closeAfterPay responsedata " + responseData);
            // The reply is decrypted with the same key used to encrypt the request. Finishing
            // happens on the UI thread, so native code gets the order state before the activity
            // closes.
            final String responStr = SecretUtils.decryptb64(m_app_secretKey, responseData.getBytes());
            LogUtils.log("closeAfterPay responStr" + responStr);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    windowCloseWithResponseData(responStr);
                    finish();
                }
            });
        } catch (Exception e) {
            LogUtils.e("", e);
            e.printStackTrace();
        }
        LogUtils.log("closeAfterPay end");
    }

    public void loadurl(WebView view, String url) {
    	// Each call starts its own thread. That keeps closeAfterPay's blocking HTTP request off
    	// the UI thread, and WebView calls are posted back through loadOnUiThread.
    	new Thread() {
    		@Override
    		public void run() {
                LogUtils.log("PmtWebViewActivity.loadurl "+url);
    	        handler.sendEmptyMessage(0);
                // Restarts the 10-second fallback so the spinner is hidden even when no page load
                // reaches 100% progress.
                m_waitingtimer.cancel();
                LogUtils.log("loadurl 2");
                m_waitingtimer = new Timer();
                LogUtils.log("loadurl 3");
                m_waitingtimer.schedule(new TimerTestTask(), 10000);
                LogUtils.log("loadurl 4");
                // URLs with this prefix are never loaded. Their path chooses an action and their
                // query parameters supply its inputs.
                if (url.startsWith("paycallback")){
                    LogUtils.log("not loadurl because paycallback");
                    String path=URLParserUtils.UrlPage(url);

                    if(path==null){
                        return;
                    }

                    LogUtils.log("path"+path);

                    Map<String,String> params=URLParserUtils.URLRequest(url);
                    LogUtils.log("params"+params);

                    // The path is checked in order for cancel, order, decode and encode, so a path
                    // containing more than one of these words takes the first match. A path
                    // containing none of them does nothing.
                    if(path.contains("cancel")){
                        closeAfterPay();
                        return;
                    }
                    else if(path.contains("order")){
                        m_order_number = "";
                        m_sessionKey = "";
                        m_order_number = params.get("order_number");
                        m_sessionKey = params.get("session_key");
                        LogUtils.log("loadurl m_sessionKey "+m_sessionKey);
                        LogUtils.log("loadurl m_order_number "+m_order_number);
                        LogUtils.log("javascript:window.HE_PAY_CONTROLLER.goNext()");
                        // Once the order details are stored, the page's own controller is told to
                        // continue.
                        loadOnUiThread(view, "javascript:window.HE_PAY_CONTROLLER.goNext()");
                    }else if(path.contains("decode")){
                        LogUtils.log("decode");
                        String urlText = params.get("string");
                        String callbackName = params.get("callback");
                        // The callback name is spliced into script text, so only plain dotted
                        // function names are accepted; anything else ends the callback silently.
                        if (!isJsName(callbackName)) {
                            return;
                        }
                        String text = "";
                        try {
                            text = URLDecoder.decode(urlText, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            LogUtils.e("", e);
                            e.printStackTrace();
                        }
                        LogUtils.log("mystr2 "+text);
                        String decrypted = SecretUtils.decryptb64(m_app_secretKey, text.getBytes());
                        // Whitespace such as a line break would end the single-quoted JavaScript
                        // string, so it is stripped before the value is wrapped in the call.
                        decrypted = replaceBlank(decrypted);
                        String script = "javascript:"+callbackName+"('"+ decrypted +"')";
                        LogUtils.log("call_str " + script);
                        loadOnUiThread(view, script);
                    }else if(path.contains("encode")){
                        LogUtils.log("encode");
                        String urlText= params.get("string");
                        String callbackName=params.get("callback");
                        if (!isJsName(callbackName)) {
                            return;
                        }
                        String text = "";
                        try {
                            text = URLDecoder.decode(urlText, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            LogUtils.e("", e);
                            e.printStackTrace();
                        }
                        LogUtils.log("mystr2 "+text);
                        // Mirrors the decode branch, but encrypts the URL-decoded text and returns
                        // the encrypted base64 string to the page.
                        String encrypted = SecretUtils.encryptb64(m_app_secretKey,text.getBytes());
                        encrypted = replaceBlank(encrypted);
                        String script = "javascript:"+callbackName+"('"+ encrypted +"')";
                        LogUtils.log("call_str " + script);
                        loadOnUiThread(view, script);
                    }
                    return;
                }
    	        loadOnUiThread(view, url);
    		}
    	}.start();
    }

    /** Whether name is a plain (dotted) JavaScript function name, the one form put into the page's script. */
    private static boolean isJsName(String name) {
        // For example, "app.onDone" and "$cb" pass, while "a('x')" and "1cb" are rejected.
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    /** A WebView is called on the UI thread alone; loadurl's thread posts its loads there. */
    private void loadOnUiThread(final WebView view, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        });
    }

    /**
     * Fires 10 seconds after the latest loadurl call; it hides the spinner and cancels its own
     * timer thread.
     */
    class TimerTestTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
            m_waitingtimer.cancel();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    /**
     * A null intent is ignored rather than thrown; the log line is written before that check.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private native static void willNativeLoadUrl(String url);
    /**
     * Implemented in native code. It receives the decrypted order response from closeAfterPay, or
     * an empty string when the user confirms leaving.
     */
    private native static void windowCloseWithResponseData(String responseData);

    /**
     * Created at the end of init and used only on the UI thread, through the handler and
     * ConfirmExit.
     */
    ProgressDialog pd;
}
