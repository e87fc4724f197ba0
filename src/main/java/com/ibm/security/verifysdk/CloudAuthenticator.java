/*
 * Holds one cloud account in three forms: built from a registration answer (CloudMetadata plus
 * OAuthToken), read back from the JSON that serializeToJson writes, and written to and read from a
 * Parcel. The JSON reader rebuilds a method as a TotpAuthenticationMethod when its methodType is
 * totp and as a SignatureAuthenticationMethod otherwise; methodsToJson writes those two kinds in
 * the shape the reader expects. The Parcel writer and the private Parcel constructor must handle
 * fields in the same order. The no-argument serializeToJson masks tokens.
 */
package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account registered with a cloud tenant: its tokens, its URIs and its authentication methods.
 * Kept as JSON by the app, handed between screens as a Parcelable.
 */
@SuppressLint("LongLogTag")
public class CloudAuthenticator implements IMfaAuthenticator
{
    public String identifier;
    public String name;
    public String accountName;
    public OAuthToken oauthToken;
    /**
     * Starts as an empty map, so an account without a theme never returns null from getTheme.
     */
    public Map<String, String> theme = new HashMap<>();
    public String transactionUri;
    public String registrationUri;
    public List<AuthenticationMethod> availableMethods = new ArrayList<>();
    public List<AuthenticationMethod> enrolledMethods = new ArrayList<>();

    /**
     * Creates the account from a registration answer.
     *
     * @param metadata       the methods and service details the tenant offered
     * @param token          the tokens issued; its "id" is the authenticator's identifier
     * @param accountName    the account's name
     * @param transactionUri where the account's transactions are fetched
     */
    public CloudAuthenticator(CloudMetadata metadata, OAuthToken token, String accountName, String transactionUri)
    {
        // The identifier comes from the token's additional data under "id"; a missing id gives "",
        // whereas the JSON constructor rejects a missing identifier.
        Object id = token.getAdditionalData().get("id");
        this.identifier = id == null ? "" : id.toString();
        this.oauthToken = token;
        this.accountName = accountName == null ? "" : accountName;
        this.transactionUri = transactionUri;
        // The metadata may be absent, in which case name falls back to "" and registrationUri to
        // null.
        CloudMetadata.CloudMetadataParser.Metadata meta = metadata.parser.metadata;
        this.name = meta != null && meta.serviceName != null ? meta.serviceName : "";
        this.registrationUri = meta != null ? meta.registrationUri : null;
        // The theme is replaced only when the node is present and not JSON null; otherwise the
        // empty field initializer stays.
        if (meta != null && meta.customAttributes != null && meta.customAttributes.theme != null && !meta.customAttributes.theme.isNull()) {
            this.theme = SdkUtils.parseJsonMap(meta.customAttributes.theme.toString());
        }
        setAvailableMethods(metadata.methods);
    }

    /**
     * Reads an account written by {@link #serializeToJson(boolean)}.
     */
    public CloudAuthenticator(String json) throws VerifySdkException, IllegalArgumentException
    {
        try {
            SdkUtils.requireNotNull(json, "json");
            ObjectMapper om = new ObjectMapper();
            om.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            JsonNode root = om.readTree(json);
            // asText(null) turns a missing key into null, so the requireNotNull checks below
            // reject it, while name and accountName default to "".
            this.identifier = root.path("identifier").asText(null);
            this.name = root.path("name").asText("");
            this.accountName = root.path("accountName").asText("");
            this.transactionUri = root.path("transactionUri").asText(null);
            this.registrationUri = root.path("registrationUri").asText(null);
            SdkUtils.requireNotNull(identifier, "identifier");
            SdkUtils.requireNotNull(transactionUri, "transactionUri");
            SdkUtils.requireNotNull(registrationUri, "registrationUri");
            JsonNode theme = root.get("theme");
            if (theme != null && !theme.isNull()) {
                this.theme = SdkUtils.parseJsonMap(theme.toString());
            }
            JsonNode token = root.get("token");
            // With no token, or a JSON null token, oauthToken stays null and serializeToJson later
            // writes no "token" key.
            this.oauthToken = token == null || token.isNull() ? null : new OAuthToken(token.toString());
            this.availableMethods = methodsFromJson(root.get("availableMethods"));
            this.enrolledMethods = methodsFromJson(root.get("enrolledMethods"));
        }
        catch (IOException e) {
            VerifySdkException se = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            se.put("data", json);
            throw se;
        }
    }

