package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppComponents;
import unnamed.LookupStrings;
import okhttp3.HttpUrl;

/**
 * Holds server metadata and authentication methods
 * returned from the on-premise platform.
 */

@SuppressLint("LongLogTag")
public final class OnPremiseMetadata {
  /**
   * Tag length exceeds the platform's log tag limit, which the LongLogTag suppression on the class
   * allows.
   */
  private static final String TAG = "com.ibm.security.verifysdk.OnPremiseMetadata(v2.1.13)";

  /**
   * Root type for the metadata response. Fields are package-private with no setters, so Jackson
   * can fill them only because the mapper's visibility is set to ANY.
   */
  public static class OnPremiseMetadataParser {

    /**
     * The theme is kept as a raw JsonNode tree so its structure is not fixed here.
     */
    public static class Metadata {

      /**
       * QR login endpoint
       */
      @JsonProperty("qrlogin_endpoint")
      String qrlogin_endpoint;

      /**
       * Service name
       */
      @JsonProperty("service_name")
      String service_name;

      /**
       * Theme object
       */
      @JsonProperty("theme")
      JsonNode theme;

    }
    /**
     * OAuth error code
     */
    @JsonProperty("error")
    String error;

    /**
     * OAuth error description
     */
    @JsonProperty("error_description")
    String error_description;

    /**
     * Metadata object with the service name and theme information.
     */
    @JsonProperty("metadata")
    Metadata metadata;

    /**
     * Identifies mechanisms that can be used to discover supported authenticators.
     */
    @JsonProperty("discovery_mechanisms")
    String[] discovery_mechanisms;

    /**
     * HOTP shared secret endpoint
     */
    @JsonProperty("hotp_shared_secret_endpoint")
    String hotp_shared_secret_endpoint;

    /**
     * TOTP shared secret end point
     */
    @JsonProperty("totp_shared_secret_endpoint")
    String totp_shared_secret_endpoint;

    /**
     * Enrollment endpoint for mfa apps
     */
    @JsonProperty("enrollment_endpoint")
    String enrollment_endpoint;

    /**
     * Authentication transaction endpoint
     */
    @JsonProperty("authntrxn_endpoint")
    String authntrxn_endpoint;

    /**
     * QR login endpoint
     */
    @JsonProperty("qrlogin_endpoint")
    String qrlogin_endpoint;

    /**
     * Oauth token endpoint
     */
    @JsonProperty("token_endpoint")
    String token_endpoint;

    /**
     * A private constructor blocks construction outside this class; Jackson can still call it
     * because visibility is set to ANY.
     */
    private OnPremiseMetadataParser() {}
  }

  /**
   * Holds the authenticator methods supported by server.
   */
  public final ArrayList<AuthenticationMethod> authenticationMethods = new ArrayList<>();

  /**
   * The root object used by Jackson to parse an on-prem server's response to get metadata
   */
  public final OnPremiseMetadataParser parser;

