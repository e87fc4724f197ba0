package com.ibm.mce.sdk.api.attribute;

import java.util.List;

/**
 * An attribute update (with attributes) or delete (with keys), on the user or the channel.
 */
public interface AttributesOperation {
    List<Attribute> getAttributes();

    List<String> getAttributeKeys();

    Type getType();

    /**
     * false means the operation is on the user attributes.
     */
    boolean isChannel();

    /** Broadcast handling switches on the ordinal: the order stays. */
    enum Type {
        updateAttributes,
        deleteAttributes
    }
}
