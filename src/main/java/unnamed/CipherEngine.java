/*
 * Encrypts or decrypts a byte array together with associated data, throwing
 * GeneralSecurityException on failure.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface CipherEngine {
    public byte[] encrypt(byte[] data, byte[] associatedData) throws GeneralSecurityException;

    public byte[] decrypt(byte[] data, byte[] associatedData) throws GeneralSecurityException;
}
