package com.es.CEdev.utils;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import security.Credential;
import types.AliasKey;

/**
 * Encrypts a secret (a password or token) with the AES key kept under its alias in the Android
 * key store, creating the key on first use. The result holds the Base64 cipher text and IV that
 * {@link StringDecryptor} needs to get the secret back.
 */
public class CredentialDecoder {

    static final String KEY_STORE = "AndroidKeyStore";
    static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private final AliasKey aliasKey;

    public CredentialDecoder(AliasKey aliasKey) {
        this.aliasKey = aliasKey;
    }

    /**
     * Encrypts the text.
     *
     * @throws IOException when the key store or the key cannot be used
     */
    public Credential decode(String secret) throws IOException, BadPaddingException, IllegalBlockSizeException {
        if (secret == null) {
            throw new IOException("Nothing to encrypt");
        }
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey());
        } catch (GeneralSecurityException e) {
            throw new IOException("The key for " + aliasKey + " cannot be used", e);
        }
        byte[] encrypted = cipher.doFinal(secret.getBytes(StandardCharsets.UTF_8));
        Credential credential = new Credential();
        credential.encryptedValue = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        credential.initVector = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP);
        return credential;
    }

    private SecretKey secretKey() throws GeneralSecurityException, IOException {
        String alias = aliasKey.toString();
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        if (keyStore.containsAlias(alias)) {
            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            if (entry instanceof KeyStore.SecretKeyEntry) {
                return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
            }
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
