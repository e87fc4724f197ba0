/*
 * Carries an SDK error as an ErrorCode, a message and a map of extra properties. Each constructor
 * sets the code and a first message, taken from the given text, the code's description or the
 * cause. Constructors that take a cause then call parseHttpError, which swaps in the server's
 * description for a retrofit HttpException that has an error body. put fills the properties map,
 * and toString prints the code, message and properties in an indented layout with token and code
 * values masked.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.HttpException;

import unnamed.LookupStrings;

/**
 * Exception thrown by the SDK.
 *
 */
@SuppressWarnings("serial")
public class VerifySdkException extends Exception {
	/**
	 * Key names offered to callers of put; the map accepts any other non-null key as well.
	 */
	public static final String	KEY_REQUEST_OBJECT		= "requestObject";
	public static final String	KEY_SERVER_RESPONSE		= "server_response";
	public static final String	KEY_HTTP_CODE			= "http_code";
	public static final String	KEY_HTTP_METHOD			= "http_method";
	/**
	 * 'code';
	 */
	public static final String	KEY_CODE				= "code";
	/**
	 * 'messageDescription';
	 */
	public static final String	KEY_MESSAGE_DESCRIPTION	= "messageDescription";
	/**
	 * 'messagePrompt';
	 */
	public static final String	KEY_MESSAGE_PROMPT		= "messagePrompt";
	/**
	 * 'messageId';
	 */
	public static final String	KEY_MESSAGE_ID			= "messageId";
	public static final String	KEY_QRCODE_TYPE			= "qr_code_type";
	public static final String	KEY_QRCODE_RESULT		= "qr_code_result";
	public static final String	KEY_TRANSACTION_ID		= "transaction_id";
	public static final String	KEY_REFRESH_TOKEN		= "refresh_token";
	public static final String	KEY_SCOPE				= "scope";
	public static final String	KEY_USERNAME			= "username";
	public static final String	KEY_PASSWORD			= "password";
	public static final String	KEY_CLIENT_ID			= "clientId";
	public static final String	KEY_SECRET				= "secret";
	/**
	 * 'enabled'
	 */
	public static final String	KEY_ENABLED				= "enabled";
	/**
	 * 'callback'
	 */
	public static final String	KEY_CALLBACK			= "callback";
	/**
	 * 'type'
	 */
	public static final String	KEY_TYPE				= "type";
	/**
	 * 'name'
	 */
	public static final String	KEY_NAME				= "name";
	/**
	 * 'method'
	 */
	public static final String	KEY_METHOD				= "method";
	/**
	 * 'endpointUrl'
	 */
	public static final String	KEY_ENDPOINT_URL		= "endpointUrl";
	/**
	 * 'authenticatorId'
	 */
	public static final String	KEY_AUTHENTICATORID		= "authenticatorId";
	/**
	 * 'enrollmentType'
	 */
	public static final String	KEY_ENROLMENT_TYPE		= "enrollmentType";
	/**
	 * 'transactionsUrl'
	 */
	public static final String	KEY_TRANSACTION_URL		= "transactionsUrl";
	/**
	 * 'transactionEndpoint'
	 */
	public static final String	KEY_TRANSCATION_ENDPOINT= "transactionEndpoint";
	/**
	 * 'enrollmentEndpoint'
	 */
	public static final String	KEY_ENROLLMENT_ENDPOINT	= "enrollmentEndpoint";
	/**
	 * 'policyEndpoint'
	 */
	public static final String	KEY_POLICY_ENDPOINT		= "policyEndpoint";
	/**
	 * 'authenticator'
	 */
	public static final String	KEY_AUTHENTICATOR		= "authenticator";
	/**
	 * 'enrolment'
	 */
	public static final String	KEY_ENROLMENT		= "enrolment";
	/**
	 * 'digits'
	 */
	public static final String	KEY_DIGITS				= "digits";
	/**
	 * 'counter'
	 */
	public static final String	KEY_COUNTER				= "counter";
	/**
	 * 'algorithm'
	 */
	public static final String	KEY_ALGORITHM			= "algorithm";
	/**
	 * 'authenticationRequired'
	 */
	public static final String	KEY_AUTH_REQUIRED		= "authenticationRequired";
	/**
	 * 'subType'
	 */
	public static final String	KEY_SUBTYPE				= "subType";
	/**
	 * 'userAction'
	 */
	public static final String	KEY_USERACTION			= "userAction";
	/**
	 * 'ignoreSsl'
	 */
	public static final String	KEY_IGNORESSL		= "ignoreSsl";
	/**
	 * 'issuer'
	 */
	public static final String	KEY_ISSUER		= "issuer";
	/**
	 * 'discoveryMechanisms'
	 */
	public static final String	KEY_DISCOVERY_MECHANISMS= "discoveryMechanisms";
	public static final String	KEY_DATA				= "data";
	public static final String	KEY_SUPPORTED_ALGORITHMS= "supportedAlgorithms";
	public static final String	KEY_NETWORK_RESPONSE_HEADER = "networkResponseHeader";
	private static final long serialVersionUID = -4432190079701305045L;
	/**
	 * Filled only through put and returned directly by getProperties, so callers can change it
	 * too; toString prints it when it is not empty.
	 */
	private final Map<String, Object>	propertiesMap = new HashMap<String, Object>();
	private final ErrorCode				errorCode;
	/**
	 * Not final, because parseHttpError may replace the value the constructor set.
	 */
	private String						errorMessage;

