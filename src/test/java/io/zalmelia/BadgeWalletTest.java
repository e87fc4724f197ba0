/*
 * Robolectric tests of the ZalmeLiaWavelynx wallet wrapper against a local BadgeWalletServer, from
 * a scanned badge code through sign-in, profile, Google wallet provisioning and viewing the card.
 * Every listener and callback adds what it receives to one synchronized results list. await idles
 * the main looper until a condition on that list or on the activity's started intents holds, and
 * awaitResult removes the first entry of a wanted type. setUp seeds two accounts, gives the device
 * NFC and an Android ID, binds the API service, initializes from the badge code, and then waits
 * for the service to connect.
 */
package io.zalmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.ibm.security.verifyapp.BadgeQRScan;
import com.wavelynxtech.tapsdk.wallet.WlWalletErrorReason;
import com.wavelynxtech.tapsdk.wallet.WlWalletStatus;
import com.wavelynxtech.tapsdk.wallet.WlWalletType;

import io.zalmelia.zalmelia_core.error.ZalmeLiaCoreErrors;
import io.zalmelia.zalmelia_core.models.LoginResponse;
import io.zalmelia.zalmelia_core.models.ZalmeLiaUserProfile;
import io.zalmelia.zalmelia_sdk.wavelynx.ZalmeLiaWavelynx;
import io.zalmelia.zalmelia_sdk.wavelynx.api.ZalmeLiaWavelynxPublicApiViewInWalletEndpointMultiplatformClosure;
import io.zalmelia.zalmelia_sdk.wavelynx.api.model.ZalmeLiaWalletCallback;
import io.zalmelia.zalmelia_sdk.wavelynx.models.ZalmeLiaWavelynxConfiguration;
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaWavelynxApiService;
import io.zalmelia.zalmelia_sdk.wavelynx.utilities.ExtensionsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.badgeserver.BadgeWalletServer;
import unnamed.ApiError;
import unnamed.LoginResultCallback;
import unnamed.ServiceListener;
import unnamed.UserProfileResultCallback;

