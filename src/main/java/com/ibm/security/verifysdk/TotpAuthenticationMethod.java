package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unnamed.LookupStrings;

/**
 * Represents TOTP info for TOTP out of band verification.
 *
 */
public class TotpAuthenticationMethod extends AuthenticationMethod {
    public String id;

    public static final String defaultAlgorithm = HmacAlgorithm.SHA1.toString();

    public int digits;
    public int period;
    public String secret;

    public TotpAuthenticationMethod(Parcel in) {
        super(in);
    }

    public static TotpAuthenticationMethod create(String id, String enrollmentUri, String algorithm, HashMap additionalData, int digits, String secret, int period) {
        TotpAuthenticationMethod method = new TotpAuthenticationMethod(true, enrollmentUri, algorithm, algorithm == null ? new String[]{} : new String[]{algorithm}, SubType.totp, additionalData);

        method.period = 30;
        method.secret = "";
        method.id = id;
        method.digits = digits;
        SdkUtils.requireNotNull(secret, LookupStrings.decode(""));
        method.secret = secret;
        method.period = period;

        return method;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(CLASS_TYPE_TOTP); // read back by AuthenticationMethod.CREATOR
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(secret);
        dest.writeInt(digits);
        dest.writeInt(period);
    }

    public TotpAuthenticationMethod() {
        digits = 6;
        period = 30;
        secret = "";
    }

    public TotpAuthenticationMethod(String data) throws IllegalArgumentException, VerifySdkException {
        digits = 6;
        period = 30;
        secret = "";
        Log.i("com.ibm.security.verifysdk.TotpAuthenticationMethod(v2.1.13)", LookupStrings.decode(""));
        try {
            // validation
            SdkUtils.requireNotNull(data, LookupStrings.decode(""));

            // parsing
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            TotpAuthenticationMethodParser totpAuthenticationMethodParser = objectMapper.readValue(data, TotpAuthenticationMethodParser.class);
            id = totpAuthenticationMethodParser.id;
            enrollmentUri = totpAuthenticationMethodParser.enrollmentUri;
            SdkUtils.requireNotNull(enrollmentUri, LookupStrings.decode(""));
            algorithm = defaultAlgorithm;

            if (totpAuthenticationMethodParser.attributes != null) {
                digits = totpAuthenticationMethodParser.attributes.digits != 0 ? totpAuthenticationMethodParser.attributes.digits : 6;
                period = totpAuthenticationMethodParser.attributes.period != 0 ? totpAuthenticationMethodParser.attributes.period : 30;
                secret = totpAuthenticationMethodParser.attributes.secret != null ? totpAuthenticationMethodParser.attributes.secret : "";
                algorithm = totpAuthenticationMethodParser.attributes.algorithm != null ? totpAuthenticationMethodParser.attributes.algorithm : defaultAlgorithm;
            }

            enabled = totpAuthenticationMethodParser.enabled;
            methodType = MethodType.totp;
            subType = SubType.totp;

            if (digits != 6 && digits != 8) {
                throw new IllegalArgumentException(LookupStrings.decode(""));
            }

            if (period < 1 || period > 300) {
                throw new IllegalArgumentException(LookupStrings.decode(""));
            }

            supportedAlgorithms.add(algorithm);
        } catch (IOException e) {
            VerifySdkException verifySdkException = new VerifySdkException(e, ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
            verifySdkException.put("data", data);
            throw verifySdkException;
        } catch (IllegalArgumentException e) {
            VerifySdkException verifySdkException = new VerifySdkException(e, ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
            verifySdkException.put("messageDescription", e.getMessage());
            verifySdkException.put("data", data);

            throw verifySdkException;
        } finally {
            Log.i("com.ibm.security.verifysdk.TotpAuthenticationMethod(v2.1.13)", LookupStrings.decode(""));
        }
    }

    public TotpAuthenticationMethod(boolean enabled, String enrollmentUri, String algorithm, String[] supportedAlgorithms, SubType subType, Map additionalData) {
        super(enabled, enrollmentUri, algorithm, supportedAlgorithms, subType, additionalData);
    }

    public static class TotpAuthenticationMethodParser {
        @JsonProperty("id")
        String id;

        @JsonProperty("enabled")
        boolean enabled;

        @JsonProperty("enrollmentUri")
        String enrollmentUri;

        @JsonProperty("attributes")
        Attributes attributes;

        private TotpAuthenticationMethodParser() {
        }

        public static class Attributes {
            @JsonProperty("digits")
            int digits;

            @JsonProperty("period")
            int period;

            @JsonProperty("secret")
            String secret;

            @JsonProperty("algorithm")
            String algorithm;
        }
    }
}
