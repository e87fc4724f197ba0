package com.ibm.security.verifysdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import unnamed.LookupStrings;

public class OtpAuthenticator implements IAuthenticator {

    public static final String TAG = "com.ibm.security.verifysdk.CloudMetadata(v2.1.13)";

    public String name;
    public String accountName;
    public String identifier;
    public String algorithm;
    public String secret;
    public int period;
    public int digits;
    public int counter;
    public OtpType otpType;

    public enum OtpType {
        totp, hotp;
        public static OtpType[] getAll() {
            return OtpType.values();
        }
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public final void setIdentifier(String value) { identifier = (value == null) ? "" : value; }

    @Override
    public String getName() {
        return name;
    }

    public final void setName(String value) {
        name = (value == null) ? "" : value;
    }

    @Override
    public String getAccountName() {
        return accountName;
    }

    @Override
    public void setAccountName(String value) { accountName = (value == null) ? "" : value; }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getSecret() {
        return secret;
    }

    public int getDigits() {
        return digits;
    }

    public OtpType getOtpType() {
        return otpType;
    }

    public int getPeriod() {
        return period;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException(LookupStrings.lookup(""));
        }
        counter = value;
    }

    /**
     * Creates an OTP authenticator with a newly generated identifier.
     *
     * @throws IllegalArgumentException
     */

    public OtpAuthenticator(String secret, String name, String accountName, int digits, int period,
                            String algorithm, int counter, OtpType otpType) throws IllegalArgumentException {
        SdkUtils.requireNotNull(secret, LookupStrings.lookup(""));
        this.secret = secret;
        SdkUtils.requireNotNull(name, LookupStrings.lookup(""));
        this.name = name;
        SdkUtils.requireNotNull(accountName, LookupStrings.lookup(""));
        this.accountName = accountName;
        LookupStrings.lookup("");
        this.digits = digits;
        this.identifier = UUID.randomUUID().toString();
        LookupStrings.lookup("");
        this.period = period;
        SdkUtils.requireNotNull(algorithm, LookupStrings.lookup(""));
        this.algorithm = algorithm;
        LookupStrings.lookup("");
        this.counter = counter;
        SdkUtils.requireNotNull(otpType, LookupStrings.lookup(""));
        this.otpType = otpType;
    }

    public OtpAuthenticator(OtpQRScan otpQRScan) {
        SdkUtils.requireNotNull(otpQRScan, "OtpQRScan is null");
        this.secret = otpQRScan.secret;
        this.name = otpQRScan.issuer;
        this.accountName = otpQRScan.accountName;
        this.digits = otpQRScan.digits;
        this.identifier = UUID.randomUUID().toString();
        this.period = otpQRScan.period;
        this.algorithm = otpQRScan.algorithm.name();
        this.counter = otpQRScan.counter;
        this.otpType = OtpType.valueOf(otpQRScan.otpType);
    }

    public OtpAuthenticator(String jsonString) throws IllegalArgumentException, VerifySdkException {
        LookupStrings.lookup("");
        try {
            SdkUtils.requireNotNull(jsonString, LookupStrings.lookup(""));

            ObjectMapper mapper = new ObjectMapper();
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            OtpAuthenticatorParser parser = mapper.readValue(jsonString, OtpAuthenticatorParser.class);

            SdkUtils.requireNotNull(parser.secret, "Secret is null");
            SdkUtils.requireNotNull(parser.algorithm, "Algorithm is null");
            SdkUtils.requireNotNull(parser.otpType, "OtpType is null");
            boolean periodChk = parser.period != 0;
            if (!periodChk) throw new IllegalArgumentException("Period is 0");
            boolean digitsChk = parser.digits != 0;
            if (!digitsChk) throw new IllegalArgumentException("Digits is 0");

            this.secret = parser.secret;
            this.digits = parser.digits;
            this.period = parser.period;
            this.algorithm = parser.algorithm;
            this.counter = parser.counter;
            this.otpType = OtpType.valueOf(parser.otpType);
            setAccountName(parser.accountName);
            setIdentifier(parser.identifier);
            setName(parser.name);

        } catch (IOException e) {
            VerifySdkException ex = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            ex.put("data", jsonString);
            throw ex;
        } finally {
            LookupStrings.lookup("");
        }
    }

    public String serializeToJson() throws VerifySdkException {
        return serializeToJson(true);
    }

    public String serializeToJson(boolean mask) throws VerifySdkException {
        try {
            ObjectMapper om = new ObjectMapper();
            om.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
            om.setDateFormat(new ISO8601DateFormat());
            String s = om.writer().writeValueAsString(this);
            if (mask) {
                // Replace secret with asterisks
                char[] mask_chars = new char[12];
                Arrays.fill(mask_chars, '*');
                String secret = getSecret();
                if (secret != null) {
                    if (secret.length() > 4) {
                        // Replace secret except the last 4 chars
                        s = s.replaceAll(secret.substring(0, secret.length() - 4), new String(mask_chars));
                    }
                }
            }
            return s;
        } catch (JsonProcessingException e) {
            throw new VerifySdkException(e, ErrorCode.GENERAL_UNABLE_TO_SERIALIZE, e.getMessage());
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("OtpType", getOtpType());
        parcel.writeBundle(bundle);
        parcel.writeString(this.name);
        parcel.writeString(this.accountName);
        parcel.writeString(this.identifier);
        parcel.writeString(this.algorithm);
        parcel.writeString(this.secret);
        parcel.writeInt(this.digits);
        parcel.writeInt(this.counter);
        parcel.writeInt(this.period);
    }

    private OtpAuthenticator(Parcel parcel) {
        SdkUtils.requireNotNull(parcel, "Parcel is null");
        Bundle bundle = parcel.readBundle(OtpType.class.getClassLoader());
        this.otpType = (OtpType) bundle.getSerializable("OtpType");
        this.name = parcel.readString();
        this.accountName = parcel.readString();
        this.identifier = parcel.readString();
        this.algorithm = parcel.readString();
        this.secret = parcel.readString();
        this.digits = parcel.readInt();
        this.counter = parcel.readInt();
        this.period = parcel.readInt();
    }

    public static final Parcelable.Creator<OtpAuthenticator> CREATOR = new Parcelable.Creator<OtpAuthenticator>() {
        @Override
        public OtpAuthenticator createFromParcel(Parcel parcel) {
            return new OtpAuthenticator(parcel);
        }

        @Override
        public OtpAuthenticator[] newArray(int i) {
            return new OtpAuthenticator[i];
        }
    };

    @Override
    public String getKeyName(SubType authSubType) {
        if (authSubType == null) {
            return "";
        }
        return getIdentifier() + "." + authSubType.toString();
    }

    // Used to map JSON data to OtpAuthenticator instance
    public static class OtpAuthenticatorParser {
        private OtpAuthenticatorParser() {
        }

        @JsonProperty("identifier")
        String identifier;
        @JsonProperty("name")
        String name;
        @JsonProperty("accountName")
        String accountName;
        @JsonProperty("algorithm")
        String algorithm;
        @JsonProperty("period")
        int period;
        @JsonProperty("secret")
        String secret;
        @JsonProperty("digits")
        int digits;
        @JsonProperty("counter")
        int counter;
        @JsonProperty("otpType")
        String otpType;

    }
}
