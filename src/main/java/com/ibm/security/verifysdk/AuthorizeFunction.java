/*
 * Turns an on-premise metadata response into an authorization-code request. apply reads the
 * response body into OnPremiseMetadata and stores it in slot 0 of the caller's array, so the
 * caller can read it afterwards. When the server lists no authentication methods, it returns a
 * JSON warning body and makes no request. Otherwise it collects registration attributes as form
 * parameters and merges any overrides under fixed limits. It then calls the on-premise authorize
 * endpoint with the client id and code from the QR scan.
 */
package com.ibm.security.verifysdk;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;


import okhttp3.ResponseBody;
import unnamed.AppComponents;
import io.reactivex.functions.Function;
import unnamed.LookupStrings;
import okhttp3.MediaType;
import io.reactivex.Observable;

/**
 * Reads the on-premise metadata from the response and requests an authorization code
 * from its token endpoint.
 */
public final class AuthorizeFunction implements Function {
	private static final String TAG = "com.ibm.security.verifysdk.AuthenticatorContext(v2.1.13)";
	public final AuthenticatorContext	context;
	public final OnPremiseMetadata[]	metadataArray;
	public final OnPremiseQRScan		qrScan;
	public final Map<String, String> 	attributeOverrides;
	public AuthorizeFunction(AuthenticatorContext context, OnPremiseMetadata[] metadataArray, OnPremiseQRScan qrScan) {
		this.context = context;
		this.metadataArray = metadataArray;
		this.attributeOverrides = null;
		this.qrScan = qrScan;
	}
	@Override
	public final Object apply(Object o) throws VerifySdkException, IOException {
		ResponseBody respObject = (ResponseBody) o;

		// ResponseBody.string reads the whole body at once; an IOException here propagates out of
		// apply.
		OnPremiseMetadata metadata = new OnPremiseMetadata(respObject.string());
		// The array needs at least one slot, and the token endpoint passed to authorize is read
		// back from this same slot.
		this.metadataArray[0] = metadata;

		if(metadata.authenticationMethods.size() == 0) {
			return Observable.just(ResponseBody.create("{\"warning\":\"no authentication methods configured on the server\"}",
					MediaType.parse("application/json")));
		}

		AppComponents.AppHolder holder = null;
		HashMap<String, String> params = RegistrationAttributes.getAllAttributeValues(holder.instance.getContext(), true);
		// The key is the attribute name turned from camelCase into lower snake_case, so "fooBar"
		// becomes "foo_bar".
		params.put(RegistrationAttributes.TENANT_IDENTIFIER.toString().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(), RegistrationAttributes.getAttributeValue(holder.instance.getContext(), RegistrationAttributes.TENANT_IDENTIFIER).toString());

		if(this.attributeOverrides != null) {
			// Caps the overrides at ten new entries: starting from 5 parameters the limit is 15,
			// so the eleventh new entry logs a warning and ends the loop.
			int size = params.size() + 10;
			for (Map.Entry<String, String> kvp : this.attributeOverrides.entrySet()) {
				if (params.size() < size) {
					// An override never replaces a parameter that is already present, and a key or
					// value over 1024 characters is dropped with a warning.
					if (!params.containsKey(kvp.getKey())) {
						String value = kvp.getValue().toString();
						if(kvp.getKey().length() > 1024)
							Log.w(TAG, LookupStrings.decode(""));
						else if(value.length() > 1024)
							Log.w(TAG, LookupStrings.decode(""));
						else
							params.put(kvp.getKey(), value);
					} else {
						Log.w(TAG, String.format(LookupStrings.decode(""), kvp.getKey()));
					}
				} else {
					Log.w(TAG, LookupStrings.decode(""));
					break;
				}
			}
		}

		// The QR scan's flag chooses which on-premise API client sends the authorize request.
		boolean ignoreSsl = this.qrScan.ignoreSslCerts;
		return this.context.apiProvider.selectOnPremiseApi(ignoreSsl).authorize(
				this.context.sessionCookies,
				this.metadataArray[0].parser.token_endpoint,
				this.qrScan.clientId,
				this.qrScan.code,
				"authorization_code",
				new String[]{"mmfaAuthn"},
				params
		);
	}
}
