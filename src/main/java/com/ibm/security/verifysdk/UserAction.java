package com.ibm.security.verifysdk;

/**
 * Lists the different possible verification actions that can be taken 
 *
 */
public enum UserAction {
	deny("USER_DENIED"),
	markAsFraud("USER_FRAUDULENT"),
	verify("VERIFY_ATTEMPT"),
	biometryFailed("BIOMETRY_FAILED")
	;
	
	/**
	 * @return all actions
	 */
	public static UserAction[] getAll() {		
		// A new array is returned on each call, so callers may change it without affecting others.
		return new UserAction[] {deny, markAsFraud, verify, biometryFailed};
	}
	
	@Override
	public String toString() {
	       // toString gives the server value such as "USER_DENIED", not the constant name.
	       return this.value;
	}

	private final String value;
	
	private UserAction(String value) {
	       this.value = value;
	}
}
