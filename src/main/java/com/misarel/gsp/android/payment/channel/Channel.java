package com.misarel.gsp.android.payment.channel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.misarel.gsp.android.base.CallbackBase;
import com.misarel.gsp.android.base.data.DataResult;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.payment.Sku;
import com.misarel.gsp.android.payment.TransactionCallback;

import java.util.List;
import java.util.Map;

/**
 * A way to pay (Google Play, GASH, MyCard, ...). A method the channel does not offer throws
 * GspNotSupportMethodException. PmtActivity hands the channel its lifecycle and its activity
 * results; allowActivityResult answers true to let the activity handle a result as usual.
 */
public interface Channel {
    void buy(String productId, double price, String currency, String extendInfo, Map<String, String> chanParams,
             Context context, TransactionCallback callback) throws GspException;

    void getBalance(Map<String, String> chanParams, Context context, TransactionCallback callback) throws GspException;

    DataResult<Map<String, Object>> buySync(String productId, double price, String currency, String extendInfo,
                                            Map<String, String> chanParams) throws GspException;

    int getBalanceSync(Map<String, String> chanParams) throws GspException;

    void recharge(Map<String, String> chanParams, int amount, String returnUrl, Context context,
                  TransactionCallback callback) throws GspException;

    List<Sku> getValidSkuListSync(Map<String, String> chanParams, List<String> filterSkuIds, String extendInfo)
            throws GspException;

    void getValidSkuList(Map<String, String> chanParams, List<String> filterSkuIds, String extendInfo, Context context,
                         CallbackBase<List<Sku>> callback) throws GspException;

    void onStart();

    void onRestart();

    void onStop();

    void onDestroy();

    void onCreate(Context context);

    Dialog onCreateDialog(int id);

    boolean allowActivityResult(int requestCode, int resultCode, Intent data);
}