	/**
	 *
	 * @return associated error code, {@link ErrorCode#GENERAL_ANY_ERROR} unless another code was given
	 */
	public ErrorCode getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Returns the error message, the description from the server if one was parsed.
	 *
	 * @return error message
	 */
	@Override
	public String getMessage() {
		return this.errorMessage;
	}

	/**
	 *
	 * @return underlying {@link Map} that holds properties
	 */
	public Map<String, Object> getProperties() {
		return this.propertiesMap;
	}

	/**
	 * Takes the message from the error body of an HTTP error response, if there is one.
	 */
	public final void parseHttpError(Throwable throwable) {
		try {
			if(throwable instanceof HttpException) {
				// Without an error body, the message set by the constructor stays.
				if (((HttpException) throwable).response().errorBody() != null) {
					String errorBody = ((HttpException) throwable).response().errorBody().string();
					ObjectMapper mapper = new ObjectMapper();
					// Unknown fields in the server's JSON are ignored, so only the fields that
					// ErrorResponse declares matter.
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					ErrorResponse error = mapper.readValue(errorBody, ErrorResponse.class);
					errorMessage = error.getDescription();
				}
			}

		} catch (IOException e) {
			// Jackson parse errors are IOExceptions too, so malformed JSON also ends here, and the
			// message becomes that exception's own text.
			errorMessage = e.getLocalizedMessage();
		}
	}

	/**
	 * Constructor
	 * @param errorMessage error string
	 */
	public VerifySdkException(String errorMessage) {
		super();
		// Constructors that take only text use GENERAL_ANY_ERROR as the code.
		this.errorCode = ErrorCode.GENERAL_ANY_ERROR;
		this.errorMessage = errorMessage;
	}

