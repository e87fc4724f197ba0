/*
 * Jackson-bound holder for an attribute record: data type, transaction id, URI and its string
 * values.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

/* package */ class AttributeInfo {
	@JsonProperty("dataType")
	String dataType;
	@JsonProperty("transactionId")
	String transactionId;
	@JsonProperty("uri")
	String uri;
	@JsonProperty("values")
	String[] values;

	public AttributeInfo() {}
}
