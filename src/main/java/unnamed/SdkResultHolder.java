package unnamed;

import com.ibm.security.verifysdk.VerifySdkException;

/**
 * Holds the response and the error of one SDK call. Both fields start as null.
 */
public final class SdkResultHolder {

    public SdkResultHolder() {
    }
    public Response2<AccountResponse> mResult;

    public VerifySdkException mError;
}
