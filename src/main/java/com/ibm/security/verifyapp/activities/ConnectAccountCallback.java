/*
 * Receives the HTTP reply from the details URL of a scanned on-premise QR code and turns it into
 * either parsed sign-in metadata or a VerifySdkException. Both onFailure and onResponse end by
 * calling ConnectAccountActivity.onMetadataParsed exactly once, with at most one of metadata and
 * exception non-null. The activity and the scan data are held from construction for that hand-off.
 */
package com.ibm.security.verifyapp.activities;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.OnPremiseQRLoginScan;
import com.ibm.security.verifysdk.VerifySdkException;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the server response for a scanned on-premise QR code and parses the sign-in metadata.
 *
 */
public final class ConnectAccountCallback implements Callback<ResponseBody> {

    public final ConnectAccountActivity activity;
    public final OnPremiseQRLoginScan qr;

    /**
     * Constructor.
     *
     * @param activity The ConnectAccountActivity that receives the result
     * @param qr The OnPremiseQRLoginScan, which has the data from the scanned QR Image
     */
    public ConnectAccountCallback(ConnectAccountActivity activity, OnPremiseQRLoginScan qr) {
        this.activity = activity;
        this.qr = qr;
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {
        // Reached only when no HTTP response arrived; the login session value is passed as null
        // here, unlike in onResponse.
        VerifySdkException exception = new VerifySdkException(t, ErrorCode.REGISTRATION_DATA_HAS_ERROR, t.getMessage());
        exception.put("endpointUrl", qr.detailsUrl);
        ConnectAccountActivity.onMetadataParsed(activity, null, null, exception);
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        ConnectAccountActivity.SignInMetadataParser metadata = null;
        VerifySdkException exception = null;
        try {
            // Only 2xx codes are parsed; any other status becomes an error carrying the raw server
            // body and the endpoint URL.
            if (response.isSuccessful()) {
                String result = response.body().string();
                ObjectMapper mapper = new ObjectMapper();
                // Field visibility ANY lets Jackson fill the parser's fields directly without
                // setters, and ignoring unknown properties keeps extra server fields from failing
                // the parse.
                mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // Malformed JSON throws a Jackson exception, which is an IOException, so it is
                // reported below as NETWORK_IO_ERROR rather than as a data error.
                metadata = mapper.readValue(result, ConnectAccountActivity.SignInMetadataParser.class);
            } else {
                String result = response.errorBody().string();
                exception = new VerifySdkException(ErrorCode.REGISTRATION_DATA_HAS_ERROR);
                exception.put("server_response", result);
                exception.put("endpointUrl", qr.detailsUrl);
            }
        } catch (IOException e) {
            Log.e(activity.tag, e.toString());
            exception = new VerifySdkException(e, ErrorCode.NETWORK_IO_ERROR, e.getMessage());
            exception.put("endpointUrl", qr.detailsUrl);
        }
        // Runs on every path through the try, so the activity always gets one result per response,
        // with the scanned login session value attached.
        ConnectAccountActivity.onMetadataParsed(activity, metadata, qr.lsi, exception);
    }
}
