package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LookupStrings;

@SuppressLint("LongLogTag") public class OnPremiseAuthenticator implements IMfaAuthenticator
{
    public static final String logTag = "com.ibm.security.verifysdk.OnPremiseAuthenticator(v2.1.13)";

    public String identifier;
    public String name;
    public String accountName;
    public OAuthToken oauthToken;
    public Map<String, String> theme;

    public String transactionUri;
    public String registrationUri;
    public String qrLoginUri;
    public String detailsUri;

    public List<AuthenticationMethod> availableMethods = new ArrayList<>();
    public List<AuthenticationMethod> enrolledMethods = new ArrayList<>();

    public String clientId = "";

    public boolean ignoreSsl = false;

    @Override public int describeContents()
    {
        return 0;
    }

    @Override public String getAccountName() {
        return this.accountName;
    }

    @Override public List<AuthenticationMethod> getAvailableMethods() {
        return this.availableMethods;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getDetailsUri() {
        return this.detailsUri;
    }

    @Override public List<AuthenticationMethod> getEnrolledMethods() {
        return this.enrolledMethods;
    }

    @Override public String getIdentifier() {
        return identifier;
    }

    @Override public String getKeyName(SubType subType) {
        if (subType == null) return "";
        return getIdentifier() + '.' + subType.toString();
    }

    @Override public String getName() {
        return this.name;
    }

    @Override
    @JsonProperty("token")
    @JsonSerialize(as = OAuthToken.class)
    public OAuthToken getOauthToken() {
        return oauthToken;
    }

    public String getQrLoginUri() {
        return qrLoginUri;
    }

    @Override public String getRegistrationUri() {
        return registrationUri;
    }

    @Override public Map<String, ?> getTheme() {
        return theme;
    }

    @Override public String getTransactionUri() {
        return transactionUri;
    }

    @Override public boolean hasAvailableMethod(SubType subType) {
        if (subType == null) {
            return false;
        }
        for (AuthenticationMethod am : getAvailableMethods()) {
            if (am.getSubType().equals(subType)) return true;
        }
        return false;
    }
    
    @JsonProperty("ignoreSSL")
    public boolean isIgnoreSsl() {
        return ignoreSsl;
    }

    @Override public String serializeToJson() throws VerifySdkException{
        return serializeToJson(true);
    }

    @Override public void setAccountName(String accountName) {
        this.accountName = accountName == null ? "" : accountName;
    }

    @Override public void setAvailableMethods(List<AuthenticationMethod> availableMethods) {
        this.availableMethods = SdkUtils.toParcelableList(availableMethods, AuthenticationMethod.CREATOR);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId == null ? "" : clientId;
    }

    @Override public void setEnrolledMethods(List<AuthenticationMethod> enrolledMethods) {
        this.enrolledMethods = SdkUtils.toParcelableList(enrolledMethods, AuthenticationMethod.CREATOR);
    }

    public void setIgnoreSSL(boolean ignoreSsl) {
        this.ignoreSsl = ignoreSsl;
    }

    @Override public void setOAuthToken(OAuthToken oauthToken) {
        this.oauthToken = oauthToken;
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(accountName);
        // pack oauth token into a bundle in a parcel, notice this may be null
        Bundle oauthTokenBundle = new Bundle();
        oauthTokenBundle.putSerializable("OAuthToken", oauthToken);
        dest.writeBundle(oauthTokenBundle);
        // pack theme into a bundle in a parcel, notice this could be null
        Bundle themeBundle = SdkUtils.mapToBundle(this.theme);
        dest.writeBundle(themeBundle);
        dest.writeString(transactionUri);
        dest.writeString(registrationUri);
        dest.writeString(qrLoginUri);
        dest.writeString(detailsUri);
        dest.writeTypedList(availableMethods);
        dest.writeTypedList(enrolledMethods);
        dest.writeString(clientId);
        dest.writeInt(ignoreSsl ? 1 : 0);
    }

    public static final Parcelable.Creator<OnPremiseAuthenticator> CREATOR = new Parcelable.Creator<OnPremiseAuthenticator>() {
        @Override public OnPremiseAuthenticator createFromParcel(Parcel source) {
            return new OnPremiseAuthenticator(source);
        }

        @Override public OnPremiseAuthenticator[] newArray(int size) {
            return new OnPremiseAuthenticator[size];
        }
    };

    private OnPremiseAuthenticator (final Parcel src)
    {
        this.identifier = src.readString();
        this.name = src.readString();
        this.accountName = src.readString();
        // retrieve object from a bundle in a parcel
        Bundle oauthTokenBundle = src.readBundle(OAuthToken.class.getClassLoader());
        this.oauthToken = (OAuthToken) oauthTokenBundle.getSerializable("OAuthToken");
        this.theme = SdkUtils.bundleToMap(src.readBundle(HashMap.class.getClassLoader()));
        this.transactionUri = src.readString();
        this.registrationUri = src.readString();
        this.qrLoginUri = src.readString();
        this.detailsUri = src.readString();
        this.availableMethods = new ArrayList<>();
        this.enrolledMethods = new ArrayList<>();
        src.readTypedList(this.availableMethods, AuthenticationMethod.CREATOR);
        src.readTypedList(this.enrolledMethods, AuthenticationMethod.CREATOR);
        this.clientId = src.readString();
        this.ignoreSsl = src.readInt() == 1;
    }

    @SuppressWarnings("unused") public static class OnPremiseAuthenticatorParser
    {
        @JsonProperty("availableMethods") JsonNode[] availableMethods;
        @JsonProperty("enrolledMethods") JsonNode[] enrolledMethods;
        @JsonProperty("token") JsonNode oauthToken;
        @JsonProperty("theme") JsonNode theme;
        @JsonProperty("identifier") String identifier;
        @JsonProperty("name") String name;
        @JsonProperty("accountName") String accountName;
        @JsonProperty("clientId") String clientId;
        @JsonProperty("ignoreSSL") boolean ignoreSSL;
        @JsonProperty("registrationUri") String registrationUri;
        @JsonProperty("transactionUri") String transactionUri;
        @JsonProperty("qrLoginUri") String qrLoginUri;
        @JsonProperty("detailsUri") String detailsUri;

        private OnPremiseAuthenticatorParser() {}
    }

    /**
     * Serialize an authenticator and all its associated properties including oauthToken into a json string
     * @return json string
     */
    @Override public String serializeToJson(boolean mask) throws VerifySdkException {
        try {
            ObjectMapper om = new ObjectMapper();
            om.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
            om.setDateFormat(new ISO8601DateFormat());
            String json = om.writer().writeValueAsString(this);
            JSONObject jsonObject = new JSONObject(json);
            // Remove availableMethods and enrolledMethods.
            jsonObject.remove("availableMethods");
            jsonObject.remove("enrolledMethods");
            // Support serialization for availableMethods
            JSONArray availableMethods = methodsToJson(this.availableMethods);
            jsonObject.put(LookupStrings.lookup(""), availableMethods);
            // Support serialization for enrolledMethods
            JSONArray enrolledMethods = methodsToJson(this.enrolledMethods);
            jsonObject.put(LookupStrings.lookup(""), enrolledMethods);
            json = jsonObject.toString();
            // mask tokens
            if (mask) {
                // create twelve asterisks
                char[] chars = new char[12];
                Arrays.fill(chars, '*');
                // mask access token. only display last four characters.
                String accessToken = getOauthToken() != null ? getOauthToken().getAccessToken() : null;
                if (accessToken != null && accessToken.length() > 4) {
                    String first = accessToken.substring(0, accessToken.length()-4);
                    json = json.replace(first, new String(chars));
                }
                // mask refresh token. only display last four characters.
                String refreshToken = getOauthToken() != null ? getOauthToken().getRefreshToken() : null;
                if (refreshToken != null && refreshToken.length() > 4) {
                    String first = refreshToken.substring(0, refreshToken.length()-4);
                    json = json.replace(first, new String(chars));
                }
            }
            return json;
        }
        catch (JsonProcessingException e) { throw new VerifySdkException(e, ErrorCode.GENERAL_UNABLE_TO_SERIALIZE, e.getMessage()); }
        catch (JSONException e) { throw new VerifySdkException(e, ErrorCode.GENERAL_UNABLE_TO_SERIALIZE, e.getMessage()); }
    }

    /**
     * Parse authentication methods to json array.
     * @param methods methods to convert
     * @return json array holding the TOTP and signature methods
     * @throws JSONException if a value cannot be written
     */
    private JSONArray methodsToJson(List<AuthenticationMethod> methods) throws JSONException {
        final JSONArray methodsArray = new JSONArray();
        for (AuthenticationMethod method : methods) {
            final JSONObject finalMethod = new JSONObject();
            // TOTP
            if (method instanceof TotpAuthenticationMethod) {
                TotpAuthenticationMethod castedMethod = (TotpAuthenticationMethod) method;
                JSONObject additionalData = new JSONObject();
                additionalData.put(LookupStrings.lookup(""), castedMethod.digits);
                additionalData.put(LookupStrings.lookup(""), castedMethod.secret);
                additionalData.put(LookupStrings.lookup(""), castedMethod.period);
                additionalData.put(LookupStrings.lookup(""), castedMethod.getAlgorithm());
                finalMethod.put(LookupStrings.lookup(""), additionalData);
                finalMethod.put(LookupStrings.lookup(""), castedMethod.id);
                finalMethod.put(LookupStrings.lookup(""), castedMethod.isEnabled());
                finalMethod.put(LookupStrings.lookup(""), castedMethod.getSubType().toString());
                finalMethod.put(LookupStrings.lookup(""), castedMethod.getMethodType().toString());
                finalMethod.put(LookupStrings.lookup(""), castedMethod.getEnrollmentUri());
                methodsArray.put(finalMethod);
                continue;
            }
            // Signature
            if (method instanceof SignatureAuthenticationMethod) {
                SignatureAuthenticationMethod castedMethod = (SignatureAuthenticationMethod) method;
                JSONObject additionalData = new JSONObject();
                Map<String, String> additionalDataMap = castedMethod.getAdditionalData();
                for (Map.Entry<String, String> entry : additionalDataMap.entrySet()) {
                    additionalData.put(entry.getKey(), entry.getValue());
                }
                JSONArray additionalDataArray = new JSONArray();
                additionalDataArray.put(additionalData);
                JSONObject innerAdditionalData = new JSONObject();
                innerAdditionalData.put(LookupStrings.lookup(""), additionalDataArray);
                innerAdditionalData.put(LookupStrings.lookup(""), castedMethod.getAlgorithm());
                String[] supportedAlgorithms = new String[castedMethod.getSupportedAlgorithms().size()];
                supportedAlgorithms = castedMethod.getSupportedAlgorithms().toArray(supportedAlgorithms);
                innerAdditionalData.put(LookupStrings.lookup(""), new JSONArray(supportedAlgorithms));
                finalMethod.put(LookupStrings.lookup(""), innerAdditionalData);
                finalMethod.put(LookupStrings.lookup(""), castedMethod.id);
                finalMethod.put(LookupStrings.lookup(""), castedMethod.isEnabled());
                finalMethod.put(LookupStrings.lookup(""), castedMethod.getSubType().toString());
                finalMethod.put(LookupStrings.lookup(""), castedMethod.getMethodType().toString());
                finalMethod.put(LookupStrings.lookup(""), castedMethod.getEnrollmentUri());
                methodsArray.put(finalMethod);
            }
        }
        return methodsArray;
    }

    /**
     * Deserialize the arguments packed in json string into a authenticator
     * @param json string
     * @throws VerifySdkException
     */
    public OnPremiseAuthenticator(String json) throws VerifySdkException, IllegalArgumentException {
        try {
            Log.i(logTag, LookupStrings.lookup(""));
            SdkUtils.requireNotNull(json, LookupStrings.lookup(""));


            ObjectMapper om = new ObjectMapper();
            // map all members regardless of their visibility
            om.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            OnPremiseAuthenticatorParser result = om.readValue(json, OnPremiseAuthenticatorParser.class);

            // validate parameters
            SdkUtils.requireNotNull(result.identifier, LookupStrings.lookup(""));
            SdkUtils.requireNotNull(result.name, LookupStrings.lookup(""));
            SdkUtils.requireNotNull(result.accountName, LookupStrings.lookup(""));
            SdkUtils.requireNotNull(result.transactionUri, LookupStrings.lookup(""));
            SdkUtils.requireNotNull(result.registrationUri, LookupStrings.lookup(""));
            SdkUtils.requireNotNull(result.availableMethods, LookupStrings.lookup(""));
            SdkUtils.requireNotNull(result.enrolledMethods, LookupStrings.lookup(""));
            SdkUtils.requireNotNull(result.clientId, LookupStrings.lookup(""));
            LookupStrings.lookup("");

            this.identifier = result.identifier;
            this.name = result.name;
            this.accountName = result.accountName;
            this.qrLoginUri = (result.qrLoginUri == null) ? "" : result.qrLoginUri;
            this.detailsUri = (result.detailsUri == null) ? "" : result.detailsUri;
            this.theme = (result.theme == null || result.theme.isNull()) ? new HashMap<String, String>() : SdkUtils.parseJsonMap(result.theme.toString());
            this.transactionUri = result.transactionUri;
            this.registrationUri = result.registrationUri;
            this.oauthToken = (result.oauthToken == null) ? new OAuthToken("") : new OAuthToken(result.oauthToken.toString());
            // pick the concrete method class by the "type" value of each entry
            for (JsonNode method : result.availableMethods) {
                if (method.get("type").asText().equals(MethodType.totp.toString())) {
                    this.availableMethods.add(new TotpAuthenticationMethod((method.toString())));
                } else if (method.get("type").asText().equals(MethodType.signature.toString())){
                    this.availableMethods.add(new SignatureAuthenticationMethod((method.toString())));
                }
            }
            for (JsonNode method : result.enrolledMethods) {
                if (method.get("type").asText().equals(MethodType.totp.toString())) {
                    this.enrolledMethods.add(new TotpAuthenticationMethod((method.toString())));
                } else if (method.get("type").asText().equals(MethodType.signature.toString())){
                    this.enrolledMethods.add(new SignatureAuthenticationMethod((method.toString())));
                }
            }
            this.clientId = result.clientId;
            this.ignoreSsl = result.ignoreSSL;
        }
        catch (IOException e) {
            VerifySdkException se = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            se.put("data", json);
            throw se;
        }
        finally {
            Log.i(logTag, LookupStrings.lookup(""));
        }
    }

    public OnPremiseAuthenticator(OnPremiseMetadata metadata, OAuthToken token, String clientId, String detailsUri) {
        this.name = metadata.getServiceName();
        this.identifier = clientId;
        this.registrationUri = metadata.parser.token_endpoint;
        this.transactionUri = metadata.parser.authntrxn_endpoint;
        JsonNode theme = null;
        if (metadata.parser.metadata != null) {
            theme = metadata.parser.metadata.theme;
        }
        if (theme == null || theme.isNull()) {
            this.theme = new HashMap<String, String>();
        } else {
            try {
                this.theme = SdkUtils.parseJsonMap(metadata.parser.metadata.theme.toString());
            } catch (IllegalArgumentException e) {
                this.theme = new HashMap<String, String>();
            }
        }
        this.qrLoginUri = metadata.parser.qrlogin_endpoint != null ? metadata.parser.qrlogin_endpoint : metadata.parser.metadata != null && metadata.parser.metadata.qrlogin_endpoint != null ? metadata.parser.metadata.qrlogin_endpoint : "";
        this.detailsUri = detailsUri;
        if (token.getAdditionalData().containsKey("display_name")) {
            this.accountName = token.getAdditionalData().get("display_name").toString();
        } else {
            this.accountName = metadata.getServiceName();
        }
        this.oauthToken = token;
        this.availableMethods = metadata.authenticationMethods;
    }
}
