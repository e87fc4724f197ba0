package unnamed;

import com.ibm.security.verifysdk.HmacAlgorithm;
import com.ibm.security.verifysdk.OtpGeneratorContext;

/**
 * Time-based one-time passwords (TOTP): the HOTP counter is the number of periods since the epoch.
 * Building one checks the secret: an unusable secret or digit count throws IllegalArgumentException.
 */
public class OtpGenerator extends OtpGeneratorContext {
    protected final int period;

    public OtpGenerator(String secret, int digits, HmacAlgorithm algorithm, int period) throws IllegalArgumentException {
        // A period below 1 is refused first: create() divides by it, so 0 would throw
        // ArithmeticException.
        if (period < 1) {
            throw new IllegalArgumentException("period");
        }
        this.secret = secret;
        this.digits = digits;
        this.algorithm = algorithm;
        this.period = period;
        // Makes one code only to validate the secret and digits; the result is discarded.
        create(secret, digits, algorithm);
    }

    /** The code for the current period. */
    @Override
    public String create() {
        // Counter example: period 30 at 95 s since the epoch gives 95 / 30 = 3.
        return create(System.currentTimeMillis() / 1000L / period);
    }
}
