package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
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

@SuppressLint("LongLogTag")
public final class CloudQRScan implements IQRScanResult
{
    /**
     * This implements Parcelable
     */
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        Log.i("com.ibm.security.verifysdk.CloudQRScan(v2.1.13)", LookupStrings.get(""));
        dest.writeString(this.code);
        dest.writeString(this.accountName);
        dest.writeString(this.version);
        dest.writeString(this.platform);
        dest.writeString(this.registerUri);
        Log.i("com.ibm.security.verifysdk.CloudQRScan(v2.1.13)", LookupStrings.get(""));
    }

    public static final Parcelable.Creator<CloudQRScan> CREATOR = new Parcelable.Creator<CloudQRScan>()
    {
        @Override
        public CloudQRScan createFromParcel(Parcel in)
        {
            Log.i("com.ibm.security.verifysdk.CloudQRScan(v2.1.13)", LookupStrings.get(""));
            try{
            CloudQRScan qrs = new CloudQRScan();
            qrs.code = in.readString();
            qrs.accountName = in.readString();
            qrs.version = in.readString();
            qrs.platform = in.readString();
            qrs.registerUri = in.readString();
            return qrs;
            }finally{
            Log.i("com.ibm.security.verifysdk.CloudQRScan(v2.1.13)", LookupStrings.get(""));
            }
        }

        @Override
        public CloudQRScan[] newArray(int size)
        {
            return new CloudQRScan[size];
        }
    };

    /**
     * This implements Parcelable end
     */

    /**
     * Code string
     */
    public String code;

    /**
     * Account name
     */
    public String accountName;

    /**
     * QR Scan version
     */
    public String version;

    public String platform;
    
    public String registerUri;

    public CloudQRScan()
    {
        this.code = "";
        this.version = "";
        this.accountName = "";
        this.platform = "";
        this.registerUri = "";
    }

    public CloudQRScan(String data) throws VerifySdkException
    {
        this.code = "";
        this.version = "";
        this.accountName = "";
        this.platform = "";
        this.registerUri = "";

        final String LOG_TEXT = "com.ibm.security.verifysdk.CloudQRScan(v2.1.13)";
        Log.i(LOG_TEXT, LookupStrings.get(""));

        try
        {
            ObjectMapper mapper = new ObjectMapper();
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            // Do not fail if the client supplies properties that we do not expect to receive
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // Parse the response
            CloudQrScanParser parsed = mapper.readValue(data, CloudQrScanParser.class);

            // Did we get an code?
            String tempCode = parsed.code;
            if(tempCode == null)
            {
                throw new IllegalArgumentException(LookupStrings.get(""));
            }

            // Did we get a version?
            CloudQrScanParser.Version tempVersion = parsed.version;
            if(tempVersion == null)
            {
                throw new IllegalArgumentException(LookupStrings.get(""));
            }
            String tempNumber = tempVersion.version;
            if(tempNumber == null)
            {
                throw new IllegalArgumentException(LookupStrings.get(""));
            }
            String tempPlatform = tempVersion.platform;
            if(tempPlatform == null)
            {
                throw new IllegalArgumentException(LookupStrings.get(""));
            }
            
            // Did we get a registration URI?
            String tempRegisterUri = parsed.registerUri;
            if(tempRegisterUri == null)
            {
                throw new IllegalArgumentException(LookupStrings.get(""));
            }
            
            this.code = tempCode;
            // The account name is optional.
            this.accountName = (parsed.accountName != null) ? parsed.accountName : "";
            this.version = tempNumber;
            this.platform = tempPlatform;
            this.registerUri = tempRegisterUri;
        }
        catch (IllegalArgumentException ex)
        {
            VerifySdkException vex = new VerifySdkException(ex, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            vex.put("data", data);
            vex.toString();
            throw vex;
        }
        catch (IOException ex)
        {
            VerifySdkException vex = new VerifySdkException(ex, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            vex.put("data", data);
            vex.toString();
            throw vex;
        }
        finally
        {
            Log.i(LOG_TEXT, LookupStrings.get(""));
        }
    }

    public static CloudQRScan parse(String data)
    {
        final String LOG_TEXT = "com.ibm.security.verifysdk.CloudQRScan(v2.1.13)";
        Log.i(LOG_TEXT, LookupStrings.get(""));

        try
        {
            CloudQRScan instance;
            // Missing data elements are handled by the exception catch below.
            // This prevents having to use a requireNotNull for every data
            // element in the object.
            SdkUtils.requireNotNull(data, LookupStrings.get(""));

            instance = new CloudQRScan(data);
            return instance;
        }
        catch (IllegalArgumentException ex)
        {
            VerifySdkException vex = new VerifySdkException(ex, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            vex.put("data", data);
            vex.toString();
            return null;
        }
        catch (VerifySdkException ex)
        {
            return null;
        }
        finally
        {
            Log.i(LOG_TEXT, LookupStrings.get(""));
        }
    }

    public static class CloudQrScanParser
    {
        @JsonProperty("code")
        String code;

        @JsonProperty("accountName")
        String accountName;

        @JsonProperty("version")
        Version version;

        @JsonProperty("registrationUri")
        String registerUri;

        private CloudQrScanParser()
        {
        }

        public static class Version
        {
            @JsonProperty("number")
            String version;

            @JsonProperty("platform")
            String platform;
        }
    }
}
