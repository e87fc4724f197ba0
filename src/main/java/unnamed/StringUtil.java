package unnamed;

/** Hidden-string helper of the SDK's logging: returns the text it is given, decodes nothing. */
public final class StringUtil {
    private StringUtil() {}

    /**
     * Both return the very reference they get, null included.
     */
    public static String decode(String text) { return text; }

    public static String format(String text) { return text; }
}
