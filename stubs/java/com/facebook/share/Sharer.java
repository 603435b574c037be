/*
 * Stand-in for the Facebook SDK's Sharer: written from the app's calls.
 */
package com.facebook.share;

public interface Sharer {

    /**
     * A finished share.
     */
    class Result {
        public Result() {
        }
    }
}
