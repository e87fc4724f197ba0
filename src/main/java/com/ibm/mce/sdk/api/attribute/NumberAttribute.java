/*
 * An attribute whose value is a Number, sent with type "number". getValue narrows the stored value
 * to Number.
 */
package com.ibm.mce.sdk.api.attribute;

public class NumberAttribute extends Attribute {
    public static final String TYPE = "number";

    public NumberAttribute(String key, Number value) {
        super(key, value);
    }

    @Override
    public Number getValue() {
        return (Number) value;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
