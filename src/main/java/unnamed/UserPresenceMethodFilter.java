package unnamed;

import com.ibm.security.verifysdk.AuthenticationMethod;
import com.ibm.security.verifysdk.SignatureAuthenticationMethod;
import com.ibm.security.verifysdk.SubType;

import io.reactivex.functions.Predicate;

/**
 * Picks the methods that QrSuccessActivity enrolls with a new account: the user-presence signature
 * method; the biometric ones are enrolled on the biometric screen.
 */
public final class UserPresenceMethodFilter implements Predicate<AuthenticationMethod> {

    /**
     * The filter holds no state, so one shared instance serves every stream.
     */
    public static final UserPresenceMethodFilter FILTER = new UserPresenceMethodFilter();

    @Override
    public final boolean test(AuthenticationMethod method) {
        // Both conditions must hold: a signature method of another subtype is rejected, and
        // non-signature methods never pass.
        return method instanceof SignatureAuthenticationMethod && method.getSubType() == SubType.userPresence;
    }
}
