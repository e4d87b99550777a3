/*
 * Decrypts text sealed in GCM mode with a secret key looked up by alias in a key store. The
 * constructor opens the store once. Each decrypt call fetches the key, decodes the Base64 IV and
 * cipher text, and returns the plaintext read as UTF-8.
 */
package com.es.CEdev.utils;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

import types.AliasKey;

/**
 * Decrypts a secret encrypted by {@link CredentialDecoder} with the key of the same alias in the
 * Android key store.
 */
public class StringDecryptor {

    /**
     * GCM authentication tag length; it must match the length used when the text was encrypted, or
     * decryption fails.
     */
    private static final int TAG_LENGTH_BITS = 128;

    private final KeyStore keyStore;
    private final String alias;

    /**
     * Opens the key store.
     */
    public StringDecryptor(AliasKey aliasKey)
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        this.alias = aliasKey.toString();
        this.keyStore = KeyStore.getInstance(CredentialDecoder.KEY_STORE);
        // The store has to be loaded before getEntry can be called; no stream or password is
        // given.
        this.keyStore.load(null);
    }

    /**
     * Decrypts the Base64 cipher text with the Base64 IV it was encrypted with.
     *
     * @throws UnrecoverableEntryException when no key exists under the alias
     */
    public String decrypt(String encryptedValue, String initVector)
            throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException,
            NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IOException,
            BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        if (encryptedValue == null || initVector == null) {
            throw new IOException("Nothing to decrypt");
        }
        KeyStore.Entry entry = keyStore.getEntry(alias, null);
        // A missing alias gives a null entry, which fails this check. Both an absent key and a
        // non-secret entry therefore raise UnrecoverableEntryException.
        if (!(entry instanceof KeyStore.SecretKeyEntry)) {
            throw new UnrecoverableEntryException("No key under " + alias);
        }
        Cipher cipher = Cipher.getInstance(CredentialDecoder.TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, ((KeyStore.SecretKeyEntry) entry).getSecretKey(),
                new GCMParameterSpec(TAG_LENGTH_BITS, Base64.decode(initVector, Base64.NO_WRAP)));
        // doFinal checks the GCM tag, so altered cipher text, a wrong IV or the wrong key throws
        // instead of returning bytes. Malformed Base64 in either argument throws
        // IllegalArgumentException from decode.
        byte[] plain = cipher.doFinal(Base64.decode(encryptedValue, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
