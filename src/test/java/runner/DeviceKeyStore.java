/*
 * Registers a JCA provider named "AndroidKeyStore" so that code run on the host can use the
 * keystore API the app calls on a device. Its RSA key-pair generator and AES key generator store
 * each key they make in static maps, keyed by the alias from the KeyGenParameterSpec they were
 * initialised with. Store reads the same maps, so a key can be found only after it has been
 * generated under that alias. install adds the provider at most once per JVM. The maps outlive
 * store instances and tests, and only engineDeleteEntry removes anything from them.
 */
package runner;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's "AndroidKeyStore" for the host: an in-memory store of RSA key pairs made by its
 * key-pair generator under the alias of their KeyGenParameterSpec, as the app's credentials
 * storage (the sign-in SDK's secure credentials manager) uses it on a device, and of AES keys
 * made by its key generator (the claims portal's credentials). Robolectric has none.
 */
public final class DeviceKeyStore extends Provider {

    /**
     * RSA key pairs by alias, shared by Generator and Store; it is concurrent because keys may be
     * made and read from different threads.
     */
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();
    /**
     * AES keys by alias, shared by SecretGenerator and Store.
     */
    private static final Map<String, SecretKey> SECRETS = new ConcurrentHashMap<>();

    private DeviceKeyStore() {
        super("AndroidKeyStore", "1.0", "device key store of the host");
        // These three entries map the algorithm names that getInstance looks up on this provider
        // to the nested classes below.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
        put("KeyGenerator.AES", SecretGenerator.class.getName());
    }

    /** Makes the store available to the app, once. */
    public static void install() {
        // The check keeps a second install from adding a duplicate provider under the same name.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new DeviceKeyStore());
        }
    }

    /** A certificate that only carries its public key, as the store hands keys out. */
    private static final class KeyCertificate extends Certificate {
        private final PublicKey key;

        KeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override public byte[] getEncoded() { return key.getEncoded(); }
        @Override public void verify(PublicKey k) { }
        @Override public void verify(PublicKey k, String sigProvider) { }
        @Override public String toString() { return "key certificate " + key.getAlgorithm(); }
        @Override public PublicKey getPublicKey() { return key; }
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private String alias;
        /**
         * The 2048 is used when neither initialize call supplies a size.
         */
        private int size = 2048;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            size = keysize;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // Only a KeyGenParameterSpec carries the alias, so any other spec is rejected.
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec needed");
            }
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            // KeyGenParameterSpec reports -1 when no size was set, and in that case the earlier
            // size is kept.
            size = ((KeyGenParameterSpec) params).getKeySize() > 0 ? ((KeyGenParameterSpec) params).getKeySize() : size;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // Naming the JDK's SunRsaSign provider keeps this request from resolving back to
                // this provider.
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(size);
                KeyPair pair = rsa.generateKeyPair();
                // A second pair under the same alias replaces the first. If no spec was given, the
                // alias is null, and ConcurrentHashMap's NullPointerException ends up wrapped in
                // the IllegalStateException below.
                KEYS.put(alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class SecretGenerator extends KeyGeneratorSpi {
        private String alias;

        /**
         * Requested sizes are ignored; every key is 32 bytes, that is, AES-256.
         */
        @Override protected void engineInit(SecureRandom random) { }
        @Override protected void engineInit(int keysize, SecureRandom random) { }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // A spec that is not a KeyGenParameterSpec fails here with a ClassCastException.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            SecretKey secret = new SecretKeySpec(key, "AES");
            // Without a prior spec the alias is null, and this put throws a NullPointerException,
            // which nothing here catches.
            SECRETS.put(alias, secret);
            return secret;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection)
                throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
            SecretKey secret = SECRETS.get(alias);
            // Anything that is not an AES key falls to KeyStoreSpi's default, which builds the
            // entry from engineGetKey and the certificate chain.
            return secret != null ? new KeyStore.SecretKeyEntry(secret) : super.engineGetEntry(alias, protection);
        }
        /**
         * Secrets are checked first, so an alias present in both maps yields the AES key; the
         * password is ignored.
         */
        @Override public Key engineGetKey(String alias, char[] password) {
            if (SECRETS.containsKey(alias)) {
                return SECRETS.get(alias);
            }
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate cert = engineGetCertificate(alias);
            // The chain is only the single certificate made from the stored public key.
            return cert == null ? null : new Certificate[] {cert};
        }
        @Override public Certificate engineGetCertificate(String alias) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : new KeyCertificate(pair.getPublic());
        }
        /**
         * Returns the time of the call, not the time the key was made.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Pairs the first certificate's public key with the given key; a null or empty chain,
            // or a key that is not a PrivateKey, makes this throw.
            KEYS.put(alias, new KeyPair(chain[0].getPublicKey(), (PrivateKey) key));
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }
        /**
         * Removes the alias from both maps, whichever holds it.
         */
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); SECRETS.remove(alias); }
        /**
         * Only RSA aliases are listed and counted, so AES keys appear neither here nor in
         * engineSize.
         */
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias) || SECRETS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        /**
         * Every stored alias, RSA or AES, counts as a key entry.
         */
        @Override public boolean engineIsKeyEntry(String alias) { return engineContainsAlias(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Loading and storing do nothing, because the contents live only in the static maps for
         * the life of the JVM.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
