/*
 * Joins strings: concat returns three strings in order, and append adds two strings to a builder
 * and returns its whole content.
 */
package unnamed;

/** String building helpers. */
public final class StringHelper {
    private StringHelper() {}

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String append(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
