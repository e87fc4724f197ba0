/*
 * Turns an on-premise server's reply to a TOTP enrollment request into a TotpEnrollment or a
 * VerifySdkException, and passes the pair to the callback once. The status picks the path. A
 * non-2xx reply builds an error from the status and the server's JSON error body. A 204 reply is
 * an error because there is nothing to parse. Any other 2xx body goes to the authenticator
 * context's parser.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;


import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import unnamed.TotpEnrollment;
import retrofit2.Response;
import unnamed.VerifyResultCallback;

/**
 * Handles the response of a TOTP enrollment request.
 */
public final class OnPremiseTotpEnrollCallback implements Callback<ResponseBody> {
    private final AuthenticatorContext context;
    private final TotpAuthenticationMethod totpMethod;
    private final VerifyResultCallback callback;

    public OnPremiseTotpEnrollCallback(AuthenticatorContext context, TotpAuthenticationMethod totpMethod, VerifyResultCallback callback) {
        this.context = context;
        this.totpMethod = totpMethod;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        VerifySdkException exception = new VerifySdkException(throwable, ErrorCode.NETWORK_IO_ERROR, throwable.getMessage());
        exception.put("enrollmentEndpoint", totpMethod.getEnrollmentUri());
        callback.onResult(null, exception);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String serverResponse = "";

        VerifySdkException exception;
        final TotpAuthenticationMethod totpMethod = this.totpMethod;
        TotpEnrollment enrollmentResult = null;

        ObjectMapper objectMapper = new ObjectMapper();
        // Reads fields directly at any visibility and ignores unknown JSON keys, so extra keys in
        // the error body do not fail the parse.
        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            okhttp3.Response httpResponse = response.raw();
            if (!httpResponse.isSuccessful()) {
                String json = response.errorBody().string();
                // Set before parsing so the catch blocks still report the body if the error JSON
                // cannot be read.
                serverResponse = json;

                exception = new VerifySdkException(ErrorCode.ENROLMENT_SERVER_RETURNED_HTTP_ERROR, String.valueOf(httpResponse.code()));
                exception.put("endpointUrl", totpMethod.getEnrollmentUri());
                exception.put("http_code", httpResponse.code());
                exception.put("server_response", json);

                // A body that is not valid ErrorResponse JSON throws an IOException. The catch
                // below then replaces this HTTP error with ENROLMENT_INVALID_DATA_RESPONSE.
                ErrorResponse err = objectMapper.readValue(json, ErrorResponse.class);
                exception.put("messageId", err.getId());
                exception.put("messageDescription", err.getDescription());
            } else if (httpResponse.code() != HttpURLConnection.HTTP_NO_CONTENT) {
                serverResponse = response.body().string();

                enrollmentResult = context.parseOnPremiseTotp(serverResponse, totpMethod.getEnrollmentUri());
                exception = null;
            } else {
                exception = new VerifySdkException(ErrorCode.TRANSACTION_UNABLE_TO_PARSE);
                exception.put("code", httpResponse.code());

                exception.toString();
            }
        } catch (NumberFormatException nfex) {
            exception = new VerifySdkException(nfex, ErrorCode.ENROLMENT_UNABLE_TO_PARSE, nfex.getMessage());
            exception.put("endpointUrl", totpMethod.getEnrollmentUri());
            exception.put("server_response", serverResponse);
        } catch (IOException | IllegalArgumentException ex) {
            exception = new VerifySdkException(ex, ErrorCode.ENROLMENT_INVALID_DATA_RESPONSE, ex.getMessage());
            exception.put("endpointUrl", totpMethod.getEnrollmentUri());
            exception.put("server_response", serverResponse);
        }

        // Single report point: every caught path sets exception, and the success path leaves it
        // null.
        callback.onResult(enrollmentResult, exception);
    }
}