/** The badge wallet's jobs from a scanned badge code through io.zalmelia, against the stand-in server and wallet */
@RunWith(RobolectricTestRunner.class)
public class BadgeWalletTest {
    private BadgeWalletServer server;
    private Activity activity;
    private final ZalmeLiaWavelynx wavelynx = new ZalmeLiaWavelynx();
    /**
     * The list is synchronized because callbacks may add to it from other threads while the test
     * thread scans and removes. Entries are prefixed strings, booleans, lists, errors or response
     * objects, told apart by type or prefix.
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    private final ServiceListener listener = new ServiceListener() {
        @Override
        public void handleWalletReady(boolean ready, WlWalletType type, WlWalletErrorReason reason) {
            results.add("ready " + ready);
        }

        @Override
        public void handleProvisioningBlob(String blob, WlWalletType type) {
            // Each provisioning blob is passed straight to wallet(), so provisioning carries on
            // without the test stepping in.
            wavelynx.wallet(blob, type);
        }

        @Override
        public void handleError(WlWalletStatus status, WlWalletErrorReason reason, WlWalletType type, String message) {
            results.add(reason);
        }
    };

    private final ZalmeLiaWalletCallback walletCallback = new ZalmeLiaWalletCallback() {
        @Override
        public void onServiceConnected(boolean isStarted) {
            results.add("connected " + isStarted);
        }

        @Override
        public void onCanProvisionResult(boolean canProvision) {
            results.add(canProvision);
        }

        @Override
        public void onViewIdsResult(List<String> viewIds) {
            results.add(viewIds);
        }

        @Override
        public void onCredentialStatus(String status) {
            results.add("status " + status);
        }

        @Override
        public void onApiError(ApiError error) {
            results.add(error);
        }

        @Override
        public void onApiWalletError(ApiError error) {
            results.add(error);
        }
    };

    private final LoginResultCallback loginCallback = new LoginResultCallback() {
        @Override
        public void onSuccess(LoginResponse loginResponse) {
            results.add(loginResponse);
        }

        @Override
        public void onFailure(String s) {
            // The text is prefixed so that tests taking the first String result can strip the
            // prefix and pass the rest to signInMultiFactor as its token.
            results.add("second factor " + s);
        }

        @Override
        public void onError(ApiError apiError) {
            results.add(apiError);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The first account has no second-factor code and the second has one, so the second
        // account's sign-in stops at onFailure.
        server = BadgeWalletServer.start(0)
                .addAccount("ada@example.com", "analytical", null, "Ada", "Lovelace", "E1815")
                .addAccount("bob@example.com", "builder", "424242", "Bob", "Baker", "E2000");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "8af1c0de5e11a2b3");
        // The service is created directly and its binder registered with the shadow application,
        // so the SDK's bindService for that component connects to this instance.
        ZalmeLiaWavelynxApiService service = Robolectric.buildService(ZalmeLiaWavelynxApiService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ZalmeLiaWavelynxApiService.class), service.onBind(new Intent()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The badge code parsed by BadgeQRScan supplies the base URL and the instance and
        // organization UUIDs used in the configuration.
        BadgeQRScan badge = new BadgeQRScan(server.badgeCode());
        wavelynx.initialize(app, listener,
                new ZalmeLiaWavelynxConfiguration(badge.baseUrl, badge.instanceUUID, badge.organizationUUID),
                activity, walletCallback, new ArrayList<>(Collections.singletonList(WlWalletType.GOOGLE)));
        // remove() returns true only once the entry is present, so this wait both detects the
        // connect message and consumes it.
        await(() -> results.remove("connected true"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // The deadline is checked before each idle, so a condition that holds ends the loop
            // first. A timeout prints the results gathered so far.
            assertTrue("timed out; results: " + results, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private <T> T awaitResult(Class<T> type) {
        await(() -> results.stream().anyMatch(type::isInstance));
        // Only the first matching entry is removed, so results of the same type are taken in the
        // order they arrived.
        Object result = results.stream().filter(type::isInstance).findFirst().get();
        results.remove(result);
        return type.cast(result);
    }

    private void signIn() {
        wavelynx.signIn("ada@example.com", "analytical", loginCallback);
        awaitResult(LoginResponse.class);
    }

    private String provision() {
        signIn();
        // The order matters: the wallet controller is bound after sign-in, and eligibility must
        // report ready before provisioning starts.
        wavelynx.bindWalletController(activity);
        wavelynx.checkEligibility(activity, WlWalletType.GOOGLE);
        await(() -> results.remove("ready true"));
        wavelynx.startPassProvisioningGoogle(activity);
        // no wallet yet: the Tap and Pay host makes one and comes back with the request code
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Popping the plain started-intent queue keeps the intent just started for a result from
        // satisfying the later wait for a new activity. Its request code is then handed back as if
        // the host had returned.
        shadowOf(activity).getNextStartedActivity();
        wavelynx.checkForActivityResult(activity, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The last step starts a VIEW intent. With one card provisioned, the first key in the
        // server's cards map is that card's id.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        return server.cards.keySet().iterator().next();
    }

    @Test
    public void signInKeepsTheSessionToken() {
        signIn();
        assertNotNull(wavelynx.getSessionToken());
    }

    @Test
    public void secondFactorCompletesTheSignIn() {
        wavelynx.signIn("bob@example.com", "builder", loginCallback);
        String token = awaitResult(String.class).replace("second factor ", "");
        // After only the first factor there is still no session token.
        assertNull(wavelynx.getSessionToken());
        wavelynx.signInMultiFactor(token, "424242", loginCallback);
        awaitResult(LoginResponse.class);
        assertNotNull(wavelynx.getSessionToken());
    }

    @Test
    public void wrongPasswordIsRefused() {
        wavelynx.signIn("ada@example.com", "difference", loginCallback);
        // A wrong password produces a 401 ApiError and leaves the session token null.
        assertEquals(401, awaitResult(ApiError.class).getCode());
        assertNull(wavelynx.getSessionToken());
    }

    @Test
    public void readsTheUserProfile() {
        signIn();
        wavelynx.getUserProfile(new UserProfileResultCallback() {
            @Override
            public void onSuccess(ZalmeLiaUserProfile userProfile) {
                results.add(userProfile);
            }

            @Override
            public void onError(ApiError apiError) {
                results.add(apiError);
            }
        });
        ZalmeLiaUserProfile profile = awaitResult(ZalmeLiaUserProfile.class);
        assertEquals("Lovelace", profile.getLastName());
        assertEquals("ada@example.com", profile.getEmail().get(0).getEmail());
    }

    @Test
    public void checksTheDeviceCanProvision() {
        signIn();
        wavelynx.checkCanProvision();
        // Before any card is provisioned the device can provision; after provisioning the same
        // check gives false.
        assertEquals(true, awaitResult(Boolean.class));
    }

    @Test
    public void provisioningStoresTheCardId() {
        String cardId = provision();
        String stored = activity.getSharedPreferences("wavelynx.sdk.zalmelia.user_shared_preferences",
                Context.MODE_PRIVATE).getString("cardId", "");
        // The SDK stores the card id encoded under cardId in its preference file, and
        // ExtensionsKt.decode turns it back into the server's id.
        assertEquals(cardId, ExtensionsKt.decode(stored));
        wavelynx.checkCanProvision();
        assertEquals(false, awaitResult(Boolean.class));
    }

    @Test
    public void readsTheCardStatus() {
        provision();
        wavelynx.getCredentialStatus();
        assertEquals("status Active", awaitResult(String.class));
    }

    @Test
    public void anotherUserCannotReadTheStoredCard() {
        provision();
        wavelynx.signIn("bob@example.com", "builder", loginCallback);
        // The second account needs its second factor, so the prefixed failure text is stripped to
        // get the token.
        String token = awaitResult(String.class).replace("second factor ", "");
        wavelynx.signInMultiFactor(token, "424242", loginCallback);
        awaitResult(LoginResponse.class);
        wavelynx.getCredentialStatus();
        // The stored card belongs to the first user, so the second user's status request ends in a
        // 404 ApiError.
        assertEquals(404, awaitResult(ApiError.class).getCode());
    }

    @Test
    public void viewsTheBadgeInTheWallet() {
        String cardId = provision();
        wavelynx.viewInWalletEndpointAllPlatforms();
        List<?> viewIds = awaitResult(List.class);
        // The endpoint returns exactly one view id, the one the server holds for the provisioned
        // card.
        assertEquals(Collections.singletonList(server.cards.get(cardId).viewId), viewIds);
        wavelynx.viewInWallet(activity, (String) viewIds.get(0), WlWalletType.GOOGLE);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // viewInWallet starts an intent whose data string is the view id.
        assertEquals(viewIds.get(0), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void oddServerRepliesBecomeErrors() {
        // findByCode maps a code it does not know, such as 418, to Unknown.
        assertEquals(ZalmeLiaCoreErrors.Unknown, ZalmeLiaCoreErrors.Companion.findByCode(418));
        // a view id reply without its view id
        Request request = new Request.Builder().url("http://127.0.0.1/view").build();
        Response reply = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create("{}", MediaType.get("application/json"))).build();
        // The closure is called directly with a built 200 reply whose body is an empty JSON
        // object, with no network involved. The missing view id surfaces as ApiError code 20023.
        new ZalmeLiaWavelynxPublicApiViewInWalletEndpointMultiplatformClosure().onResponse(new OkHttpClient().newCall(request), reply);
        assertEquals(20023, awaitResult(ApiError.class).getCode());
    }
}
