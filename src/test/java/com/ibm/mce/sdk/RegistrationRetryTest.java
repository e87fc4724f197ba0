/*
 * Checks the back-off of registration when the server cannot be reached. Each failed
 * RegistrationJob run reschedules the job with a longer minimum latency: 60 s, then 120 s, then
 * 300 s. Once the server is started again, the next run registers, and the server knows the stored
 * channel.
 */
package com.ibm.mce.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.job.JobInfo;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.registration.RegistrationJob;

import org.junit.Test;

public class RegistrationRetryTest extends MceTestSupport {
    @Test
    public void failedRegistrationIsRetriedAlongTheBackOffPlan() throws Exception {
        server.stop();
        register();
        // register() with the server stopped must fail and leave a retry job pending, else
        // pendingRegistration throws.
        assertEquals(60_000, pendingRegistration().getMinLatencyMillis());
        runJob(RegistrationJob.class);
        assertEquals(120_000, pendingRegistration().getMinLatencyMillis());
        runJob(RegistrationJob.class);
        assertEquals(300_000, pendingRegistration().getMinLatencyMillis());

        server.start();
        runJob(RegistrationJob.class);
        assertNotNull(server.channel(MceSdk.getRegistrationClient().getRegistrationDetails(app).getChannelId()));
    }

    /**
     * Finds the pending scheduler job whose extras name RegistrationJob as the class MceJobService
     * should run. The test fails if no such job is queued.
     */
    private JobInfo pendingRegistration() {
        for (JobInfo info : scheduler().getAllPendingJobs()) {
            if (RegistrationJob.class.getName().equals(info.getExtras().getString(MceJobService.JOB_CLASS_EXTRA_KEY))) {
                return info;
            }
        }
        throw new AssertionError("no registration retry");
    }
}
