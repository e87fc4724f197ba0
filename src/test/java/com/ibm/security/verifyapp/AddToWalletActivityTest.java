// The badge job through the screen: a scanned badge code signs in, provisions the badge and shows it.
package com.ibm.security.verifyapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.ibm.security.verifyapp.activities.AddToWalletActivity;
import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaWavelynxApiService;

import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.badgeserver.BadgeWalletServer;

/**
 * Runs the badge flow of AddToWalletActivity against a local badge server, with NFC reported
 * present and the wallet service bound in-process. The test scans a badge code, signs in through
 * two dialogs and lets provisioning start its activities. It then returns to the screen and checks
 * the badge status and the view link.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToWalletActivityTest {
    BadgeWalletServer server;

    /**
     * Checks the condition, then idles the main looper and sleeps 10 ms so background threads can
     * progress. The test fails once 20 seconds of wall time have passed without the condition
     * holding.
     */
    void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /**
     * Collects every EditText under the view depth-first in child order, so index i is the i-th
     * field in the layout.
     */
    static List<EditText> edits(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Fills the latest dialog's text fields in order with the values, then presses its positive
     * button. Passing more values than there are fields makes get throw.
     */
    void answer(String... values) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = edits(dialog.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addsTheBadge() throws Exception {
        server = BadgeWalletServer.start(0).addAccount("bob@example.com", "builder", "424242", "Bob", "Baker", "E2");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "8af1c0de5e11a2b3");
        ZalmeLiaWavelynxApiService service = Robolectric.buildService(ZalmeLiaWavelynxApiService.class).create().get();
        // The created service's binder is registered as the answer to bindService for its
        // component, so the activity's bind reaches this instance in the same process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZalmeLiaWavelynxApiService.class), service.onBind(new Intent()));
        Bundle bundle = new Bundle();
        // The scanned badge code travels inside a nested Bundle stored under "bundle", which is
        // how the screen receives it.
        bundle.putParcelable("badge_qr_scan", new BadgeQRScan(server.badgeCode()));
        Intent intent = new Intent(app, AddToWalletActivity.class).putExtra("bundle", bundle);
        ActivityController<AddToWalletActivity> controller = Robolectric.buildActivity(AddToWalletActivity.class, intent).setup();
        AddToWalletActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.binding.addButton.performClick();
        // Sign-in takes two dialogs. The first takes two fields, email then password. The await
        // then waits for a showing dialog with exactly one field, for the one-time code.
        answer("bob@example.com", "builder");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).isShowing() && edits(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).size() == 1);
        answer("424242");
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("Signed in as Bob Baker", activity.binding.titleText.getText().toString());
        // Provisioning starts one activity for a result and another plainly. The plain one is
        // drained, and the result one is answered with RESULT_OK so provisioning can go on.
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, null);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The server holds only the card just provisioned, so the first value is that card. Its id
        // builds the expected digitize URL.
        BadgeWalletServer.Card card = server.cards.values().iterator().next();
        assertEquals("https://" + server.host() + "/digitize/" + card.id, shadowOf(activity).getNextStartedActivity().getDataString());
        // A pause and resume, as on coming back from the wallet, leads to the status being shown
        // as Active and the view button becoming visible.
        controller.pause().resume();
        await(() -> activity.binding.viewButton.getVisibility() == View.VISIBLE);
        assertEquals("Badge in the wallet: Active", activity.binding.messageText.getText().toString());
        activity.binding.viewButton.performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(card.viewId, shadowOf(activity).getNextStartedActivity().getDataString());
        // The progress dialog field must be null once the flow has ended.
        assertNull(activity.progressDialog);
    }

    /**
     * Stops the server after the test, whether or not it failed.
     */
    @After
    public void stopServer() {
        server.stop();
    }
}
