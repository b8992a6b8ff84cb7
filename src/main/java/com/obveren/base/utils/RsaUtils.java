/*
 * Encrypts bytes with an RSA public key read from a DER file, and turns the result into Base64
 * text. rsaEncrypt reads the whole key file on each call.
 */
package com.obveren.base.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the server's public key, as the DER (X.509) file it serves.
 */
public class RsaUtils {

    public static byte[] rsaEncrypt(byte[] data, String derPath) throws Exception {
        File file = new File(derPath);
        byte[] der = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // A single read may return fewer bytes than asked, so it loops until the buffer is
            // full or the stream ends.
            while (read < der.length) {
                int n = in.read(der, read, der.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        // X509EncodedKeySpec expects a DER SubjectPublicKeyInfo. With PKCS#1 padding the data may
        // be at most the key length minus 11 bytes, e.g. 245 bytes for a 2048-bit key; longer data
        // makes doFinal throw.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * @return Base64 text, or null for null data
     */
    public static String toBase64(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
