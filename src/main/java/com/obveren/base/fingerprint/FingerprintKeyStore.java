package com.obveren.base.fingerprint;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Holds the AES key in the AndroidKeyStore (API 23+) and creates the cipher
 * used as {@link FingerprintManagerCompat.CryptoObject} for fingerprint authentication.
 */
public class FingerprintKeyStore {
    /**
     * Alias of the single key entry; createCipher deletes it on invalidation and getOrCreateKey
     * recreates it under the same name.
     */
    static final String keyAlias = "io.prinevel.cube";
    static final String providerName = "AndroidKeyStore";
    static final String algorithm = KeyProperties.KEY_ALGORITHM_AES;
    static final String blockMode = KeyProperties.BLOCK_MODE_CBC;
    static final String padding = KeyProperties.ENCRYPTION_PADDING_PKCS7;
    /**
     * Evaluates to "AES/CBC/PKCS7Padding"; must match the block mode and padding the key was
     * generated with, or cipher.init fails.
     */
    static final String transformation = algorithm + "/" + blockMode + "/" + padding;

    final KeyStore keyStore;

    public FingerprintKeyStore() throws Exception {
        keyStore = KeyStore.getInstance(providerName);
        // A null load parameter opens the AndroidKeyStore as is; this provider needs no stream or
        // password.
        keyStore.load(null);
    }

    /**
     * Creates a CryptoObject wrapping a freshly initialized cipher.
     *
     * @return {@link FingerprintManagerCompat.CryptoObject} using the cipher
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public FingerprintManagerCompat.CryptoObject createCryptoObject() throws Exception {
        Cipher cipher = createCipher(true);
        return new FingerprintManagerCompat.CryptoObject(cipher);
    }

    /**
     * Creates the cipher. If the key was permanently invalidated it is deleted and,
     * when {@code retry} is true, the cipher is created once more with a new key.
     *
     * @param retry whether to retry once after the key was invalidated
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    Cipher createCipher(boolean retry) throws Exception {
        // The key is created lazily, so the first call may generate it before the cipher is
        // initialized.
        Key key = getOrCreateKey();
        Cipher cipher = Cipher.getInstance(transformation);
        try {
            // Init fails with KeyPermanentlyInvalidatedException when the key can no longer be
            // used, for example after the enrolled fingerprints change.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            // The entry is deleted in both branches, so the next getOrCreateKey call always
            // generates a fresh key.
            keyStore.deleteEntry(keyAlias);
            if (retry) {
                // Passing false allows one retry only; a second invalidation throws instead of
                // recursing again.
                return createCipher(false);
            } else {
                throw new Exception("Could not create the cipher for fingerprint authentication.", e);
            }
        }
        return cipher;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    Key getOrCreateKey() throws Exception {
        if (!keyStore.isKeyEntry(keyAlias)) {
            createKey();
        }
        // Null password, since AndroidKeyStore entries are not password protected.
        return keyStore.getKey(keyAlias, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    void createKey() throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance(algorithm, providerName);
        keyGen.init(new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT |
                KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(blockMode)
                .setEncryptionPaddings(padding)
                .setUserAuthenticationRequired(true)
                .build());
        keyGen.generateKey();
    }
}
