package com.ibm.security.verifysdk;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import unnamed.AccountResponse;
import unnamed.AppComponents;
import unnamed.Buffer;
import unnamed.BufferRequestBody;
import unnamed.ContentTypeUtil;
import unnamed.Function;
import unnamed.LookupStrings;
import unnamed.MediaType;
import unnamed.MediaTypes;
import unnamed.Single;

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
		AccountResponse respObject = (AccountResponse) o;

		OnPremiseMetadata metadata = new OnPremiseMetadata(respObject.string());
		this.metadataArray[0] = metadata;

		if(metadata.authenticationMethods.size() == 0) {
			MediaType mediaType = null;
			try {
				mediaType = MediaTypes.get("application/json");
			} catch (IllegalArgumentException e) { }
			Pair<Charset, MediaType> pair = ContentTypeUtil.chooseCharset(mediaType);
			Charset charset = pair.component1();
			MediaType contentType = pair.component2();
			Buffer buffer = new Buffer();
			buffer.writeString("{\"warning\":\"no authentication methods configured on the server\"}", 0, 64, charset);
			long size = buffer.size;
			return Single.just(new BufferRequestBody(contentType, size, buffer));
		}

		AppComponents.AppHolder holder = null;
		HashMap<String, String> params = RegistrationAttributes.getAllAttributeValues(holder.instance.getContext(), true);
		params.put(RegistrationAttributes.TENANT_IDENTIFIER.toString().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(), RegistrationAttributes.getAttributeValue(holder.instance.getContext(), RegistrationAttributes.TENANT_IDENTIFIER).toString());

		if(this.attributeOverrides != null) {
			int size = params.size() + 10;
			for (Map.Entry<String, String> kvp : this.attributeOverrides.entrySet()) {
				if (params.size() < size) {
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

		boolean ignoreSsl = this.qrScan.ignoreSslCerts;
		return this.context.apiProvider.client(ignoreSsl).authorize(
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
