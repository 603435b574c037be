package com.sdk.sdk_crash_firebase;

public final class R {
    private R() {
    }
}
