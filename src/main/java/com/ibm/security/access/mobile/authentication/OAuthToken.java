package com.ibm.security.access.mobile.authentication;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
  *  Represents an OAuth token.
  */

public final class OAuthToken implements Serializable {
	public static final String TAG = OAuthToken.class + "(v" + "1.0" + ")";
	public static final long serialVersionUID = 8878816365662243844L;
	@JsonProperty("access_token") public String accessToken;
	@JsonProperty("token_type") public String tokenType;
	@JsonProperty("refresh_token") public String refreshToken;
	@JsonProperty("scope") public String[] scope;
	/**
	 * Both dates default to the moment of construction, so a token built without them looks
	 * already expired.
	 */
	@JsonProperty("expires_on") public Date expiresOn = new Date(System.currentTimeMillis());
	@JsonProperty("created_on") public Date createdOn = new Date(System.currentTimeMillis());
	@JsonIgnore public HashMap<String, String> additionalData = new HashMap<String, String>();

	public static final String OAUTH_TOKEN = "oauth_token";

	/**
	  * Constructs a new OAuthToken from the specified parameters.
	  *
	  * @param	accessToken		The access token
	  * @param	tokenType		The token type (e.g. Bearer)
	  * @param	refreshToken	The refresh token
	  * @param	expiresOn		The expiry time
	  * @param	createdOn		The token creation time
	  * @param	scope			A string containing a comma separated list of scopes for the token
	  * @param	additionalData	Additional data from the response used in the authentication handshake
	  */
	public OAuthToken(String accessToken, String tokenType, String refreshToken, Date expiresOn, Date createdOn, String scope, Map<String, String> additionalData) {
		super();
		this.accessToken = accessToken;
		this.tokenType = tokenType;
		this.refreshToken = refreshToken;
		this.expiresOn = expiresOn;
		this.createdOn = createdOn;
		// A null scope gives an empty array. The value is split on commas only, so "a, b" keeps a leading
		// space in " b".
		this.scope = (null == scope) ? new String[0] : scope.split(",");
		this.additionalData.clear();
		if (null != additionalData) {
			HashMap<String, String> data;
			if (additionalData instanceof HashMap) {
				// An incoming HashMap is kept as the same instance, so later changes by the caller
				// show up in this token; other map types are copied.
				data = (HashMap<String, String>) additionalData;
			} else {
				data = new HashMap<String, String>(additionalData);
			}
			this.additionalData = data;
		}
	}

	/**
	  * Gets the {@code String} Access Token.
	  *
	  * @return Access Token.
	  */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	  * Gets the {@code HashMap<String, String>} Additional Data.
	  *
	  * @return Additional Data
	  */
	public HashMap<String, String> getAdditionalData() { return additionalData; }

	/**
	  * Gets the {@code Date} of when the token was created.
	  *
	  * @return Date when the token was created
	  */
	public Date getCreatedOn() {
		return createdOn;
	}

	/**
	  * Gets the {@code Date} of when the token expires.
	  *
	  * @return Date when the token expires
	  */
	public Date getExpiresOn() {
		return expiresOn;
	}

	/**
	  * Gets the {@code String} Refresh Token.
	  *
	  * @return Refresh Token.
	  */
	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	  * Gets the {@code String[]} Scope.
	  *
	  * @return Scope.
	  */
	public String[] getScope() {
		return scope;
	}

	/**
	  * Gets the {@code String} Token Type.
	  *
	  * @return Token Type.
	  */
	public String getTokenType() {
		return tokenType;
	}

	public String serializeToJson() {
		JSONObject finalObject = null;
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// Dates are written as ISO 8601 strings instead of epoch milliseconds.
			objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
			objectMapper.setDateFormat(new ISO8601DateFormat());
			String jsonStr = objectMapper.writeValueAsString(this);
			finalObject = new JSONObject(jsonStr);
			// additionalData is kept out of the Jackson output and merged here as top-level
			// fields, so a key such as "scope" overwrites the matching token field.
			for (Map.Entry<String, String> entry : this.additionalData.entrySet()) {
				finalObject.put(entry.getKey(), entry.getValue());
			}
		} catch (JsonProcessingException | JSONException e) {
			Log.e(TAG, e.toString());
		}

		// An empty string means serialization failed; the error is only logged.
		return (null == finalObject) ? "" : finalObject.toString();
	}

}
