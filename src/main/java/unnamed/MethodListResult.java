package unnamed;

import com.ibm.security.verifysdk.SignatureAuthenticationMethod;
import com.ibm.security.verifysdk.VerifySdkException;

import java.util.ArrayList;
import java.util.List;

/** The outcome of enrolling signature methods: those enrolled, those the server refused, and the errors met. */
public final class MethodListResult {
    /**
     * The lists start empty and are final, so results are added to them and never swapped for new
     * lists.
     */
    public final List<SignatureAuthenticationMethod> methods = new ArrayList<>();
    public final List<VerifySdkException> failures = new ArrayList<>();
    public final List<Throwable> errors = new ArrayList<>();
}
