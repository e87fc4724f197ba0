/*
 * Turns the tenant's reply to a registration request into a CloudAuthenticator or a
 * VerifySdkException, and calls the observer's onResult once per reply. A non-2xx reply is
 * reported with its status and body. A 2xx body is parsed three times: as an OAuth token, as
 * service metadata, and as raw JSON for the transactions URI. Transport failures that produce no
 * HTTP reply arrive in onFailure instead.
 */
package com.ibm.security.verifysdk;

import java.io.IOException;

import okhttp3.ResponseBody;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AppComponents;
import unnamed.VerifyResultCallback;

/**
 * Reads a cloud tenant's answer to a registration: the tokens, the service's metadata and its
 * transactions URI make the new CloudAuthenticator that the observer receives.
 */
public final class CloudAuthorizeCallback implements Callback<ResponseBody> {
    private final CloudQRScan qrScan;
    private final VerifyResultCallback observer;

    public CloudAuthorizeCallback(CloudQRScan qrScan, VerifyResultCallback observer) {
        this.qrScan = qrScan;
        this.observer = observer;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Starts empty so the parse-failure catch can still report server_response when the body
        // was never read.
        String json = "";
        try {
            if (!response.isSuccessful()) {
                json = response.errorBody() == null ? "" : response.errorBody().string();
                VerifySdkException error = new VerifySdkException(ErrorCode.REGISTRATION_DATA_HAS_ERROR, json);
                error.put("http_code", response.code());
                error.put("server_response", json);
                error.put("endpointUrl", qrScan.registerUri);
                observer.onResult(null, error);
                // Returns here so a failed reply is never parsed as tokens.
                return;
            }
            json = response.body().string();
            OAuthToken token = new OAuthToken(json);
            CloudMetadata metadata = new CloudMetadata(json);
            JSONObject meta = new JSONObject(json).optJSONObject("metadata");
            // Null when the body has no metadata object, or when that object has no transactionUri
            // key.
            String transactionUri = meta == null ? null : meta.optString("transactionUri", null);
            String accountName = qrScan.accountName;
            // A null or empty scanned account name falls back to the device name registration
            // attribute.
            if (accountName == null || accountName.isEmpty()) {
                accountName = RegistrationAttributes.getAttributeValue(AppComponents.Holder.instance.getContext(), RegistrationAttributes.DEVICE_NAME).toString();
            }
            observer.onResult(new CloudAuthenticator(metadata, token, accountName, transactionUri), null);
        } catch (VerifySdkException e) {
            observer.onResult(null, e);
        } catch (IOException | org.json.JSONException | RuntimeException e) {
            VerifySdkException error = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            error.put("server_response", json);
            observer.onResult(null, error);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Called when no HTTP reply arrived, so there is no status or body to report, only the
        // registration URI.
        VerifySdkException error = new VerifySdkException(t, ErrorCode.NETWORK_IO_ERROR, t.getMessage());
        error.put("endpointUrl", qrScan.registerUri);
        observer.onResult(null, error);
    }
}
