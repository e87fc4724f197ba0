/*
 * Checks that two queued events reach the test server in a single POST to the events path and
 * leave the local queue empty. queued counts the rows in the SDK's events table, and batches
 * counts the matching requests the server logged.
 */
package com.ibm.mce.sdk;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.db.Provider;
import com.ibm.mce.sdk.events.EventsJob;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import standin.MceStandInServer;

public class EventsTest extends MceTestSupport {
    @Test
    public void queuedEventsAreSentInOneBatch() throws Exception {
        register();
        MceStandInServer.Channel channel = server.channel(MceSdk.getRegistrationClient().getRegistrationDetails(app).getChannelId());
        int before = channel.events.size();

        MceSdk.getQueuedEventsClient().sendEvent(app, new Event("custom", "opened", new Date(), null, null, null));
        MceSdk.getQueuedEventsClient().sendEvent(app, new Event("custom", "closed", new Date(), null, "campaign", "m1"));
        // Waits up to 10 s for both rows to appear, because the job must find them already stored
        // to send them together.
        long end = System.currentTimeMillis() + 10000;
        while (queued() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        int batches = batches();
        runJob(EventsJob.class);

        assertEquals(batches + 1, batches());
        List<String> names = new ArrayList<>();
        for (JSONObject event : channel.events.subList(before, channel.events.size())) {
            names.add(event.getString("name"));
        }
        // The order events are sent in is not fixed, so the names are sorted before they are
        // compared.
        names.sort(null);
        assertEquals(List.of("closed", "opened"), names);
        assertEquals(0, queued());
    }

    private int queued() {
        try (Cursor c = app.getContentResolver().query(new Provider.ContentUriData(app).getEventsContentURI(), null, null, null, null)) {
            return c.getCount();
        }
    }

    private int batches() {
        int n = 0;
        for (String request : server.requests) {
            // For example, a logged request that begins with POST and ends with /events counts as
            // one batch.
            n += request.startsWith("POST") && request.endsWith("/events") ? 1 : 0;
        }
        return n;
    }
}
