package com.misarel.gsp.android.payment.encoding;

/**
 * The device's locale as the payment requests send it: the same as Poseidon's MetaInfo.
 */
public class MetaInfo {

    public static String getCountry() {
        return com.misarel.poseidon.MetaInfo.getCountry();
    }

    public static String getLanguage() {
        return com.misarel.poseidon.MetaInfo.getLanguage();
    }
}
