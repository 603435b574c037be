package com.misarel.gsp.android.exception;

/**
 * A GSP call that cannot go on: bad arguments or config, or a failed answer of the GSP server.
 */
public class GspException extends Exception {

    public GspException(String message) {
        super(message);
    }

    public GspException(String message, Throwable cause) {
        super(message, cause);
    }
}
