package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Verification details read from the JSON of a verification request.
 */
public class VerificationInfo {
	@JsonProperty("id") String					id;
	@JsonProperty("creationTime") Date					creationTime;
	@JsonProperty("authenticationMethods") MethodInfo[]			methodInfo;
	@JsonProperty("transactionData") String					transactionInfo;
	/**
	 * The value stays false when the JSON has no correlationEnabled field.
	 */
	@JsonProperty("correlationEnabled") Boolean				correlationEnabled	= false;
}
