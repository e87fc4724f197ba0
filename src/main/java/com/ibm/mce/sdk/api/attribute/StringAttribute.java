/*
 * An attribute whose value is a String, sent with type "string". getValue narrows the stored value
 * to String.
 */
package com.ibm.mce.sdk.api.attribute;

public class StringAttribute extends Attribute {
    public static final String TYPE = "string";

    public StringAttribute(String key, String value) {
        super(key, value);
    }

    @Override
    public String getValue() {
        return (String) value;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
