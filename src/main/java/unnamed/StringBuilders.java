/*
 * Creates a StringBuilder that starts with the given text.
 */
package unnamed;

/** StringBuilder factory. */
public final class StringBuilders {
    private StringBuilders() {}

    public static StringBuilder from(String text) { return new StringBuilder(text); }
}
