package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.VerifyResultCallback;
import unnamed.MethodListResult;

public final class CloudSignatureEnrollCallback implements Callback<ResponseBody> {
    public final VerifyResultCallback callback;
    public final JSONArray methodsArray;
    public final String[] enrollmentEndpoints;

    public CloudSignatureEnrollCallback(String[] enrollmentEndpoints, JSONArray methodsArray, VerifyResultCallback callback) {
        this.enrollmentEndpoints = enrollmentEndpoints;
        this.methodsArray = methodsArray;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {
        final VerifySdkException ex = new VerifySdkException(t, ErrorCode.NETWORK_IO_ERROR, t.getMessage());
        ex.put("enrollmentEndpoint", enrollmentEndpoints[0]);
        ex.put("method", methodsArray.toString());
        callback.onResult(null, ex);
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        final String[] mEndpointUrls = enrollmentEndpoints;
        String responseString = "";
        final ObjectMapper objectMapper = new ObjectMapper();
        final MethodListResult res = new MethodListResult();

        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        try {
            if (!response.raw().isSuccessful()) {
				responseString = response.errorBody().string();
				if (response.raw().code() == HttpURLConnection.HTTP_BAD_REQUEST) {
					final JsonNode data = objectMapper.readTree(responseString);
                    final ArrayList<VerifySdkException> errors = new ArrayList<>();
					for (JsonNode error : data) {
						VerifySdkException exception = new VerifySdkException(ErrorCode.ENROLMENT_METHOD_FAILURE);
						exception.put("messageId", error.has("messageId") ? error.get("messageId").asText() : "messageId" + " not found");
						exception.put("messageDescription", error.has("messageDescription") ? error.get("messageDescription").asText() : "messageDescription" + " not found");
						exception.put("requestObject", error.has("requestObject") ? error.get("requestObject").asText() : "requestObject" + " not found");
						errors.add(exception);
					}
					res.failures.addAll(errors);
				} else {
					String code = "" + response.raw().code();
					VerifySdkException exception = new VerifySdkException(ErrorCode.ENROLMENT_SERVER_RETURNED_HTTP_ERROR, code);
					exception.put("endpointUrl", mEndpointUrls[0]);
					exception.put("http_code", response.raw().code());
					exception.put("server_response", responseString);
					ErrorResponse errorResponse = objectMapper.readValue(responseString, ErrorResponse.class);
					exception.put("messageId", errorResponse.getId());
					exception.put("messageDescription", errorResponse.getDescription());
					res.failures.add(exception);
				}
            } else {
                responseString = response.body().string();
                AuthenticatorContext.CloudSignatureResultParser result = objectMapper.readValue(responseString, AuthenticatorContext.CloudSignatureResultParser.class);

                res.methods.addAll(result.getSuccessfulEnrolledMethods());
                res.failures.addAll(result.getMethodEnrollmentFailures());
            }
        } catch (IOException | VerifySdkException e) {
            final VerifySdkException ex = new VerifySdkException(e, ErrorCode.ENROLMENT_INVALID_DATA_RESPONSE, e.getMessage());
            ex.put("endpointUrl", mEndpointUrls[0]);
            ex.put("server_response", responseString);
            res.errors.add(ex);
        }

        callback.onResult(res, null);
    }
}
