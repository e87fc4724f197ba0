package unnamed;

/**
 * The code's hidden-string helper. The original texts are not part of this code: each method
 * returns the text it is given, and decodes nothing.
 */
public final class LookupStrings {
    private LookupStrings() {}

    /**
     * All five methods return their argument unchanged, a null argument included.
     */
    public static String lookup(String text) { return text; }

    public static String decode(String text) { return text; }

    public static String get(String text) { return text; }

    public static String resolve(String text) { return text; }

    public static String stringConcat(String text) { return text; }
}
