/*
 * Lists the signing algorithms the SDK knows, each pairing a signature algorithm name with a
 * digest name and padding scheme, except the deprecated SHA1 constant, which has only a name.
 */
package com.ibm.security.verifysdk;

public enum Algorithm {
    @Deprecated
    SHA1("SHA1"),

    RSASHA256("SHA256withRSA", "SHA-256", "PKCS1"),
    RSASHA512("SHA512withRSA", "SHA-512", "PKCS1"),

    SHA1withRSA("SHA1withRSA", "SHA-1", "PKCS1"),
    SHA256withRSA("SHA256withRSA", "SHA-256", "PKCS1"),
    SHA512withRSA("SHA512withRSA", "SHA-512", "PKCS1");

    final String algorithm;

    String digest;
    String padding;

    /**
     * Used only by SHA1, so that constant's digest and padding stay null.
     */
    Algorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    Algorithm(String algorithm, String digest, String padding) {
        this.algorithm = algorithm;

        this.digest = digest;
        this.padding = padding;
    }

    public static Algorithm[] getAll() {
        return Algorithm.values();
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
