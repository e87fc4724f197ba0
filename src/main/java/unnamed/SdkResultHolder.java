/*
 * Mutable holder for an HTTP response and an SDK error; both fields start null.
 */
package unnamed;

import com.ibm.security.verifysdk.VerifySdkException;

import okhttp3.ResponseBody;
import retrofit2.Response;

public final class SdkResultHolder {

    public SdkResultHolder() {
    }
    public Response<ResponseBody> mResult;

    public VerifySdkException mError;
}
