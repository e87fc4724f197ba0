package com.ibm.security.verifysdk;

/** Hidden-string helper of the SDK's token code: returns the text it is given, decodes nothing. */
final class LogHelper {
    private LogHelper() {}

    /**
     * Identity: returns its argument unchanged, null included.
     */
    static String a(String text) { return text; }
}
