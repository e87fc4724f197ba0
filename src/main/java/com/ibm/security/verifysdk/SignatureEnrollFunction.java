package com.ibm.security.verifysdk;



import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import retrofit2.Response;
import unnamed.LookupStrings;
import unnamed.MethodResponse;
import io.reactivex.functions.Function;

/**
 * Apply a {@link SignatureAuthenticationMethod} to complete its enrollment.
 *
 * 1. Check that the key pair of the method exists.
 * 2. Send the enrollment request payload to the method's enrollment endpoint.
 */
public final class SignatureEnrollFunction implements Function {
	public final AuthenticatorContext context;
	public final OnPremiseAuthenticator authenticator;

	public SignatureEnrollFunction(AuthenticatorContext context, OnPremiseAuthenticator authenticator) {
		this.context = context;
		this.authenticator = authenticator;
	}

	@Override
	public final Object apply(Object input) throws JSONException {
		final SignatureAuthenticationMethod method = (SignatureAuthenticationMethod) input;
		final SubType subType = method.getSubType();
		final String alias = authenticator.getKeyName(subType);
		final String attr = "urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Authenticator:" + method.getSubType() + "Methods";

		if (!KeyStoreHelper.hasKey(alias)) {
			return Observable.error(new VerifySdkException(ErrorCode.ENROLMENT_KEYPAIR_NOT_FOUND, alias));
		}

		final JSONObject payload = new JSONObject()
				.put(LookupStrings.get(""), new JSONArray().put(LookupStrings.get("")))
				.put(LookupStrings.get(""), new JSONArray().put(
						new JSONObject()
								.put(LookupStrings.get(""), "add")
								.put(LookupStrings.get(""), attr)
								.put(LookupStrings.get(""), new JSONArray()
										.put(
												new JSONObject()
														.put(LookupStrings.get(""), authenticator.getKeyName(method.getSubType()))
														.put(LookupStrings.get(""), method.getAlgorithm())
														.put(LookupStrings.get(""), method.owner)
														.put(LookupStrings.get(""), method.isEnabled())
										)
								)
				));

		final OnPremiseAPI api = context.apiProvider.selectOnPremiseApi(authenticator.isIgnoreSsl());
		final String url = method.getEnrollmentUri() + "?attributes=" + attr;
		final String authorization = authenticator.getOauthToken().createAuthorizationHeader();
		final String text = payload.toString();

		final Observable enrollment = api.enroll(context.sessionCookies, url, authorization, RequestBody.create(text, MediaType.parse("text/plain")));
		return enrollment.map(response -> new MethodResponse((Response) response, null))
				.onErrorReturn(error -> new MethodResponse(null, (Throwable) error));
	}
}
