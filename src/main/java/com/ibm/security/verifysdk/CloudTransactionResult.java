package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import unnamed.LookupStrings;

public class CloudTransactionResult implements Parcelable
{
    public CloudTransactionResultParser parsed;

    public CloudTransactionResult(String data)
    {
        // Null check
        SdkUtils.requireNotNull(data, LookupStrings.get(""));

        try
        {
            ObjectMapper mapper = new ObjectMapper();
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            // Do not fail if the client supplies properties that we do not expect to receive
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // Parse the response
            parsed = mapper.readValue(data, CloudTransactionResultParser.class);
        }
        catch (IOException ex)
        {
            // Ignored; getVerifications returns null when parsing failed.
        }
        finally
        {
            Log.i("com.ibm.security.verifysdk.CloudTransactionResult(v2.1.13)", LookupStrings.get(""));
        }
    }

    public CloudTransactionResult()
    {
    }

    public VerificationInfo[] getVerifications()
    {
        return (parsed != null) ? parsed.verifications : null;
    }


    /**
     * Parcelable implementation
     */

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

    }

    public static final Parcelable.Creator<CloudTransactionResult> CREATOR = new Parcelable.Creator<CloudTransactionResult>()
    {
        @Override
        public CloudTransactionResult createFromParcel(Parcel in)
        {
            return new CloudTransactionResult();
        }

        @Override
        public CloudTransactionResult[] newArray(int size)
        {
            return new CloudTransactionResult[size];
        }
    };

    /**
     * Cloud transaction result parser internal class
     */
    public static class CloudTransactionResultParser
    {
        @JsonProperty("verifications")
        VerificationInfo[] verifications;
    }
}
