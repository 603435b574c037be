package com.sdk.adjust;

public final class R {
    private R() {
    }
}
