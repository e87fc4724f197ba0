/*
 * Jackson-bound holder for authentication details: mechanism, type, location, server challenge and
 * key handles; Jackson instantiates it through the empty constructor.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

/*package*/ class AuthenticationInfo {
	@JsonProperty("mechanism")
	String mechanism;
	@JsonProperty("type")
	String type;
	@JsonProperty("location")
	String location;
	@JsonProperty("serverChallenge")
	String serverChallenge;
	@JsonProperty("keyHandles")
	String[] keyHandles;

	public AuthenticationInfo() {}
}
