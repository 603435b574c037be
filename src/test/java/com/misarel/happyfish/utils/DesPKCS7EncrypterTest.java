package com.misarel.happyfish.utils;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;

import org.junit.Test;

public class DesPKCS7EncrypterTest {

    @Test
    public void longDataReadInPiecesComesBackWhole() throws Exception {
        byte[] key = "Hf8pay51".getBytes("UTF-8");
        byte[] data = new byte[600];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 255); // byte 511, the end of the cipher stream's first chunk, is 1
        }
        DesPKCS7Encrypter des = new DesPKCS7Encrypter(key, key);
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        // the first read gives 5 bytes, as a piped or network stream may
        des.encrypt(new SequenceInputStream(new ByteArrayInputStream(data, 0, 5), new ByteArrayInputStream(data, 5, 595)), sealed);
        ByteArrayOutputStream opened = new ByteArrayOutputStream();
        des.decrypt(new ByteArrayInputStream(sealed.toByteArray()), opened);
        assertArrayEquals(data, opened.toByteArray());
    }
}
