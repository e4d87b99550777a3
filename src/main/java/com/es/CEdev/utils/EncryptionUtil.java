package com.es.CEdev.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of request payloads with a short-lived AES key.
 */
public final class EncryptionUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private EncryptionUtil() {
    }

    /**
     * Encrypts the text with AES-CBC under the given key (16, 24 or 32 characters). The result is
     * Base64 of a fresh random IV followed by the cipher text, without line breaks.
     *
     * @throws GeneralSecurityException when the key has an invalid length or the cipher fails
     */
    public static String encrypt(String plainText, String key) throws GeneralSecurityException {
        if (plainText == null || key == null) {
            throw new GeneralSecurityException("Nothing to encrypt or no key");
        }
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] output = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, output, 0, iv.length);
        System.arraycopy(encrypted, 0, output, iv.length, encrypted.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }
}