  /**
   * Creates instance of OnPremiseMetadata
   *
   * @param data the server return information.
   * @throws IllegalArgumentException if any specified arguments are not acceptable
   * @throws VerifySdkException       if unable to parse the specified input data
   */
  public OnPremiseMetadata(String data) throws IllegalArgumentException, VerifySdkException {
    Log.i(TAG, LookupStrings.decode(""));
    try {
      SdkUtils.requireNotNull(data, LookupStrings.decode(""));

      // Configure Jackson to not fail on unknown properties
      // This will allow us to retrieve some properties and validate them as needed
      ObjectMapper mapper = new ObjectMapper();
      // Without ANY visibility, the package-private fields and private constructors of the parser
      // classes would not be bound.
      mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

      parser = mapper.readValue(data, OnPremiseMetadataParser.class);
      // The parser is assigned before this check, so callers can still read error and
      // error_description. The method list stays empty.
      if (parser.error != null) {
        // Server returned an error, just return
        return;
      }

      // If the server announces no mechanisms, the fallback below requires both endpoints and
      // always adds TOTP and user presence. Fingerprint is added only when hardware is detected.
      if (parser.discovery_mechanisms != null) {
        // Add an authentication method for each supported mechanism announced by the server
        for (String discoveryMechanism : parser.discovery_mechanisms) {
          // Unrecognised mechanisms are skipped. A repeated entry adds the same method again. A
          // null entry makes the switch throw NullPointerException, which the catch below does not
          // wrap.
          switch (discoveryMechanism) {
            case "urn:ibm:security:authentication:asf:mechanism:totp":
              SdkUtils.requireNotNull(parser.totp_shared_secret_endpoint, LookupStrings.decode(""));
              new TotpAuthenticationMethod();
              authenticationMethods.add(TotpAuthenticationMethod.create(null, parser.totp_shared_secret_endpoint, HmacAlgorithm.SHA1.toString(), new HashMap<String, Object>(), 6, "", 30));
              break;

            case "urn:ibm:security:authentication:asf:mechanism:mobile_user_approval:user_presence":
              SdkUtils.requireNotNull(parser.enrollment_endpoint, LookupStrings.decode(""));
              new SignatureAuthenticationMethod();
              authenticationMethods.add(SignatureAuthenticationMethod.create("", true, parser.enrollment_endpoint, Algorithm.SHA256withRSA.toString(),  new String[]{"SHA256withRSA"}, SubType.userPresence, new HashMap<String, Object>()));
              break;

            case "urn:ibm:security:authentication:asf:mechanism:mobile_user_approval:fingerprint":
              // The endpoint is checked before the hardware test, so a missing enrollment endpoint
              // fails even on devices without a fingerprint sensor.
              FingerprintManager fingerPrintManager = (FingerprintManager) AppComponents.Holder.instance.getContext().getSystemService("fingerprint");
              SdkUtils.requireNotNull(parser.enrollment_endpoint, LookupStrings.decode(""));
              if (fingerPrintManager != null && fingerPrintManager.isHardwareDetected()) {
                new SignatureAuthenticationMethod();
                authenticationMethods.add(SignatureAuthenticationMethod.create("", true, parser.enrollment_endpoint, Algorithm.SHA256withRSA.toString(),  new String[]{"SHA256withRSA"}, SubType.fingerprint, new HashMap<String, Object>()));
              } else {
                Log.i(TAG, LookupStrings.decode(""));
              }
              break;

            default:
              break;
          }
        }
      } else {
        SdkUtils.requireNotNull(parser.totp_shared_secret_endpoint, LookupStrings.decode(""));
        new TotpAuthenticationMethod();
        authenticationMethods.add(TotpAuthenticationMethod.create(null, parser.totp_shared_secret_endpoint, HmacAlgorithm.SHA1.toString(), new HashMap<String, Object>(), 6, "", 30));
        SdkUtils.requireNotNull(parser.enrollment_endpoint, LookupStrings.decode(""));
        new SignatureAuthenticationMethod();
        authenticationMethods.add(SignatureAuthenticationMethod.create("", true, parser.enrollment_endpoint, Algorithm.SHA256withRSA.toString(), new String[]{"SHA256withRSA"}, SubType.userPresence, new HashMap<String, Object>()));
        FingerprintManager fingerPrintManager = (FingerprintManager) AppComponents.Holder.instance.getContext().getSystemService("fingerprint");
        if (fingerPrintManager != null && fingerPrintManager.isHardwareDetected()) {
          new SignatureAuthenticationMethod();
          authenticationMethods.add(SignatureAuthenticationMethod.create("", true, parser.enrollment_endpoint, Algorithm.SHA256withRSA.toString(),  new String[]{"SHA256withRSA"}, SubType.fingerprint, new HashMap<String, Object>()));
        } else {
          Log.i(TAG, LookupStrings.decode(""));
        }
      }


      // An empty method list is only logged. The constructor still completes normally.
      if (authenticationMethods.size() == 0) {
        Log.i(TAG, LookupStrings.decode(""));
      }

    } catch (IllegalArgumentException | IOException e) {
      // Parse failures and argument failures are both reported as REGISTRATION_UNABLE_TO_PARSE,
      // with the raw server response attached.
      VerifySdkException ex = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
      ex.put("server_response", data);
      ex.toString();
      throw ex;
    } finally {
      // Runs on every exit, including the early return for a server error.
      Log.i(TAG, LookupStrings.decode(""));
    }
  }

  /**
   * Returns the service name from the metadata or the host of the enrollment endpoint.
   *
   * @return The service name
   */
  public final String getServiceName() {
    // Get the service name either from the metadata
    // or the host name from the enrollment endpoint
    if (parser.metadata != null && parser.metadata.service_name != null) {
      // Get the service name from metadata
      return parser.metadata.service_name;
    }

    Log.i(TAG, LookupStrings.decode(""));
    if (parser.enrollment_endpoint != null) {
      // Attempt to get the service name from the enrollment endpoint
      HttpUrl url = HttpUrl.parse(parser.enrollment_endpoint);
      // HttpUrl.parse returns null for input that is not a valid http or https URL.
      if (url != null) {
        return url.url().getHost();
      }
    }

    // Returned when there is no metadata name and no parseable enrollment endpoint.
    return "";
  }
}
