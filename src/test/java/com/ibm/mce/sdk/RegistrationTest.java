/*
 * Checks a full registration at app start. The stored details must carry a channel id that the
 * server knows, with the same user id the server assigned. The server must have received the
 * registration POST, and an SDK_REGISTERED feedback broadcast must have been sent. It also checks
 * that a registration reply without a user id still yields its channel id.
 */
package com.ibm.mce.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;

import org.junit.Test;

import standin.MceStandInServer;
import com.ibm.mce.sdk.registration.RegistrationManager;
import com.ibm.mce.sdk.util.HttpHelper;

public class RegistrationTest extends MceTestSupport {
    @Test
    public void appStartRegistersTheDevice() throws Exception {
        register();

        RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(app);
        assertNotNull(details.getChannelId());
        MceStandInServer.Channel channel = server.channel(details.getChannelId());
        assertEquals(channel.user.id, details.getUserId());
        // The request log holds entries as method, space, path, so this is the exact registration
        // call for the app key in the path.
        assertTrue(server.requests.contains("POST /3.0/registration/gcm/verifyapp"));
        boolean registered = false;
        // Walks every broadcast sent during the test. The |= keeps the flag true once any
        // broadcast's FEEDBACK_KEY extra names SDK_REGISTERED.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            registered |= Constants.Feedback.BroadcastAction.SDK_REGISTERED.name().equals(intent.getStringExtra("FEEDBACK_KEY"));
        }
        assertTrue(registered);

        // a reply without a user id still gives its channel
        HttpHelper.Response reply = new HttpHelper.Response(null, 200, "OK", "{\"channelId\":\"c1\"}");
        // The parser is given only the reply and the context, so the reply's JSON body alone must
        // supply the channel.
        assertEquals("c1", RegistrationManager.getChannelIdFromResponse(reply, app));
    }
}
