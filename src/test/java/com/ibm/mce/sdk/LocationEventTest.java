/*
 * Checks that a geofence entry is kept while the server is down and delivered once it is back. The
 * built intent goes straight to the geofence service, and the first location job run delivers
 * nothing. A second run after the restart posts one geofence enter event that carries the fence's
 * ID.
 */
package com.ibm.mce.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.location.GeofenceIntentService;
import com.ibm.mce.sdk.location.LocationEventsJob;
import com.ibm.mce.sdk.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LocationEventTest extends MceTestSupport {
    @Test
    public void geofenceEventIsQueuedAndSynced() throws Exception {
        register();
        LocationManager.enableLocationSupport(app);
        List<JSONObject> events = server.channel(MceSdk.getRegistrationClient().getRegistrationDetails(app).getChannelId()).events;

        // Stopping the server makes the first sync fail, so the event has to stay queued for the
        // second run.
        server.stop();
        Robolectric.buildService(GeofenceIntentService.class).create().get().onHandleIntent(enter("g1"));
        runWhenScheduled(LocationEventsJob.class);
        assertEquals(0, events.size());

        server.start();
        // runJob runs the pending job whatever its delay, while runDueJobs would skip it once the
        // delay is over one second.
        runJob(LocationEventsJob.class);
        assertEquals(1, events.size());
        JSONObject event = events.get(0);
        assertEquals("geofence", event.getString("type"));
        assertEquals("enter", event.getString("name"));
        assertEquals("g1", event.getJSONArray("attributes").getJSONObject(0).getString("value"));
    }

    /** The intent Play services hands in when the device enters a geofence. */
    private static Intent enter(String id) {
        Geofence geofence = new Geofence.Builder().setRequestId(id).setCircularRegion(48.85, 2.35, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        // The parcel is marshalled into bytes before it is recycled; the intent carries the fences
        // as a list of such byte arrays.
        list.add(parcel.marshall());
        parcel.recycle();
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
    }
}
