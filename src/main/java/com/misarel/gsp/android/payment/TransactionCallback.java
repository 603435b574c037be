package com.misarel.gsp.android.payment;

import com.misarel.gsp.android.base.GspErrorCode;

/**
 * The outcome of a payment transaction. Pending may come before the final success, failure or
 * abort.
 */
public interface TransactionCallback {
    void onSuccess(String receipt);

    void onFailed(GspErrorCode code, String message);

    void onAbort(String message);

    void onPending(String message);
}
