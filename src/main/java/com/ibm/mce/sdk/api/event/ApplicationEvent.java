package com.ibm.mce.sdk.api.event;

import com.ibm.mce.sdk.api.attribute.Attribute;

import java.util.Date;
import java.util.List;

/**
 * An event of type "application" (session start and end, availability changes).
 */
public class ApplicationEvent extends Event {
    public static final String TYPE = "application";

    public ApplicationEvent(String name, Date timestamp, List<Attribute> attributes) {
        // Attribution and mailing id are always null here, so EventJson leaves both keys out.
        super(TYPE, name, timestamp, attributes, null, null);
    }
}
