package unnamed;

/** What every authentication method tells: whether it is enabled and its signing or HMAC algorithm. */
public interface AuthenticationMethodBase {
    boolean isEnabled();

    /**
     * A plain string; this interface sets no format for it.
     */
    String getAlgorithm();
}
