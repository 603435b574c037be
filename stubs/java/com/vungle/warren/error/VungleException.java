/*
 * Stand-in for the Vungle SDK (com.vungle.warren, not served here): the error Vungle.init reports.
 */
package com.vungle.warren.error;

public class VungleException extends Exception {
    public VungleException(String message) {
        super(message);
    }
}
