package unnamed;

import android.util.Base64;

import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.KeyStoreHelper;
import com.ibm.security.verifysdk.SignatureAuthenticationMethod;
import com.ibm.security.verifysdk.VerifySdkException;

import io.reactivex.functions.Function;

/**
 * Maps one method of a new account on the way to enrollment, chosen by id; 0: makes the method's
 * key pair in the keystore and puts its public key in the method.
 */
public final class MethodMapper implements Function<Object, Object> {

    public final Object target;
    public final IMfaAuthenticator authenticator;
    public final int id;

    public MethodMapper(Object target, IMfaAuthenticator authenticator, int id) {
        this.target = target;
        this.authenticator = authenticator;
        this.id = id;
    }

    @Override
    public final Object apply(Object input) throws Exception {
        SignatureAuthenticationMethod method = (SignatureAuthenticationMethod) input;
        // A one-slot array, because the lambda can't assign a local; it carries the error out of
        // the callback.
        VerifySdkException[] failure = new VerifySdkException[1];
        KeyStoreHelper.generateKeyPair(authenticator.getKeyName(method.getSubType()), method.getAlgorithm(), (publicKey, error) -> {
            if (error != null) {
                failure[0] = error;
            } else {
                // The public key as base64 on one line; NO_WRAP leaves out line breaks.
                method.owner = Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
            }
        });
        // This check only sees an error that the callback set before generateKeyPair returned.
        if (failure[0] != null) {
            throw failure[0];
        }
        return method;
    }
}
