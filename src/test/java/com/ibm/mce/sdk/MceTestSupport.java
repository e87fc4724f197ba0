/*
 * Base class for the SDK tests. Each test gets the started application, a test server listening
 * where the app's config points, and helpers that run scheduled jobs by hand through
 * MceJobService. register, runDueJobs, runJob and runWhenScheduled all go through run. run cancels
 * the job, starts it with reflectively built parameters and waits for it to finish. The waiting
 * helpers poll every 20 ms until a deadline.
 */
package com.ibm.mce.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.ibm.mce.sdk.api.Endpoint;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.registration.RegistrationClientImpl;
import com.ibm.mce.sdk.util.AssetsUtil;

import java.lang.reflect.Constructor;
import java.net.BindException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.MceStandInServer;

/**
 * The app as started (its Application starts the SDK), the stand-in server on the address
 * MceConfig.json names, and the job scheduler run by hand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MceTestSupport {
    protected Application app;
    protected MceStandInServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Startup must finish first, so everything it schedules is in place before the test reads
        // the config or the scheduler.
        awaitStartup();
        JSONObject config = new JSONObject(AssetsUtil.getAssetAsString(app, "MceConfig.json"));
        String appKey = config.getJSONObject("appKey").getString("prod");
        try {
            // Only the port of the configured baseUrl is used; the server is also given the app
            // key it will accept.
            server = new MceStandInServer(new URL(config.getString("baseUrl")).getPort(), appKey);
        } catch (BindException e) {
            // another run holds the configured port: listen elsewhere and point the SDK there
            server = new MceStandInServer(0, appKey);
            // Port 0 lets the system pick a free port, so the SDK has to be pointed at the new
            // address.
            Endpoint.getInstance().setCustomEndpoint("http://127.0.0.1:" + server.port);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits until the SDK's start, run on its own executor, is done. */
    protected void awaitStartup() throws Exception {
        ((java.util.concurrent.ExecutorService) ((RegistrationClientImpl) MceSdk.getRegistrationClient()).lifecycleEventsExecutor)
                .submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    protected JobScheduler scheduler() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Runs the jobs that are due now, and those they schedule, until none is left. */
    protected void runDueJobs() throws Exception {
        // Capped at 50 rounds so jobs that keep scheduling due jobs cannot loop forever; anything
        // still pending after that stays pending.
        for (int round = 0; round < 50; round++) {
            JobInfo due = null;
            for (JobInfo info : scheduler().getAllPendingJobs()) {
                // A delay of up to one second counts as due; when several jobs are due, the last
                // one listed runs this round.
                if (info.getMinLatencyMillis() <= 1000) {
                    due = info;
                }
            }
            if (due == null) {
                return;
            }
            // run cancels the job first, so it drops out of the next round unless it schedules
            // itself again.
            run(due);
        }
    }

    /** Runs the pending job of the given class, whenever it is due. */
    protected void runJob(Class<?> jobClass) throws Exception {
        for (JobInfo info : scheduler().getAllPendingJobs()) {
            if (jobClass.getName().equals(info.getExtras().getString(MceJobService.JOB_CLASS_EXTRA_KEY))) {
                run(info);
                return;
            }
        }
        // Unlike runDueJobs, this ignores the delay, but it fails the test when no job of that
        // class is pending.
        throw new AssertionError("No pending " + jobClass.getSimpleName());
    }

    private void run(JobInfo info) throws Exception {
        // Cancelled first, so a job that reschedules itself leaves a new entry rather than the old
        // one.
        scheduler().cancel(info.getId());
        MceJobService service = Robolectric.buildService(MceJobService.class).create().get();
        // A true return means the job goes on on another thread, so its finish is polled for up to
        // 20 s and a timeout passes silently. A false return means the job is already done.
        if (service.onStartJob(parameters(info.getId(), info.getExtras()))) {
            long end = System.currentTimeMillis() + 20000;
            while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
        // Runs whatever the job posted to the main looper before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private static JobParameters parameters(int jobId, PersistableBundle extras) throws Exception {
        Constructor<?> longest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            // Picking the constructor with the most parameters lets one call fill in the job ID,
            // the extras and the flags, whatever the exact signature is.
            if (longest == null || c.getParameterCount() > longest.getParameterCount()) {
                longest = c;
            }
        }
        Class<?>[] types = longest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Every int parameter gets the job ID and every boolean gets false, and other types
            // stay null; for example, (int, PersistableBundle, Bundle, boolean) gets (id, extras,
            // an empty Bundle, false).
            if (types[i] == int.class) {
                args[i] = jobId;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = extras;
            } else if (types[i] == Bundle.class) {
                args[i] = new Bundle();
            }
        }
        longest.setAccessible(true);
        return (JobParameters) longest.newInstance(args);
    }

    /** Waits for a job that another thread schedules, then runs the due jobs. */
    protected void runWhenScheduled(Class<?> jobClass) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (JobInfo info : scheduler().getAllPendingJobs()) {
                if (jobClass.getName().equals(info.getExtras().getString(MceJobService.JOB_CLASS_EXTRA_KEY))) {
                    // Once the job appears, every due job runs; the awaited job runs only if its
                    // delay is at most one second.
                    runDueJobs();
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("No " + jobClass.getSimpleName() + " scheduled");
    }

    /** Waits up to 10 s for something another thread does. */
    protected static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Returns quietly when time runs out, so a condition that never held has to be caught by
        // the caller's own assertion.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Registers the device with the stand-in server, as the app's first start does. */
    protected void register() throws Exception {
        // Registration is expected to be among the jobs due after startup, so running the due jobs
        // registers the device.
        runDueJobs();
    }
}
