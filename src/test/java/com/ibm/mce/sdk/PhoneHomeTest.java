/*
 * Checks that the stored phone-home interval follows the frequency the server reports.
 * Registration leaves it at 24 hours. After the server switches to 6 hours, one phone-home job run
 * stores 6, and a second run still reaches the server.
 */
package com.ibm.mce.sdk;

import static org.junit.Assert.assertEquals;

import com.ibm.mce.sdk.registration.PhoneHomeJob;

import org.junit.Test;

public class PhoneHomeTest extends MceTestSupport {
    @Test
    public void phoneHomeTakesTheServersFrequency() throws Exception {
        register();
        // Registration finishes asynchronously, so the test polls until the 24-hour value from the
        // server's first reply has been stored.
        await(() -> SdkPreferences.getPhoneHomeInterval(app) == 24);
        assertEquals(24, SdkPreferences.getPhoneHomeInterval(app));

        server.phoneHomeFrequencyHours = 6;
        runJob(PhoneHomeJob.class);
        assertEquals(6, SdkPreferences.getPhoneHomeInterval(app));
        runJob(PhoneHomeJob.class);
        // The server's request log covers the whole test, so this count includes admin requests
        // made during registration as well as those from both job runs.
        assertEquals(3, server.requests.stream().filter(r -> r.startsWith("GET") && r.endsWith("/admin")).count());
    }
}
