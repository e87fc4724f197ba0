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

public final class CloudQRLoginScan implements IQRScanResult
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
        dest.writeString(this.lsi);
        dest.writeString(this.serviceName);
        dest.writeString(this.expiry);
        dest.writeString(this.location);
    }

    public static final Parcelable.Creator<CloudQRLoginScan> CREATOR = new Parcelable.Creator<CloudQRLoginScan>()
    {
        @Override
        public CloudQRLoginScan createFromParcel(Parcel in)
        {
            CloudQRLoginScan qrs = new CloudQRLoginScan();
            qrs.lsi = in.readString();
            qrs.serviceName = in.readString();
            qrs.expiry = in.readString();
            qrs.location = in.readString();
            return qrs;
        }

        @Override
        public CloudQRLoginScan[] newArray(int size)
        {
            return new CloudQRLoginScan[size];
        }
    };

    /**
     * This implements Parcelable end
     */

    /**
     * LSI string
     */
    public String lsi;

    /**
     * Service name
     */
    public String serviceName;

    /**
     * Value indicating when the QR code will expire
     */
    public String expiry;
    
    /**
     * Location
     */
    public String location;

    public CloudQRLoginScan()
    {
        this.lsi = "";
        this.serviceName = "";
    }

    public CloudQRLoginScan(String data) throws VerifySdkException
    {
        final String LOG_TEXT = "com.ibm.security.verifysdk.CloudQRLoginScan(v2.1.13)";
        Log.i(LOG_TEXT, LookupStrings.get(""));

        try
        {
            ObjectMapper mapper = new ObjectMapper();
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            // Do not fail if the client supplies properties that we do not expect to receive
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // Parse the response
            CloudQRLoginScanParser parsed = mapper.readValue(data, CloudQRLoginScanParser.class);

            // Did we get an lsi?
            String tempLsi = parsed.lsi;
            if(tempLsi == null)
            {
                throw new IllegalArgumentException(LookupStrings.get(""));
            }

            // Did we get a service Name?
            String tempService = parsed.serviceName;
            if(tempService == null)
            {
                throw new IllegalArgumentException(LookupStrings.get(""));
            }
            
            // Did we get a expiry?
            String tempexpiry = parsed.expiry;
            if(tempexpiry == null)
            {
                throw new IllegalArgumentException(LookupStrings.get(""));
            }

            // Did we get a location?
            String tempLocation = parsed.location;
            if(tempLocation == null)
            {
                throw new IllegalArgumentException(LookupStrings.get(""));
            }

            
            this.lsi = tempLsi;
            this.serviceName = tempService;
            this.expiry = tempexpiry;
            this.location = tempLocation;

        }
        catch (IOException | IllegalArgumentException ex)
        {
            VerifySdkException vex = new VerifySdkException(ex, ErrorCode.AUTHENTICATION_UNABLE_TO_PARSE);
            vex.put("data", data);
            throw vex;
        }
        finally
        {
            Log.i(LOG_TEXT, LookupStrings.get(""));
        }
    }

    public static CloudQRLoginScan parse(String data)
    {
        final String LOG_TEXT = "com.ibm.security.verifysdk.CloudQRLoginScan(v2.1.13)";
        Log.i(LOG_TEXT, LookupStrings.get(""));
        try
        {
            CloudQRLoginScan instance;
            // Missing data elements are handled by the exception catch below.
            // This prevents having to use a requireNotNull for every data
            // element in the object.
            SdkUtils.requireNotNull(data, LookupStrings.get(""));

            instance = new CloudQRLoginScan(data);
            return instance;
        }
        catch (IllegalArgumentException ex)
        {
            VerifySdkException vex = new VerifySdkException(ex, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            vex.put("data", data);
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

    public static class CloudQRLoginScanParser
    {
        @JsonProperty("lsi")
        String lsi;

        @JsonProperty("serviceName")
        String serviceName;

        @JsonProperty("expiry")
        String expiry;

        @JsonProperty("location")
        String location;

        private CloudQRLoginScanParser()
        {
        }
    }
}