    private static List<AuthenticationMethod> methodsFromJson(JsonNode methods) throws VerifySdkException
    {
        List<AuthenticationMethod> result = new ArrayList<>();
        // An absent key gives an empty list rather than null.
        if (methods == null) {
            return result;
        }
        for (JsonNode method : methods) {
            // Any methodType other than totp, including a missing one, is read as a signature
            // method.
            if (MethodType.totp.toString().equals(method.path("methodType").asText())) {
                result.add(new TotpAuthenticationMethod(method.toString()));
            } else {
                result.add(new SignatureAuthenticationMethod(method.toString()));
            }
        }
        return result;
    }

    private static JSONArray methodsToJson(List<AuthenticationMethod> methods) throws JSONException
    {
        JSONArray array = new JSONArray();
        for (AuthenticationMethod method : methods) {
            // Each entry has id, enabled, enrollmentUri, methodType and subType at the top level,
            // with the type-specific fields under "attributes".
            JSONObject attributes = new JSONObject().put("algorithm", method.getAlgorithm());
            String id;
            if (method instanceof TotpAuthenticationMethod) {
                TotpAuthenticationMethod totp = (TotpAuthenticationMethod) method;
                id = totp.id;
                attributes.put("digits", totp.digits).put("period", totp.period).put("secret", totp.secret);
            } else {
                // Every method that is not TOTP is cast to SignatureAuthenticationMethod here, so
                // another kind would throw ClassCastException.
                id = ((SignatureAuthenticationMethod) method).id;
                attributes.put("supportedAlgorithms", new JSONArray(method.getSupportedAlgorithms()));
                attributes.put("additionalData", new JSONObject(method.getAdditionalData()));
            }
            array.put(new JSONObject().put("id", id).put("enabled", method.isEnabled())
                    .put("enrollmentUri", method.getEnrollmentUri()).put("methodType", method.getMethodType().toString())
                    .put("subType", method.getSubType().toString()).put("attributes", attributes));
        }
        return array;
    }

    @Override public String serializeToJson() throws VerifySdkException
    {
        // The no-argument form masks tokens.
        return serializeToJson(true);
    }

    /**
     * Writes the account and its token as JSON.
     *
     * @param mask whether the tokens are masked but for their last four characters
     */
    @Override public String serializeToJson(boolean mask) throws VerifySdkException
    {
        try {
            JSONObject json = new JSONObject();
            json.put("identifier", identifier).put("name", name).put("accountName", accountName)
                    .put("transactionUri", transactionUri).put("registrationUri", registrationUri)
                    .put("theme", new JSONObject(theme))
                    .put("availableMethods", methodsToJson(availableMethods))
                    .put("enrolledMethods", methodsToJson(enrolledMethods));
            if (oauthToken != null) {
                json.put("token", new JSONObject(oauthToken.serializeToJson()));
            }
            String result = json.toString();
            // Masking runs on the finished text, so every occurrence of a token's prefix anywhere
            // in the JSON is replaced. For example, access token "abcdef123456" has its first
            // eight characters replaced, leaving "************3456".
            if (mask && oauthToken != null) {
                result = maskToken(result, oauthToken.getAccessToken());
                result = maskToken(result, oauthToken.getRefreshToken());
            }
            return result;
        }
        catch (JSONException e) {
            // A JSON failure is rethrown as GENERAL_UNABLE_TO_SERIALIZE with the original message.
            throw new VerifySdkException(e, ErrorCode.GENERAL_UNABLE_TO_SERIALIZE, e.getMessage());
        }
    }

    private static String maskToken(String json, String token)
    {
        // A null token, or one of four characters or fewer, has no prefix to hide and is left as
        // it is.
        if (token == null || token.length() <= 4) {
            return json;
        }
        return json.replace(token.substring(0, token.length() - 4), "************");
    }

    @Override public String getIdentifier() { return identifier; }

    @Override public String getName() { return name; }

