package unnamed;

import com.ibm.security.verifysdk.VerifySdkException;

/** Receives the result of an SDK call, or the error that ended it. */
public interface VerifyResultCallback<T> {
    /**
     * Check error first; for Void calls result carries nothing.
     */
    void onResult(T result, VerifySdkException error);
}
