package unnamed;

import com.ibm.security.verifysdk.VerifySdkException;

import java.security.PublicKey;

/** Receives the public key of a key pair just made in the Android keystore, or the error. */
public interface KeyPairCallback {
    /**
     * Called once per key pair request, with either the new public key or the error.
     */
    void onResult(PublicKey publicKey, VerifySdkException error);
}
