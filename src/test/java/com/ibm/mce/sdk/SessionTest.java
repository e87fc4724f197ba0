/*
 * Checks that a session is started by a foreground activity and ended once the app has been in the
 * background longer than the timeout. Backdating the last pause time to 21 minutes ago stands in
 * for the wait. The session job then closes the session, and the events job delivers both events
 * to the server. The ended event carries a sessionLength attribute, and the stored start time is
 * cleared.
 */
package com.ibm.mce.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.events.EventsJob;
import com.ibm.mce.sdk.session.SessionTrackingJob;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SessionTest extends MceTestSupport {
    @Test
    public void sessionStartAndEndAreRecorded() throws Exception {
        register();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause();
        // the session timeout (20 minutes) has passed since the app went to the background
        SdkPreferences.setLastPauseTime(app, new Date(System.currentTimeMillis() - 21 * 60 * 1000));
        // The order matters: the session job must record the end first, so that the events job
        // that follows sends both events in one run.
        runJob(SessionTrackingJob.class);
        runJob(EventsJob.class);

        List<String> names = new ArrayList<>();
        JSONObject ended = null;
        for (JSONObject event : server.channel(MceSdk.getRegistrationClient().getRegistrationDetails(app).getChannelId()).events) {
            names.add(event.getString("name"));
            // Keeps the last sessionEnded event seen, so its attributes can be checked after the
            // loop.
            ended = "sessionEnded".equals(event.getString("name")) ? event : ended;
        }
        // The exact list also shows each event arrived once and in order.
        assertEquals(List.of("sessionStarted", "sessionEnded"), names);
        assertEquals("sessionLength", ended.getJSONArray("attributes").getJSONObject(0).getString("key"));
        assertTrue(SdkPreferences.getSessionStarTime(app) == null);
    }
}
