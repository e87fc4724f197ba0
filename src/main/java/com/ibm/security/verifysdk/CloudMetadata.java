/*
 * Parses a registration response JSON into a list of authentication methods. Jackson reads the
 * whole document into the nested parser classes, ignoring unknown keys and binding fields whatever
 * their visibility. The constructor then turns each method node that is present back into a JSON
 * string and passes it to the matching AuthenticationMethod subclass, which parses it further. An
 * error response (messageId set) or missing metadata gives an empty list rather than an exception.
 * Only JSON that Jackson cannot read throws, as a VerifySdkException that carries the input.
 */
package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.LookupStrings;

@SuppressLint("LongLogTag")
public final class CloudMetadata {

    /**
     * Never null: it is created before parsing, so every early return leaves it empty; it is a raw
     * list whose elements are AuthenticationMethod objects.
     */
    public final ArrayList methods;
    public final CloudMetadataParser parser;

    public CloudMetadata(String json) throws IllegalArgumentException, VerifySdkException {
        LookupStrings.stringConcat("NC9VL1RERUNGNEUvVUNpIDYvVEVDSg==");

        methods = new ArrayList<>();

        try {
            SdkUtils.requireNotNull(json, LookupStrings.stringConcat("QzJIeUQvVS9UczJFMg=="));

            ObjectMapper objectMapper = new ObjectMapper();
            // ANY visibility lets Jackson fill the package-private fields and call the private
            // constructor of CloudMetadataParser.
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            parser = objectMapper.readValue(json, CloudMetadataParser.class);

            // Reject on error
            if (parser.messageId != null)
                return;

            if (parser.metadata == null || parser.metadata.authenticationMethods == null)
                return;

            // The list order is fixed: TOTP first, then the user-presence signature, then the
            // fingerprint signature; a response with only signature_fingerprint gives a
            // one-element list.
            if (parser.metadata.authenticationMethods.totp != null)
                methods.add(new TotpAuthenticationMethod(parser.metadata.authenticationMethods.totp.toString()));

            if (parser.metadata.authenticationMethods.signature_userPresence != null) {
                AuthenticationMethod method = new SignatureAuthenticationMethod(parser.metadata.authenticationMethods.signature_userPresence.toString());
                // The subtype comes from the key the node was found under and is set after the
                // object is built.
                method.subType = SubType.userPresence;
                methods.add(method);
            }

            if (parser.metadata.authenticationMethods.signature_fingerprint != null) {
                AuthenticationMethod method = new SignatureAuthenticationMethod(parser.metadata.authenticationMethods.signature_fingerprint.toString());
                method.subType = SubType.fingerprint;
                methods.add(method);
            }
        } catch (IOException ioex) {
            // Covers Jackson read and mapping failures, and attaches the raw input under the key
            // data.
            VerifySdkException exception = new VerifySdkException(ioex, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            exception.put("data", json);
            throw exception;
        } finally {
            LookupStrings.stringConcat("NC9VL1RERUNGNEUvVUNpIDZJL09F");
        }
    }

    /**
     * Mirrors the response layout; fields missing from the JSON stay null, and the constructor
     * checks for null before using them.
     */
    public static class CloudMetadataParser {
        @JsonProperty("version")
        Version version;
        @JsonProperty("id")
        String id;
        @JsonProperty("messageId")
        String messageId;
        @JsonProperty("messageDescription")
        String messageDescription;

        @JsonProperty("metadata")
        Metadata metadata;

        private CloudMetadataParser() {}

        public static class Version {
            @JsonProperty("number")
            String version;
            @JsonProperty("platform")
            String platform;
        }

        public static class Metadata {

            @JsonProperty("serviceName")
            String serviceName;
            @JsonProperty("registrationUri")
            String registrationUri;

            @JsonProperty("customAttributes")
            Metadata.CustomAttributes customAttributes;

            @JsonProperty("authenticationMethods")
            Metadata.AuthenticationMethod authenticationMethods;

            public static class CustomAttributes {
                @JsonProperty("theme")
                JsonNode theme;
            }

            /**
             * Each method is kept as a raw JsonNode so its subclass can parse its own structure
             * from the node's string form.
             */
            public static class AuthenticationMethod {
                @JsonProperty("totp")
                JsonNode totp;

                @JsonProperty("signature_userPresence")
                JsonNode signature_userPresence;
                @JsonProperty("signature_fingerprint")
                JsonNode signature_fingerprint;
            }

        }
    }
}
