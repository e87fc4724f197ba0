package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;
import unnamed.MethodListResult;
import unnamed.MethodResponse;
import unnamed.VerifyResultCallback;
import io.reactivex.observers.DisposableSingleObserver;
import android.util.Base64;

public final class SignatureMethodListObserver extends DisposableSingleObserver {

    public final VerifyResultCallback callback;
    public final OnPremiseAuthenticator authenticator;
    public final MethodListResult result;

    public SignatureMethodListObserver(OnPremiseAuthenticator authenticator, MethodListResult result, VerifyResultCallback callback) {
        this.authenticator = authenticator;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object value) {
        final List<MethodResponse> objectResponses = (List<MethodResponse>) value;
        final OnPremiseAuthenticator authenticator = this.authenticator;
        final ObjectMapper objectMapper = new ObjectMapper();
        String responseString = "";

        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        for (MethodResponse mMethod : objectResponses) {
            try {
                if (mMethod.response != null) {
                    if (mMethod.response.raw().isSuccessful()) {
                        responseString = (mMethod.response.body() != null) ? ((ResponseBody) mMethod.response.body()).string() : "";
                        AuthenticatorContext.OnPremiseSignatureResultParser parser = objectMapper.readValue(responseString, AuthenticatorContext.OnPremiseSignatureResultParser.class);

                        SignatureAuthenticationMethod res = null;
                        if (authenticator.getOauthToken() != null && authenticator.getOauthToken().getAdditionalData().containsKey("authenticator_id")) {
                            res = parser.getSignatureAuthenticationMethod(authenticator.getOauthToken().getAdditionalData().get("authenticator_id").toString(), mMethod.response.raw().request().url());
                        }
                        if (res != null) {
                            res.owner = KeyStoreHelper.getPublicKeyBase64(Base64.DEFAULT, authenticator.getKeyName(res.getSubType()));
                            result.methods.add(res);
                        } else {
                            VerifySdkException exception = new VerifySdkException(ErrorCode.ENROLMENT_INVALID_DATA_RESPONSE);
                            exception.put("http_code", mMethod.response.raw().code());
                            exception.put("server_response", responseString);
                            result.failures.add(exception);
                        }
                    } else {
                        responseString = (mMethod.response.errorBody() != null) ? mMethod.response.errorBody().string() : "";
                        VerifySdkException exception = new VerifySdkException(ErrorCode.ENROLMENT_SERVER_RETURNED_HTTP_ERROR, "" + mMethod.response.raw().code());
                        exception.put("networkResponseHeader", mMethod.response.raw().headers().toString());
                        exception.put("http_code", mMethod.response.raw().code());
                        exception.put("server_response", responseString);
                        ErrorResponse errorResponse = objectMapper.readValue(responseString, ErrorResponse.class);
                        exception.put("messageId", errorResponse.getId());
                        exception.put("messageDescription", errorResponse.getDescription());
                        result.failures.add(exception);
                    }
                }
                if (mMethod.error != null) {
                    result.errors.add(mMethod.error);
                }
            } catch (IOException e) {
                VerifySdkException exception = new VerifySdkException(e, ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
                exception.put("server_response", responseString);
                result.failures.add(exception);
            }
        }
        callback.onResult(result, null);
    }

    @Override
    public final void onError(Throwable e) {
        final VerifySdkException exception = new VerifySdkException(e, ErrorCode.GENERAL_ANY_ERROR);
        callback.onResult(result, exception);
    }
}
