package com.misarel.gsp.android.base;

/**
 * Result codes of the GSP calls; getValue is the number reported to the servers.
 */
public enum GspErrorCode {
    SUCCESS(0),
    INVALID_ARGUMENT(1),
    NET_ERROR(2),
    TRANSACTION_CONSUMER_FAILURE(3),
    TRANSACTION_DUPLICATED_ORDER(4),
    UNKNOWN(99);

    private final int value;

    GspErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
