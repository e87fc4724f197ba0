package stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device's Android keystore, which the JVM under Robolectric does not have: a
 * security provider named "AndroidKeyStore" whose key pair generator makes RSA keys under the alias
 * of a {@link KeyGenParameterSpec} and whose key store holds them in memory for the process.
 */
public final class AndroidKeyStoreStandIn extends java.security.Provider {
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    private AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "in-memory stand-in for the Android keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        // Only RSA key pair generation is registered, whereas the Android keystore provider also
        // generates EC keys.
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Installs the provider once; later calls do nothing. */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    /** A certificate that only carries the public key, as the code reads it. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey key;

        KeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        /**
         * The encoding is the bare public key rather than a DER certificate, and verify accepts
         * anything, unlike the self-signed X.509 certificate the Android keystore returns for a
         * generated key.
         */
        @Override public byte[] getEncoded() { return key.getEncoded(); }

        @Override public void verify(PublicKey key) {}

        @Override public void verify(PublicKey key, String sigProvider) {}

        @Override public String toString() { return "KeyCertificate[" + key.getAlgorithm() + "]"; }

        @Override public PublicKey getPublicKey() { return key; }
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private String alias;
        private int size = 2048;

        @Override public void initialize(int keysize, SecureRandom random) { size = keysize; }

        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // Only the alias and RSA key size are read from the spec; purposes, digests and
            // authentication requirements, which the Android keystore enforces, are ignored.
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            if (spec.getAlgorithmParameterSpec() instanceof RSAKeyGenParameterSpec) {
                size = ((RSAKeyGenParameterSpec) spec.getAlgorithmParameterSpec()).getKeysize();
            }
        }

        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(size);
                // The pair is a plain software key whose private part can be encoded, unlike
                // Android keystore keys.
                KeyPair pair = rsa.generateKeyPair();
                KEYS.put(alias, pair);
                return pair;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate cert = engineGetCertificate(alias);
            return cert == null ? null : new Certificate[] {cert};
        }

        @Override public Certificate engineGetCertificate(String alias) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : new KeyCertificate(pair.getPublic());
        }

        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }

        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }

        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }

        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }

        @Override public int engineSize() { return KEYS.size(); }

        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }

        @Override public boolean engineIsCertificateEntry(String alias) { return false; }

        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }

        @Override public void engineStore(OutputStream stream, char[] password) {}

        @Override public void engineLoad(InputStream stream, char[] password) {}
    }
}
