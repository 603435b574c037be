package com.misarel.happyfish.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The web payment's cipher: DES-CBC with PKCS#7 padding (DesPKCS7Encrypter), key and IV the first
 * eight bytes of the app secret, the cipher text as Base64.
 */
public class SecretUtils {
    private static final String TAG = "SecretUtils";

    /** data encrypted with key, as Base64 text; "" when that cannot be done. */
    public static String encryptb64(String key, byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            cipher(key).encrypt(new ByteArrayInputStream(data), out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e(TAG + " encryptb64", e);
            return "";
        }
    }

    /** The Base64 cipher text data decrypted with key, as UTF-8 text; "" when that cannot be done. */
    public static String decryptb64(String key, byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            cipher(key).decrypt(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)), out);
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            LogUtils.e(TAG + " decryptb64", e);
            return "";
        }
    }

    private static DesPKCS7Encrypter cipher(String key) throws Exception {
        byte[] k = Arrays.copyOf(key.getBytes("UTF-8"), 8);
        return new DesPKCS7Encrypter(k, k);
    }
}
