package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object representation of the accessTokenResponse received after authorizing the application.
 */
@JsonPropertyOrder({
        "accessToken",
        "refreshToken",
        "createdOn",
        "expiresOn",
        "scope",
        "tokenType"})
@SuppressLint("LongLogTag")
public class OAuthToken implements Serializable {


    /**
     * Logging tag, the fully qualified class name with the SDK version.
     */
    private static final String TAG = "com.ibm.security.verifysdk.OAuthToken(v2.1.5)";


    // Changing this value makes previously serialized instances fail to deserialize.
    private static final long serialVersionUID = 8878816365662243844L;


    /**
     * Access Token.
     */
    private String accessToken;


    /**
     * Map of additional data obtained from server response.
     */
    private Map<String, Object> additionalData;


    /**
     * Date the token was created.
     */
    private Date createdOn = new Date(System.currentTimeMillis());


    /**
     * Date the token expires.
     */
    private Date expiresOn = new Date(System.currentTimeMillis());


    /**
     * The Refresh Token.
     */
    private String refreshToken;


    /**
     * The scopes the {@link #accessToken} can access.
     */
    private String[] scope;


    /**
     * The tokenType.
     */
    private String tokenType;


    /**
     * Creates a token from a JSON server response.
     *
     * @param response The JSON server response.
     * @throws VerifySdkException  Thrown if we cannot parse the JSON response into an OAuthToken object.
     */
    public OAuthToken(final String response) throws VerifySdkException, IllegalArgumentException {
        Log.i(TAG, LogHelper.a("bkKgpqa47mNqcqyEn2J6"));

        // A missing access token or expiry raises IllegalArgumentException inside this block,
        // which is caught below and rethrown as a VerifySdkException, so callers only ever see
        // VerifySdkException.
        try {
            // Prerequisites.
            SdkUtils.requireNotNull(response, LogHelper.a("LkZBBoMKHm1ju6LiLpw0"));


            // Configure the object mapper to parse the JSON.
            ObjectMapper mapper = new ObjectMapper();
            // Any visibility lets Jackson reach the parser's private scopeNode and its private
            // constructor.
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            // Server fields the parser does not declare are ignored instead of failing the whole
            // parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);


            // Parse the JSON.
            OAuthTokenParser parser = mapper.readValue(response, OAuthTokenParser.class);
            // The same response is read a second time into a plain map of every top-level key, so
            // fields the parser has no slot for survive as additional data.
            this.additionalData = mapper.readValue(response, new TypeReference<HashMap<String, Object>>() {});


            // Cycle through the variants of the parameter names.
            if (parser.accessToken != null) { this.accessToken = parser.accessToken; }
            else if (parser.access_token != null) { this.accessToken = parser.access_token; }
            else { throw new IllegalArgumentException(LogHelper.a("5BGfDMlGUeoB3O3YfVQ2"));}


            // Refresh Token is optional.
            if (parser.refreshToken  != null) { this.refreshToken = parser.refreshToken; }
            else if (parser.refresh_token  != null) { this.refreshToken = parser.refresh_token; }
            else { this.refreshToken = ""; }


            // An expiresIn or expires_in of 0 counts as absent, so the absolute dates are only
            // consulted when both are 0. The int is widened to long before multiplying, so large
            // values do not overflow. For example, expires_in 3600 gives now plus 3,600,000 ms.
            // Relative lifetimes win over absolute dates, and camelCase is checked before
            // snake_case here, the reverse of the createdOn order below.
            if (parser.expiresIn != 0) { this.expiresOn = new Date (System.currentTimeMillis() + parser.expiresIn  * 1000L); }
            else if (parser.expires_in != 0) { this.expiresOn = new Date (System.currentTimeMillis() + parser.expires_in  * 1000L); }
            else if (parser.expires_on != null) { this.expiresOn = parser.expires_on; }
            else if (parser.expiresOn != null) { this.expiresOn = parser.expiresOn; }
            else { throw new IllegalArgumentException(LogHelper.a("2LM39kLfI1Gzy5u8SBJj"));}


            // createdOn is Optional.
            if (parser.created_on != null) { this.createdOn = parser.created_on; }
            else if (parser.createdOn != null) { this.createdOn = parser.createdOn; }


            // Set token type.
            if (parser.token_type != null) { this.tokenType = parser.token_type; }
            else { this.tokenType = "Bearer"; }


            // Populates the scope.
            this.scope = parser.getScope();


            // Remove the fields we parsed separately so they don't appear twice when serialized.
            this.additionalData.remove(LogHelper.a("R4wxq1KhjWf2RpGEArhH"));
            this.additionalData.remove(LogHelper.a("MpwYJbNs9mszG6FfzlmP"));
            this.additionalData.remove(LogHelper.a("7NOQzya7AsEoJ9P3BqbD"));
            this.additionalData.remove(LogHelper.a("GvQEPppOWCmETCe0rbrK"));
            this.additionalData.remove(LogHelper.a("wmahl1IiOlFp3211kDqZ"));
            this.additionalData.remove(LogHelper.a("3sBzkIed78FgW86i8OPO"));
            this.additionalData.remove(LogHelper.a("k84C6DwcnpTScZJLOX4h"));
            this.additionalData.remove(LogHelper.a("PbLVAQdfFRQGly5oGFkl"));
            this.additionalData.remove(LogHelper.a("r5C1f335jX7QXm3LV28Z"));
            this.additionalData.remove(LogHelper.a("JekhsBLMLOikjBKDoafR"));
            this.additionalData.remove(LogHelper.a("GktZNW8d0CcViCnZFQhg"));
            this.additionalData.remove(LogHelper.a("me3mRSBXCzai4p4iyRXG"));
            this.additionalData.remove(LogHelper.a("XYEB4tcE7M9CRN4TvGSF"));
            this.additionalData.remove(LogHelper.a("vv06O2bxORTrD8ccS2Yg"));
            this.additionalData.remove(LogHelper.a("v1yiaqGfcJqIpERXwoVg"));
        }
        catch (IOException | IllegalArgumentException exception) {

            // Set up our VerifySDKException.
            VerifySdkException e = new VerifySdkException(exception, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            // The raw response is attached to the exception so the unparsed payload travels with
            // the error.
            e.put("server_response", response);
            e.toString();

            // Rethrow the exception.
            throw e;
        }
        finally {
            // This runs on both success and failure, so the exit log always pairs with the entry
            // log.
            Log.i(TAG, LogHelper.a("TTFmLM0HRehRlPHMg7R7"));
        }
    }


    /**
     * Helper method that creats the HTTP Authentication header. This would normally be used to add it to
     * an HTTP request.
     *
     * @return The HTTP Authentication header in the form "tokenType accessToken".
     */
    @SuppressWarnings("unused")
    public String createAuthorizationHeader()
    {
        // With the default type this yields, for example, "Bearer abc123". A null access token
        // would appear as the text "null", though the constructor always rejects that case.
        return tokenType + " " + accessToken;
    }


    /**
     * Returns the AccessToken.
     *
     * @return The AccessToken.
     */
    @SuppressWarnings("unused")
    public String getAccessToken() {
        return this.accessToken;
    }


    /**
     * Returns the additional attributes. These are all attributes other than the known token
     * attributes.
     *
     * @return The additional data map.
     */
    @JsonAnyGetter
    @SuppressWarnings("unused")
    public Map<String, Object> getAdditionalData() {
        return this.additionalData;
    }


    /**
     * Returns the date that the token was created.
     *
     * @return the date the token was created.
     */
    @SuppressWarnings("unused")
    public Date getCreatedOn() {
        return this.createdOn;
    }


    /**
     * Returns the date that the token expires.
     *
     * @return the date the token expires.
     */
    @SuppressWarnings("unused")
    public Date getExpiresOn() {
        return this.expiresOn;
    }


    /**
     * Returns the refresh token.
     *
     * @return The refresh token bound to this AccessToken.
     */
    @SuppressWarnings("unused")
    public String getRefreshToken() {
        return this.refreshToken;
    }


    /**
     * Returns the scopes associated with this AccessToken. The scopes are placed into an array
     * of strings.
     *
     * @return The scopes bound to this AccessToken.
     */
    @SuppressWarnings("unused")
    public String[] getScope() {
        return this.scope;
    }


    /**
     * Returns the tokenType associated with this AccessToken.
     *
     * @return The tokenType bound to this AccessToken.
     */
    @SuppressWarnings("unused")
    public String getTokenType() {
        return this.tokenType;
    }


    /**
     * Indicates whether the accessToken has expired, i.e. expiration date is before the current time.
     *
     * @return True if the token has expired.
     */
    @SuppressWarnings("unused")
    public boolean hasTokenExpired() {
        // This is a strict comparison, so a token expiring exactly now is not yet reported as
        // expired.
        return this.expiresOn.before(new Date(System.currentTimeMillis()));
    }


    /**
     * Returns a JSON representation of the OAuthToken
     *
     * @return A JSON representation of the OAuthToken
     *
     * @throws VerifySdkException Thrown if we cannot serialise into a JSON object.
     */
    @SuppressWarnings("unused")
    public String serializeToJson() throws VerifySdkException {
        try {

            // Create an Objectmapper.
            ObjectMapper mapper = new ObjectMapper();
            // Dates are written as ISO 8601 text rather than epoch milliseconds, and the
            // constructor's Date fields read that format back.
            mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
            mapper.setDateFormat(new ISO8601DateFormat());


            // Convert to JSON String and then to a JSON object.
            String json = mapper.writeValueAsString(this);
            JSONObject object = new JSONObject(json);


            // Iterate through the additional data and add to the JSON object.
            for (Map.Entry<String, Object> entry : this.additionalData.entrySet()) {
                // Every additional entry is written onto the object again. JSONObject.put replaces
                // any key already present, so a server field wins over a same-named bean property.
                object.put(entry.getKey(), entry.getValue());
            }


            // Return the json string.
            return object.toString();
        }
        catch (JsonProcessingException | JSONException exception) {
            // If the exception has no message, requireNonNull throws NullPointerException here
            // instead of the SDK exception.
            throw new VerifySdkException(exception, ErrorCode.GENERAL_UNABLE_TO_SERIALIZE, Objects.requireNonNull(exception.getMessage()));
        }
    }


    /**
     * Determines whether we should refresh the token or not, i.e. whether 90% of the token's
     * lifetime has passed.
     *
     * @return True if token should be refreshed.
     */
    @SuppressWarnings("unused")
    public boolean shouldRefresh() {
        Log.i(TAG, LogHelper.a("Qy4FO2otRrdBss0vLF5E"));
        try {
            double createdTime  = this.createdOn.getTime();
            double currentTime   = System.currentTimeMillis();
            // With createdOn at 0 and expiresOn at 3,600,000 ms, ninetyPercent is 3,240,000, so
            // refresh is advised after 54 minutes. If expiresOn precedes createdOn, the span is
            // negative and this returns true at once.
            double ninetyPercent = (this.expiresOn.getTime() - this.createdOn.getTime()) * 0.9;
            double threshold    = createdTime + ninetyPercent;
            return currentTime > threshold;
        }
        finally {
            Log.i(TAG, LogHelper.a("Kvi0lH1s01VIrFQ4GLIG"));
        }
    }


    /**
     * Represents the OAuth Token response.
     */
    public static class OAuthTokenParser {

        /**
         * This field is parsed but never examined, so an error response without a token still
         * fails on the access-token check.
         */
        @JsonProperty("error")
        @SuppressWarnings("unused")
        public String error;


        @JsonProperty("error_description")
        @SuppressWarnings("unused")
        public String error_description;


        @JsonProperty("access_token")
        public String access_token;


        @JsonProperty("accessToken")
        public String accessToken;


        @JsonProperty("created_on")
        public Date created_on;


        @JsonProperty("createdOn")
        public Date createdOn;


        @JsonProperty("expires_on")
        public Date expires_on;


        @JsonProperty("expiresOn")
        public Date expiresOn;


        /**
         * A primitive int defaults to 0 when the key is absent, which is why 0 is treated as
         * missing above.
         */
        @JsonProperty("expires_in")
        public int expires_in;


        @JsonProperty("expiresIn")
        public int expiresIn;


        @JsonProperty("refresh_token")
        public String refresh_token;


        @JsonProperty("refreshToken")
        public String refreshToken;


        /**
         * This is kept as a raw node because servers send scope either as an array or as a
         * space-separated string.
         */
        @JsonProperty("scope")
        private JsonNode scopeNode;
        public String[] getScope() {
            if (scopeNode != null) {
                if (scopeNode.isArray()) {
                    ArrayList<String> list = new ArrayList<>();
                    for (JsonNode node : scopeNode) {
                        // asText turns non-text array elements into their textual form rather than
                        // rejecting them.
                        list.add(node.asText());
                    }
                    return list.toArray(new String[0]);
                } else {
                    // A plain string is split on single spaces. "a b" gives two scopes, doubled
                    // spaces yield empty entries, and an empty string gives one empty entry.
                    return scopeNode.asText().split(" ");
                }
            } else {
                // A missing scope gives an empty array, never null, so callers can iterate without
                // a check.
                return new String[]{};
            }
        }


        @JsonProperty("token_type")
        public String token_type;


        /**
         * This field is fixed to "Bearer" by the constructor and is not read when the token type
         * is chosen. Only token_type is consulted.
         */
        public final String tokenType;


        /**
         * The constructor is private, so only Jackson, through the Any visibility set above,
         * builds instances.
         */
        private OAuthTokenParser() {
            tokenType = "Bearer";
        }
    }
}
