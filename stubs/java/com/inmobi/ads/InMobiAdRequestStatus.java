/*
 * Stand-in for the InMobi SDK (com.inmobi, not served here): why a fetch or load failed.
 */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode {
        SDK_NOT_STARTED
    }

    private final StatusCode code;
    private final String message;

    public InMobiAdRequestStatus(StatusCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