	/**
	 * Constructor
	 */
	public VerifySdkException(ErrorCode errorCode) {
		super();
		this.errorCode = errorCode;
		this.errorMessage = errorCode.getDescription();
	}
	/**
	 * Replace all parameter tokens. The same parameter will be use to replace each token.
	 * @param errorCode
	 * @param param
	 */
	public VerifySdkException(ErrorCode errorCode, String param) {
		super();
		this.errorCode = errorCode;
		// Falls back to the general-error description when the code has none; otherwise every
		// "%1$s" is replaced, with a null param read as the empty string. For example, "Missing
		// %1$s" with "clientId" gives "Missing clientId".
		this.errorMessage = ErrorCode.GENERAL_ANY_ERROR.getDescription();
		if (errorCode.getDescription() != null) {
			param = param == null ? "" : param;
			this.errorMessage = errorCode.getDescription().replace("%1$s", param);
		}
	}
	/**
	 * Constructor
	 */
	public VerifySdkException(Throwable cause, ErrorCode errorCode) {
		super(cause);
		this.errorCode = errorCode;
		this.errorMessage = errorCode.getDescription();
		// Runs after the code's description is set, so a server description from an HTTP error
		// body takes its place.
		parseHttpError(cause);
	}
	/**
	 * Constructor
	 * @param throwable cause
	 * @param param replaces each parameter token of the error description
	 */
	public VerifySdkException(Throwable throwable, ErrorCode errorCode, String param) {
		super(throwable);
		this.errorCode = errorCode;
		this.errorMessage = ErrorCode.GENERAL_ANY_ERROR.getDescription();
		if (errorCode.getDescription() != null) {
			param = param == null ? "" : param;
			this.errorMessage = errorCode.getDescription().replace("%1$s", param);
		}
		// Same substitution as the two-argument form, after which a server description from an
		// HTTP error body takes precedence.
		parseHttpError(throwable);
	}
	/**
	 * Constructor
	 * @param throwable cause
	 */
	public VerifySdkException(Throwable throwable) {
		super(throwable);
		this.errorCode = ErrorCode.GENERAL_ANY_ERROR;
		// The cause must be non-null, and its message, which may be null, is the starting message.
		this.errorMessage = throwable.getMessage();
		parseHttpError(throwable);
	}
	/**
	 * Constructor
	 * @param errorMessage error string
	 * @param throwable cause
	 */
	public VerifySdkException(String errorMessage, Throwable throwable)
	{
		super(throwable);
		this.errorCode = ErrorCode.GENERAL_ANY_ERROR;
		// The given text stays unless the cause is an HTTP error with a readable body.
		this.errorMessage = errorMessage;
		parseHttpError(throwable);
	}
	/**
	 * Overridden toString to prettify display.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");
		builder.append(this.getClass().getName()).append("  Object {").append(lineSeparator);
		if (this.errorCode != null) {
			builder.append("    code: ").append(this.errorCode.getCode()).append(lineSeparator);
			builder.append("    description: ").append(this.errorMessage == null ? "no description found" : this.errorMessage).append(lineSeparator);
		}
		if (!this.propertiesMap.isEmpty()) {
			// Puts each entry of HashMap's toString on its own line: "{a=1, b=2}" becomes "{",
			// then "      a = 1", "      b = 2" and "      }". Any "=" or ", " inside a value is
			// changed the same way.
			String replaceString = this.propertiesMap.toString()
					.replaceAll("=", " = ")
					.replaceAll("^\\{", "\\{" + lineSeparator + "      ")
					.replaceAll("\\}$", lineSeparator + "      \\}")
					.replaceAll(", ", lineSeparator + "      ");
			builder.append("    properties: ").append(replaceString).append(lineSeparator);
		}
		// mask tokens and codes, keeping their last four characters
		String excpString = builder.append("  }").toString()
				.replaceAll("_token\":\"[^\"]+([a-zA-Z0-9]{4})\"", "_token\":\"******************$1\"")
				.replaceAll("\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"", "\"code\":\"******************$1\"");
		// The masks match only quoted JSON-style pairs whose value has at least five characters
		// and ends in four letters or digits; "refresh_token":"abcdefgh1234" prints as
		// "refresh_token":"******************1234".
		return excpString;
	}
	public void put(String key, Object value) throws IllegalArgumentException {
		// The key must be non-null, values may be null, and a repeated key replaces the earlier
		// value.
		SdkUtils.requireNotNull(key, LookupStrings.decode(""));
		this.propertiesMap.put(key, value);
	}
}
