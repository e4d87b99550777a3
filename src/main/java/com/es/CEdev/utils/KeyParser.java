package com.es.CEdev.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Turns the Base64 body of a PEM public key into an RSA key.
 */
public final class KeyParser {

    private KeyParser() {
    }

    /**
     * Parses an X.509 (SubjectPublicKeyInfo) RSA public key given as Base64 without the PEM header
     * and footer.
     *
     * @throws GeneralSecurityException when the text is not a valid encoded RSA key
     */
    public static PublicKey parsePublicKey(String base64Key) throws GeneralSecurityException {
        if (base64Key == null) {
            throw new GeneralSecurityException("No key");
        }
        byte[] encoded;
        try {
            encoded = Base64.decode(base64Key.trim(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Key is not Base64", e);
        }
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
