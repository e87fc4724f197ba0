package com.ibm.security.verifysdk;

import java.nio.charset.Charset;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AsyncResult;
import unnamed.ByteRequestBody;
import unnamed.ChainedResult;
import unnamed.ContentType;
import unnamed.ContentTypeUtil;
import unnamed.EnrollResponseHandler;
import unnamed.LookupStrings;
import unnamed.MappedResult;
import unnamed.MediaTypes;
import unnamed.ResultFunction;
import unnamed.Utils;

/**
 * Apply a {@link SignatureAuthenticationMethod} to complete its enrollment.
 *
 * 1. Check that the key pair of the method exists.
 * 2. Send the enrollment request payload to the method's enrollment endpoint.
 */
public final class SignatureEnrollFunction implements ResultFunction {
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

		if (!KeyStoreHelper.hasKeyPair(alias)) {
			return AsyncResult.error(new VerifySdkException(ErrorCode.ENROLMENT_KEYPAIR_NOT_FOUND, alias));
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

		final OnPremiseAPI api = context.apiProvider.getOnPremiseApi(authenticator.isIgnoreSsl());
		final String url = method.getEnrollmentUri() + "?attributes=" + attr;
		final String authorization = authenticator.getOauthToken().createAuthorizationHeader();
		final String text = payload.toString();

		ContentType mediaType = null;
		try {
			mediaType = MediaTypes.parse("text/plain");
		} catch (IllegalArgumentException e) {
			// an unparsable media type leaves the body without one
		}
		final Pair<Charset, ContentType> charsetAndType = ContentTypeUtil.resolveCharset(mediaType);
		final Charset charset = charsetAndType.component1();
		final ContentType contentType = charsetAndType.component2();
		final byte[] bytes = text.getBytes(charset);
		final int length = bytes.length;
		Utils.checkOffsetAndCount(bytes.length, 0, length);

		final AsyncResult enrollment = api.enroll(context.sessionCookies, url, authorization, new ByteRequestBody(contentType, length, bytes, 0));
		return new ChainedResult<>(new MappedResult<>(enrollment, new EnrollResponseHandler(context, 0)), new EnrollResponseHandler(context, 1));
	}
}
