package unnamed;

import com.ibm.security.verifysdk.TotpAuthenticationMethod;

/** An enrolled TOTP method and the shared secret the server issued for it. */
public final class TotpEnrollment {
    /**
     * Both fields start null and are set after construction.
     */
    public String secret;
    public TotpAuthenticationMethod method;
}
