package unnamed;

import com.ibm.security.verifysdk.VerifySdkException;

/** A result callback whose caller does not wait for the result. */
public final class NoOpResultCallback implements VerifyResultCallback<Boolean> {
    /**
     * caseId is accepted and dropped, so every instance behaves the same.
     */
    public NoOpResultCallback(int caseId) {}

    @Override
    public void onResult(Boolean result, VerifySdkException error) {}
}
