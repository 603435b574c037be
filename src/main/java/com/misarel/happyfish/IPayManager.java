package com.misarel.happyfish;

import android.app.Activity;
import android.content.Context;

/**
 * A payment SDK controller, as IPayManagerProxy drives it.
 */
public interface IPayManager {
    void init(Activity activity);

    void initWhenApp(Context context);

    void pay(String idx, String productId);

    void initWithUserId(String userId);

    /**
     * result: 0 ok, 1 failed, 2 abort, 3 pending.
     */
    void onPay(String productId, int result, String msg);

    void onPay(String index, String productId, int result, String msg);

    String getName();
}
