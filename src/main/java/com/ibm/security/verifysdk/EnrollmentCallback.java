/*
 * Wraps a caller's result callback for enrollment so the authenticator's enrolled-method list is
 * updated before the caller sees the outcome.
 */
package com.ibm.security.verifysdk;

import unnamed.MethodListResult;
import unnamed.TotpEnrollment;
import unnamed.VerifyResultCallback;

/**
 * Hands an enrollment's outcome to the caller, after adding the methods that were enrolled to the
 * account's enrolled methods.
 */
public final class EnrollmentCallback implements VerifyResultCallback<Object> {
    private final IMfaAuthenticator authenticator;
    private final VerifyResultCallback callback;

    public EnrollmentCallback(IMfaAuthenticator authenticator, VerifyResultCallback callback, int caseId) {
        this.authenticator = authenticator;
        this.callback = callback;
    }

    @Override
    public void onResult(Object result, VerifySdkException error) {
        // A method list adds all of its methods, and a TOTP enrollment adds its one method only
        // when it is present; any other result, including null on error, changes nothing but is
        // still passed on with its error.
        if (result instanceof MethodListResult) {
            authenticator.getEnrolledMethods().addAll(((MethodListResult) result).methods);
        } else if (result instanceof TotpEnrollment && ((TotpEnrollment) result).method != null) {
            authenticator.getEnrolledMethods().add(((TotpEnrollment) result).method);
        }
        callback.onResult(result, error);
    }
}
