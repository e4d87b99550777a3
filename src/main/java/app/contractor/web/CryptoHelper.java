package app.contractor.web;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The other half of {@link com.es.CEdev.utils.EncryptionUtil}: makes the short-lived key a request
 * is encrypted with, and decrypts the answer that comes back under the same key.
 */
public final class CryptoHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int KEY_LENGTH = 32;
    private static final char[] KEY_CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    private CryptoHelper() {
    }

    /** A new random key of 32 letters and digits (callers may use its first 16 for AES-128). */
    public static String createKey() {
        SecureRandom random = new SecureRandom();
        char[] key = new char[KEY_LENGTH];
        for (int i = 0; i < key.length; i++) {
            key[i] = KEY_CHARACTERS[random.nextInt(KEY_CHARACTERS.length)];
        }
        return new String(key);
    }

    /**
     * Decrypts Base64 of an IV followed by AES-CBC cipher text under the key (16, 24 or 32
     * characters). Returns null when the text is missing or cannot be decrypted with the key.
     */
    public static String decrypt(String encrypted, String key) {
        if (encrypted == null || key == null) {
            return null;
        }
        try {
            byte[] input = Base64.decode(encrypted, Base64.DEFAULT);
            if (input.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(input, 0, IV_LENGTH)));
            byte[] plain = cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException undecryptable) {
            return null;
        }
    }
}
