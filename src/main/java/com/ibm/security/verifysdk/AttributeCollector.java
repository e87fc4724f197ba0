package com.ibm.security.verifysdk;

import android.content.Context;

import java.util.Map;

/** Puts a registration attribute's value, as text, into a map of attributes under the given key. */
final class AttributeCollector {
    private AttributeCollector() {}

    static void addAttribute(Context context, RegistrationAttributes attribute, Map<String, String> map, String key) {
        // String.valueOf writes a null value as the text "null" rather than skipping the key.
        map.put(key, String.valueOf(RegistrationAttributes.getAttributeValue(context, attribute)));
    }
}
