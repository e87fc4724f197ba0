/*
 * Checks that when the server accepts no app key, registration stops after one refused request. No
 * channel ID is stored, and no registration job is left pending for a retry.
 */
package com.ibm.mce.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.registration.RegistrationJob;

import org.junit.Test;

public class InvalidAppKeyTest extends MceTestSupport {
    @Test
    public void registrationRefusedForTheAppKeyIsNotRetried() throws Exception {
        // Emptying the set makes the configured key unknown to the server.
        server.appKeys.clear();
        register();

        assertNull(MceSdk.getRegistrationClient().getRegistrationDetails(app).getChannelId());
        assertEquals(1, server.requests.size());
        assertEquals(0, scheduler().getAllPendingJobs().stream()
                .filter(i -> RegistrationJob.class.getName().equals(i.getExtras().getString(MceJobService.JOB_CLASS_EXTRA_KEY))).count());
    }
}
