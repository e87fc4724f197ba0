/*
 * Checks that queued user attributes reach the test server. After registration the test sets a
 * string and a number and runs the attributes job. It then deletes the string and checks that only
 * the string is gone.
 */
package com.ibm.mce.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.NumberAttribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.attributes.AttributesJob;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class AttributesTest extends MceTestSupport {
    @Test
    public void attributesSetAndDeletedReachTheServer() throws Exception {
        register();
        String userId = MceSdk.getRegistrationClient().getRegistrationDetails(app).getUserId();
        // Read once, before the updates; the assertions check this same map, so they expect the
        // server to change it in place.
        Map<String, Object> stored = server.users.get(userId).attributes;

        MceSdk.getQueuedAttributesClient().updateUserAttributes(app,
                Arrays.<Attribute>asList(new StringAttribute("color", "blue"), new NumberAttribute("visits", 3)));
        runWhenScheduled(AttributesJob.class);
        assertEquals("blue", stored.get("color"));
        // The parsed JSON number may come back as any Number type, so it is compared as an int.
        assertEquals(3, ((Number) stored.get("visits")).intValue());

        MceSdk.getQueuedAttributesClient().deleteUserAttributes(app, Collections.singletonList("color"));
        runWhenScheduled(AttributesJob.class);
        assertFalse(stored.containsKey("color"));
        assertEquals(3, ((Number) stored.get("visits")).intValue());
    }
}
