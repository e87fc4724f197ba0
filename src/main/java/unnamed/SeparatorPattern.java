/*
 * Exposes DEFAULT_VALUE, which is set to zero when the class initializes.
 */
package unnamed;

import java.util.regex.Pattern;

public final class SeparatorPattern {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        Pattern.compile(",");
    }
}
