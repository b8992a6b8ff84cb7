package com.obveren.base.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of stored secrets and of the pay passwords sent to the pay server: AES/CBC
 * with the app's key, Base64 text. The same text always gives the same result, so the server can
 * compare encrypted pay passwords. Null and "" give "".
 */
public class PasswordEncryptor {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * AES needs a 16, 24 or 32-byte key and a 16-byte IV. Changing either one leaves every value
     * encrypted before impossible to decrypt, and pay passwords no longer match on the server.
     */
    private static final byte[] KEY = "cube.prinevel.io".getBytes(UTF_8);
    private static final byte[] IV = "io.prinevel.cube".getBytes(UTF_8);

    public static String encrypt(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            // NO_WRAP gives one line with no breaks. Unlike decrypt, a failure here is thrown.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the plain text, or "" for a value that encrypt did not make
     */
    public static String decrypt(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), UTF_8);
        } catch (Exception e) {
            // Bad Base64, bad padding or a value from another key all end as "".
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // A new Cipher on every call, since Cipher instances are not thread-safe.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
