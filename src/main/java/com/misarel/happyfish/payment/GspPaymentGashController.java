/*
 * Starts a GASH-channel purchase through the GSP PaymentAgent and reports its outcome back through
 * IPayManagerProxy. pay stores the product id and passes the game user id read from JniUtils to
 * GspEnvironment. It then calls startGashPay, which opens a transaction on
 * ApplicationActivity.mActivity and registers a callback. Each of the four callback outcomes logs
 * and then queues onPay on the GL thread with a status code: 0 success, 1 failed, 2 abort, 3
 * pending. The productId field is the only state shared between pay and those callbacks.
 */
package com.misarel.happyfish.payment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.payment.PaymentAgent;
import com.misarel.gsp.android.payment.TransactionCallback;
import com.misarel.gsp.android.payment.channel.ChannelHive;
import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.IPayManager;
import com.misarel.happyfish.IPayManagerProxy;
import com.misarel.happyfish.utils.JniUtils;
import com.misarel.happyfish.utils.LogUtils;

public class GspPaymentGashController implements IPayManager {
    private static final String TAG = GspPaymentGashController.class.getCanonicalName();
    /**
     * The transaction callbacks read this when they run, not when they are created, so they report
     * whichever product id the latest pay call stored.
     */
    private String productId = "";

    @Override
    public void init(Activity activity) {
        android.util.Log.d(TAG, TAG + " init");
    }

    @Override
    public void initWhenApp(Context context) {
    }

    @Override
    public void pay(String idx, String productId) {
        this.productId = productId;
        String gameUserId = JniUtils.getString(1);
        try {
            Log.d(TAG, TAG + "::set userid:" + gameUserId);
            // A GspException here is only printed; the purchase below still starts even if the
            // user id could not be set.
            GspEnvironment.getInstance().setGameUserId(gameUserId);
        } catch (GspException e) {
            e.printStackTrace();
        }
        startGashPay();
    }

    @Override
    public void initWithUserId(String userId) {

    }

    @Override
    public void onPay(String productId, int result, String errorMsg) {
        // Forwards to the shared proxy; the four-argument overload below does nothing, so results
        // reach the proxy only through this one.
        IPayManagerProxy.getInstance().onPay(productId, result,errorMsg);
    }

    @Override
    public void onPay(String index, String productId, int result, String errorMsg) {

    }

    @Override
    public String getName() {
        return "gash";
    }

    public void startGashPay(){
        LogUtils.log(TAG + "::startGashPay ");

        PaymentAgent paymentAgent =  PaymentAgent.getInstance();
        // Any exception from opening the transaction or calling recharge is only logged, and no
        // onPay result is sent for this attempt.
        try
        {
//            回调可获取各个过程的状态和结果
//            成功：以字符串的形式返回
            paymentAgent.startTransaction(ChannelHive.ChannelId.GASH,
                    null,
                    ApplicationActivity.mActivity).
                    recharge(0, "", new TransactionCallback() {
                        @Override
                        public void onSuccess(final String receipt) {
                            LogUtils.log(TAG + "::Buy Gash success: " + receipt);
                            // The work moves from the SDK callback onto the game's GL thread
                            // before onPay runs; on success the receipt string travels in the
                            // errorMsg argument alongside result 0.
                            ApplicationActivity.mActivity.queueEventOnGLThread(new Runnable(){
                                @Override
                                public void run() {
                                    onPay(productId,0,receipt);
                                }
                            });

                        }

                        @Override
                        public void onFailed(GspErrorCode code, final String message) {
                            LogUtils.log(TAG + "::Buy Gash failed: " + message);
                            // Failure reports code 1 with the SDK message; the GspErrorCode value
                            // is not passed on.
                            ApplicationActivity.mActivity.queueEventOnGLThread(new Runnable(){
                                @Override
                                public void run() {
                                    onPay(productId,1,message);
                                }
                            });
                        }

                        @Override
                        public void onAbort(final String message) {
                            LogUtils.log(TAG + "::Buy Gash abort: " + message);
                            ApplicationActivity.mActivity.queueEventOnGLThread(new Runnable(){
                                @Override
                                public void run() {
                                    // Abort reports 2 and pending reports 3, each carrying only
                                    // the SDK message.
                                    onPay(productId,2,message);
                                }
                            });
                        }

                        @Override
                        public void onPending(final String message) {
                            LogUtils.log(TAG + "::Buy Gash pending: " + message);
                            ApplicationActivity.mActivity.queueEventOnGLThread(new Runnable(){
                                @Override
                                public void run() {
                                    onPay(productId,3,message);
                                }
                            });
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG + "::Exception:" + e.getMessage());
        }

    }
}
