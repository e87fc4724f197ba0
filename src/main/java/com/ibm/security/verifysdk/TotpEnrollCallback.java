package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.VerifyResultCallback;
import unnamed.TotpEnrollment;

public final class TotpEnrollCallback implements Callback<ResponseBody> {

    public final VerifyResultCallback callback;
    public final TotpAuthenticationMethod method;

    public TotpEnrollCallback(TotpAuthenticationMethod method, VerifyResultCallback callback) {
        this.method = method;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {
        final VerifySdkException ex = new VerifySdkException(t, ErrorCode.NETWORK_IO_ERROR, t.getMessage());
        ex.put("enrollmentEndpoint", method.getEnrollmentUri());
        callback.onResult(null, ex);
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        final AuthenticationMethod mMethod = method;
        String responseString = "";
        final ObjectMapper objectMapper = new ObjectMapper();
        VerifySdkException ex;

        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        TotpEnrollment parser = null;

        try {
            if (!response.raw().isSuccessful()) {
                responseString = response.errorBody().string();
                String code = "" + response.raw().code();
                ex = new VerifySdkException(ErrorCode.ENROLMENT_SERVER_RETURNED_HTTP_ERROR, code);
                ex.put("endpointUrl", mMethod.getEnrollmentUri());
                ex.put("http_code", response.raw().code());
                ex.put("server_response", responseString);
                ErrorResponse errorResponse = objectMapper.readValue(responseString, ErrorResponse.class);
                ex.put("messageId", errorResponse.getId());
                ex.put("messageDescription", errorResponse.getDescription());
            } else {
                responseString = response.body().string();
                AuthenticatorContext.CloudTotpResultParser result = objectMapper.readValue(responseString, AuthenticatorContext.CloudTotpResultParser.class);
                parser = new TotpEnrollment();
                parser.secret = result.secretKey;
                new TotpAuthenticationMethod();
                parser.method = TotpAuthenticationMethod.create(
                        UUID.randomUUID().toString(),
                        mMethod.enrollmentUri,
                        HmacAlgorithm.SHA1.toString(),
                        null,
                        6,
                        parser.secret,
                        30
                );
                ex = null;
            }
        } catch (IOException e) {
            ex = new VerifySdkException(e, ErrorCode.ENROLMENT_INVALID_DATA_RESPONSE, e.getMessage());
            ex.put("endpointUrl", mMethod.getEnrollmentUri());
            ex.put("server_response", responseString);
        }

        callback.onResult(parser, ex);
    }
}
