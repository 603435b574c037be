/*
 * Integer error codes for Facebook operations: positive for send and permission states, negative
 * for network, request and JSON failures.
 */
package com.misarel.happyfish.facebook;

public class FBErrorCode {
    public static final int SEND_IN_PROGRESS = 20001;
    public static final int MISSING_PERMISSION = 20002;
    public static final int NETWORK_ERROR = -30001;
    public static final int REQUEST_ERROR = -30002;
    public static final int JSON_ERROR = -30003;
}
