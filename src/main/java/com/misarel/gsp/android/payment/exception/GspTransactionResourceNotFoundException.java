package com.misarel.gsp.android.payment.exception;

import com.misarel.gsp.android.exception.GspException;

/**
 * The store behind a payment channel has no such product, or could not list what the account owns.
 */
public class GspTransactionResourceNotFoundException extends GspException {

    public GspTransactionResourceNotFoundException(String message) {
        super(message);
    }

    public GspTransactionResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
