package com.sdk.googlepay;

public final class R {
    private R() {
    }
}
