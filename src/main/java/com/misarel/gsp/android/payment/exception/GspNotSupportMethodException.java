package com.misarel.gsp.android.payment.exception;

import com.misarel.gsp.android.exception.GspException;

/**
 * The payment channel does not offer the method called.
 */
public class GspNotSupportMethodException extends GspException {

    public GspNotSupportMethodException(String message) {
        super(message);
    }
}
