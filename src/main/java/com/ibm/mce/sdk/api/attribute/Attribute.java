package com.ibm.mce.sdk.api.attribute;

/**
 * A named value sent to the server as a user or channel attribute, or carried by an event.
 */
public abstract class Attribute {
    public String key;
    public Object value;

    /**
     * A null, empty or blank key such as "  " is rejected; a null value is allowed.
     */
    public Attribute(String key, Object value) {
        if (key == null || key.trim().length() == 0) {
            throw new IllegalArgumentException("key must be defined");
        }
        // The fields are public, so this check holds only at construction.
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @return the type name sent with the attribute
     */
    public abstract String getType();

    /**
     * Example: "number:age=42".
     */
    @Override
    public String toString() {
        return getType() + ":" + key + "=" + value;
    }
}