    @Override public String getAccountName() { return accountName; }

    @Override public void setAccountName(String accountName) { this.accountName = accountName == null ? "" : accountName; }

    @Override public String getKeyName(SubType subType)
    {
        // For example, identifier "abc" with subtype fingerprint gives "abc.fingerprint"; a null
        // subtype gives "".
        if (subType == null) return "";
        return getIdentifier() + '.' + subType.toString();
    }

    @Override public String getRegistrationUri() { return registrationUri; }

    @Override public String getTransactionUri() { return transactionUri; }

    @Override public Map<String, ?> getTheme() { return theme; }

    /** Cloud tenants are reached with the normal certificate checks. */
    @JsonIgnore public boolean isIgnoreSsl() { return false; }

    @Override public boolean hasAvailableMethod(SubType subType)
    {
        // A null subtype matches nothing rather than being compared.
        if (subType == null) {
            return false;
        }
        for (AuthenticationMethod am : getAvailableMethods()) {
            if (am.getSubType().equals(subType)) return true;
        }
        return false;
    }

    /**
     * The property name "token" matches the key that serializeToJson writes and the JSON
     * constructor reads.
     */
    @Override @JsonProperty("token") public OAuthToken getOauthToken() { return oauthToken; }

    @Override public void setOAuthToken(OAuthToken token) { this.oauthToken = token; }

    @Override public List<AuthenticationMethod> getEnrolledMethods() { return enrolledMethods; }

    @Override public void setEnrolledMethods(List<AuthenticationMethod> enrolledMethods)
    {
        // Stores the list that SdkUtils.toParcelableList returns for the argument, built with
        // AuthenticationMethod.CREATOR.
        this.enrolledMethods = SdkUtils.toParcelableList(enrolledMethods, AuthenticationMethod.CREATOR);
    }

    @Override public List<AuthenticationMethod> getAvailableMethods() { return availableMethods; }

    @Override public void setAvailableMethods(List<AuthenticationMethod> availableMethods)
    {
        // Stores the list that SdkUtils.toParcelableList returns for the argument, built with
        // AuthenticationMethod.CREATOR.
        this.availableMethods = SdkUtils.toParcelableList(availableMethods, AuthenticationMethod.CREATOR);
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        // The order here is identifier, name, accountName, token bundle, theme bundle, the two
        // URIs, then the two method lists; the Parcel constructor reads in this exact order, so
        // both sides must change together.
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(accountName);
        Bundle oauthTokenBundle = new Bundle();
        // The token travels as a Serializable inside its own Bundle under "OAuthToken".
        oauthTokenBundle.putSerializable("OAuthToken", oauthToken);
        dest.writeBundle(oauthTokenBundle);
        dest.writeBundle(SdkUtils.mapToBundle(this.theme));
        dest.writeString(transactionUri);
        dest.writeString(registrationUri);
        dest.writeTypedList(availableMethods);
        dest.writeTypedList(enrolledMethods);
    }

    public static final Parcelable.Creator<CloudAuthenticator> CREATOR = new Parcelable.Creator<CloudAuthenticator>() {
        @Override public CloudAuthenticator createFromParcel(Parcel source) { return new CloudAuthenticator(source); }

        @Override public CloudAuthenticator[] newArray(int size) { return new CloudAuthenticator[size]; }
    };

    private CloudAuthenticator(final Parcel src)
    {
        this.identifier = src.readString();
        this.name = src.readString();
        this.accountName = src.readString();
        // The bundle is read with OAuthToken's class loader so the serialized token can be
        // resolved.
        this.oauthToken = (OAuthToken) src.readBundle(OAuthToken.class.getClassLoader()).getSerializable("OAuthToken");
        this.theme = SdkUtils.bundleToMap(src.readBundle(HashMap.class.getClassLoader()));
        this.transactionUri = src.readString();
        this.registrationUri = src.readString();
        // readTypedList fills the list it is given; the field initializers have already created
        // empty lists, so each list starts empty here.
        src.readTypedList(this.availableMethods, AuthenticationMethod.CREATOR);
        src.readTypedList(this.enrolledMethods, AuthenticationMethod.CREATOR);
    }
}
