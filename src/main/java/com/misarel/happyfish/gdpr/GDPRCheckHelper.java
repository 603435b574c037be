/*
 * Shows the privacy-agreement web page in a HeWebDialog and relays the page's choices back to
 * native code. showCheckDialog builds the dialog on the UI thread and registers JavaScript bridge
 * handlers whose names the page calls: opening links, exiting, closing, and finishing one or all
 * agreement steps. The finish callbacks reach native code by reflectively calling
 * queueEventOnGLThread on the stored Activity, so native methods run on that thread. setActivity
 * must be called before any other method, because every path reads m_activity. Open dialogs are
 * tracked in mWebDialogs so that isDialogShowing and onActivityResult can see them.
 */
package com.misarel.happyfish.gdpr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.misarel.happyfish.views.AgreementDialogHelper;
import com.misarel.happyfish.web.HeWebDialog;
import com.hjhrq1991.library.BridgeHandler;
import com.hjhrq1991.library.CallBackFunction;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class GDPRCheckHelper {
    private static Activity m_activity;
    private static String TAG = "GDPRCheckHelper";
    /**
     * Holds every dialog from showCheckDialog that has not yet been dismissed; added after the
     * handlers are registered, removed by the dismiss listener.
     */
    private static ArrayList<HeWebDialog> mWebDialogs = new ArrayList<HeWebDialog>();

    public static void setActivity(Activity activity) {
        m_activity = activity;
    }

    /**
     * Null or empty urls are ignored; otherwise the url is handed to the system as an ACTION_VIEW
     * intent.
     */
    public static void openUrl(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		GDPRCheckHelper.startActivitySafely(m_activity, intent);
    }

    public static void showCheckDialog(final String url) {
        // Runs on the calling thread before the dialog exists; only the dialog creation below is
        // posted to the UI thread.
        AgreementDialogHelper.onShowAgreement(url);
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String checkUrl = null;
                // On API 31 and above the flag is appended with "&", so the url must already carry
                // a query string: a url ending "?lang=en" becomes "?lang=en&and15=true".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    checkUrl = url + "&and15=true";
                } else {
                    checkUrl = url;
                }
                final HeWebDialog webDialog = new HeWebDialog(m_activity, checkUrl);
                // With the back key disabled, the page's bridge calls are the only way out of the
                // dialog.
                webDialog.keybackEnable = false;
                webDialog.setUseDesignResolution(true);
                webDialog.show();
                webDialog.setTopKeysVisible(false);

                webDialog.mWebView.registerHandler("onOpenUrl", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        Log.i(TAG, "onOpenUrl 回传结果：" + data);
                        openUrl(data);
                    }
                });

                webDialog.mWebView.registerHandler("onOpenSpecialLink", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        Log.i(TAG, "onOpenSpecialLink 回传结果：" + data);
                        nativeOnOpenSpecialLink(data);
                    }
                });
                webDialog.mWebView.registerHandler("onExitGame", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        Log.i(TAG, "onExitGame 回传结果：" + data);
                        // Ends the whole process with status 0, not just the dialog.
                        System.exit(0);
                    }
                });
                
                webDialog.mWebView.registerHandler("onCloseWebView", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        Log.i(TAG, "onCloseWebView 回传结果：" + data);
                        webDialog.dismiss();
                    }
                });
                
                
                webDialog.mWebView.registerHandler("onFinishAgrmeentOne", new BridgeHandler() {//注册handler
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        Log.i(TAG, "onFinishAgrmeentOne 回传结果：" + data);
                        onFinishAgrmeentOne();
                    }
                });

                webDialog.mWebView.registerHandler("onFinishAgrmeentAll", new BridgeHandler() {//注册handler
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        Log.i(TAG, "onFinishAgrmeentAll 回传结果：" + data);
                        // The page must send a plain integer; anything else makes parseInt throw
                        // NumberFormatException inside the handler and no native callback runs.
                        onFinishAgrmeentAll(Integer.parseInt(data));
                    }
                });

                mWebDialogs.add(webDialog);
                // The dismiss listener receives the dialog itself, so remove(dialog) matches the
                // entry added just above.
                webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mWebDialogs.remove(dialog);
                    }
                });
            }
        });
    }

    public static void onFinishAgrmeentOne(){
        Log.d(TAG, "onFinishAgrmeentOne");
		if (m_activity == null){
			return;
		}
        try{
            // 需要检测m_activity中是否有 queueEventOnGLThread 方法
            Method method = m_activity.getClass().getMethod("queueEventOnGLThread", Runnable.class);
            method.invoke(m_activity,new Runnable() {
                @Override
                public void run() {
                    nativeOnFinishAgrmeentOne();
                }
            });
            
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    public static void onFinishAgrmeentAll(final int choice){
        Log.d(TAG, "onFinishAgrmeentAll,choice="+choice);
        // Called before the null check, so this runs even when no Activity is set.
        AgreementDialogHelper.onAgree();
		if (m_activity == null) {
			return;
		}
        try{
            // 需要检测m_activity中是否有 queueEventOnGLThread 方法
            Method method = m_activity.getClass().getMethod("queueEventOnGLThread", Runnable.class);
            method.invoke(m_activity,new Runnable() {
                @Override
                public void run() {
                    nativeOnFinishAgrmeentTwo(choice);
                }
            });
            
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * True while a dialog opened by showCheckDialog is up.
     */
    public static boolean isDialogShowing() {
        return !mWebDialogs.isEmpty();
    }

    static public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to each open dialog, so a page inside one of them can receive it.
        for (HeWebDialog webDialog : mWebDialogs) {
            webDialog.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Implemented in the app's native library; these are only called from Runnables queued on the
     * Activity's GL thread.
     */
    private static native void nativeOnFinishAgrmeentOne();

	private static native void nativeOnFinishAgrmeentTwo(final int choice);
    
    private static native void nativeOnOpenSpecialLink(final String link);

	public static void startActivitySafely(Activity callActivity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		// A null intent is dropped; callActivity must not be null, since it is dereferenced
		// without a check.
		if (intent == null)
			return;
		callActivity.startActivity(intent);
	}
}
