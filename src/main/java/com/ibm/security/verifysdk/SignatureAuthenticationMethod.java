package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import unnamed.LookupStrings;

/**
 * Represents an info of push or offline registration with signature.
 *
 */
public class SignatureAuthenticationMethod extends AuthenticationMethod {
    public String id;
    public String owner;
    public String authenticatorUri;

    public static final Parcelable.Creator<SignatureAuthenticationMethod> CREATOR = new Parcelable.Creator<SignatureAuthenticationMethod>() {
        @Override
        public SignatureAuthenticationMethod createFromParcel(Parcel in) {
            in.readInt(); // skip internal version
            return new SignatureAuthenticationMethod(in);
        }

        @Override
        public SignatureAuthenticationMethod[] newArray(int size) {
            return new SignatureAuthenticationMethod[size];
        }
    };

    public SignatureAuthenticationMethod(Parcel in) {
        super(in);
        id = in.readString();
        owner = in.readString();
        authenticatorUri = in.readString();
    }

    public static SignatureAuthenticationMethod create(String id, boolean enabled, String enrollmentUri, String algorithm, String[] supportedAlgorithms, SubType subType, HashMap additionalData) throws IllegalArgumentException {
        SignatureAuthenticationMethod method = new SignatureAuthenticationMethod(enabled, enrollmentUri, algorithm, supportedAlgorithms, subType, additionalData);

        method.id = id;

        return method;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(CLASS_TYPE_SIGNATURE); // read back by AuthenticationMethod.CREATOR
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(owner);
        dest.writeString(authenticatorUri);
    }

    public SignatureAuthenticationMethod() {
    }

    public SignatureAuthenticationMethod(String data) throws IllegalArgumentException, VerifySdkException {
        Log.i("com.ibm.security.verifysdk.SignatureAuthenticationMethod(v2.1.13)", LookupStrings.decode(""));
        try {
            // validation
            SdkUtils.requireNotNull(data, LookupStrings.decode(""));

            // parsing
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            SignatureAuthenticationMethodParser signatureAuthenticationMethodParser = objectMapper.readValue(data, SignatureAuthenticationMethodParser.class);
            id = signatureAuthenticationMethodParser.id;
            owner = signatureAuthenticationMethodParser.owner;
            enabled = signatureAuthenticationMethodParser.enabled;
            enrollmentUri = signatureAuthenticationMethodParser.enrollmentUri;

            if (signatureAuthenticationMethodParser.attributes != null) {
                algorithm = signatureAuthenticationMethodParser.attributes.algorithm;
                authenticatorUri = signatureAuthenticationMethodParser.attributes.authenticatorUri;
                String[] algorithms = signatureAuthenticationMethodParser.attributes.supportedAlgorithms;
                if (algorithms != null) {
                    algorithms[0] = algorithms[0].replace("[", "");
                    algorithms[algorithms.length - 1] = algorithms[algorithms.length - 1].replace("]", "");
                    supportedAlgorithms.addAll(Arrays.asList(signatureAuthenticationMethodParser.attributes.supportedAlgorithms));
                } else {
                    supportedAlgorithms.add(algorithm);
                }
                if (signatureAuthenticationMethodParser.attributes.additionalData != null) {
                    signatureAuthenticationMethodParser.attributes.additionalData.fields().forEachRemaining(entry -> additionalData.put(entry.getKey(), entry.getValue().asText()));
                }
            }

            // subType
            if (signatureAuthenticationMethodParser.subType != null) {
                subType = SubType.valueOf(signatureAuthenticationMethodParser.subType);
            }

            // methodType
            if (signatureAuthenticationMethodParser.methodType != null) {
                methodType = MethodType.valueOf(signatureAuthenticationMethodParser.methodType);
            } else {
                methodType = MethodType.signature;
            }

        } catch (IOException e) {
            VerifySdkException verifySdkException = new VerifySdkException(e, ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
            verifySdkException.put("data", data);
            throw verifySdkException;
        } finally {
            Log.i("com.ibm.security.verifysdk.SignatureAuthenticationMethod(v2.1.13)", LookupStrings.decode(""));
        }
    }

    public SignatureAuthenticationMethod(boolean enabled, String enrollmentUri, String algorithm, String[] supportedAlgorithms, SubType subType, Map additionalData) {
        super(enabled, enrollmentUri, algorithm, supportedAlgorithms, subType, additionalData);
    }

    public static class SignatureAuthenticationMethodParser {
        @JsonProperty("id")
        String id;

        @JsonProperty("enabled")
        boolean enabled;

        @JsonProperty("owner")
        String owner;

        @JsonProperty("enrollmentUri")
        String enrollmentUri;

        @JsonProperty("methodType")
        String methodType;

        @JsonProperty("subType")
        String subType;

        @JsonProperty("attributes")
        Attributes attributes;

        private SignatureAuthenticationMethodParser() {
        }

        public static class Attributes {
            @JsonProperty("algorithm")
            String algorithm;

            @JsonProperty("authenticatorId")
            String authenticatorId;

            @JsonProperty("authenticatorUri")
            String authenticatorUri;

            @JsonProperty("supportedAlgorithms")
            String[] supportedAlgorithms;

            @JsonProperty("additionalData")
            JsonNode additionalData;
        }
    }
}
