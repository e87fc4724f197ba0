/*
 * Tests the account list and the account screens by driving real activities under Robolectric.
 * Accounts are added the way a user would add them: a QR code is fed to the scanner, the result is
 * handed back to the connect screen, and each following screen is tapped through. The tests then
 * restart the app, tap rows, and deliver push messages to the messaging service. A local account
 * server is started for each test to answer the SDK's calls and hold transaction states. The
 * helpers next and restart poll the main looper while that network work runs on other threads. The
 * shared DataStore and the key store are reset in setUp, so no accounts carry over between tests.
 */
package com.ibm.security.verifyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ibm.security.verifyapp.activities.ChallengeDeniedActivity;
import com.ibm.security.verifyapp.activities.ChallengeRequestActivity;
import com.ibm.security.verifyapp.activities.ChallengeVerifiedActivity;
import com.ibm.security.verifyapp.activities.ConnectAccountActivity;
import com.ibm.security.verifyapp.activities.HomeActivity;
import com.ibm.security.verifyapp.activities.NotificationActionActivity;
import com.ibm.security.verifyapp.activities.ScanQrCodeActivity;
import com.ibm.security.verifyapp.activities.ShowAccountActivity;
import com.ibm.security.verifyapp.activities.WelcomeActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifysdk.HmacAlgorithm;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.OtpAuthenticator;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import stubs.accountserver.AccountServer;

import stubs.keystore.AndroidKeyStoreStandIn;
import unnamed.OtpGenerator;
import unnamed.PreferenceStore;

/** The account list and the account screen, with accounts added through the app. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * The secret placed in each scanned otpauth code. OtpGenerator is given the same secret to
     * compute the code the screen should show.
     */
    static final String SECRET = "JBFHX9CSUMMI2IFV";

    /**
     * A new server is started in setUp and stopped in tearDown, so transactions never carry over
     * between tests.
     */
    AccountServer server;

    @Before
    public void setUp() throws IOException {
        server = new AccountServer().start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The key store replacement goes in before any account is saved. Setting
        // DataStore.instance to null stops getInstance from handing back a store holding a
        // previous test's accounts.
        AndroidKeyStoreStandIn.install();
        DataStore.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the licence was accepted on the first start
        PreferenceStore.putBoolean("eula_accepted_v20210831", true);
    }

    /** The screen the given one starts, once the SDK's calls to the stand-in server have answered. */
    static Activity next(Activity from) {
        Intent intent = null;
        // Polls up to 800 times, 25 ms apart (about 20 seconds of wall time). Each pass idles the
        // main looper so callbacks posted by background network calls can run, until the screen
        // has started another activity.
        for (int i = 0; i < 800 && intent == null; i++) {
            ShadowLooper.idleMainLooper();
            intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) {
                SystemClock.sleep(0);
                try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
        }
        // The recorded intent only names the next screen. Here an activity of that class is
        // actually built from the intent and set up, and 100 ms of looper time lets its first
        // posted work run.
        Activity activity = Robolectric.buildActivity(StartApp.activityClass(intent), intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    /** Welcome, connect, scan: the code is added; the screens that follow lead to the account list. */
    static HomeActivity addByScan(String code) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.button_welcome_connect_account).performClick();
        ConnectAccountActivity connect = (ConnectAccountActivity) next(welcome);
        // The connect screen starts the scanner for a result. The scanner is built from that very
        // intent, given a decoded QR result through its callback, and its result code and data are
        // handed back to the connect screen as the platform would.
        Intent scanIntent = shadowOf(connect).getNextStartedActivity();
        ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, scanIntent).setup().get();
        scanner.scanCallback.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        shadowOf(connect).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Activity success = next(connect);
        // Idles two seconds of main-looper time, so work the success screen posts with a delay
        // runs before its next screen is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Activity done = next(success);
        done.findViewById(R.id.button_enrollmentdone_done).performClick();
        return (HomeActivity) next(done);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A cloud account of the stand-in server added through the app: scanned, approved, registered, its methods enrolled. */
    HomeActivity addCloudAccount(String accountName) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.button_welcome_connect_account).performClick();
        ConnectAccountActivity connect = (ConnectAccountActivity) next(welcome);
        Intent scanIntent = shadowOf(connect).getNextStartedActivity();
        ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, scanIntent).setup().get();
        scanner.scanCallback.barcodeResult(new BarcodeResult(new Result(server.cloudRegistrationQr(accountName), null, null, BarcodeFormat.QR_CODE), null));
        shadowOf(connect).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // A cloud registration code also passes through an approval screen started for a result.
        // Tapping approve and returning its result lets the connect screen go on.
        Intent approveIntent = shadowOf(connect).getNextStartedActivity();
        Activity approve = Robolectric.buildActivity(StartApp.activityClass(approveIntent), approveIntent).setup().get();
        approve.findViewById(R.id.imagebutton_getapproval_approve).performClick();
        shadowOf(connect).receiveResult(approveIntent, shadowOf(approve).getResultCode(), shadowOf(approve).getResultIntent());
        Activity screen = next(connect);
        // The screens after registration can vary in number. On each screen the loop taps
        // whichever of the skip and done buttons is present and enabled, and follows to the next
        // screen until the account list appears.
        while (!(screen instanceof HomeActivity)) {
            for (int id : new int[] { R.id.button_biometricenrollment_skip, R.id.button_enrollmentdone_done }) {
                View button = screen.findViewById(id);
                if (button != null && button.isEnabled()) {
                    button.performClick();
                }
            }
            screen = next(screen);
        }
        return (HomeActivity) screen;
    }

    /** The texts of the list's rows, top to bottom. */
    static String rows(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.recyclerview_home_accounts);
        // A RecyclerView binds no rows until it is measured and laid out. The fixed 1000 by 2000
        // box is large enough for the rows these tests create.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.textview_accountlist_group_header);
            // A header row gives its own text. An account row gives its service name and user name
            // joined by a slash, e.g. service Example and user name user give "Example/user".
            // Every row ends with a newline, so an empty list gives "".
            text.append(header != null ? header.getText()
                : ((TextView) row.findViewById(R.id.textview_accountlist_servicename)).getText() + "/" + ((TextView) row.findViewById(R.id.textview_accountlist_username)).getText()).append('\n');
        }
        return text.toString();
    }

    /** A tap (down and up) on the list row at the position. */
    static void tap(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.recyclerview_home_accounts);
        // The row must already be bound at that position. Callers either come from next, which
        // idles the looper, or call rows first.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        long now = SystemClock.uptimeMillis();
        // A down and an up event are dispatched at the same instant and point, so the row's own
        // touch handling sees a complete tap rather than a performClick.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void homeListsTheAddedAccountUnderItsHeader() {
        HomeActivity home = addByScan("otpauth://totp/Example:alice@example.com?secret=" + SECRET + "&issuer=Example");
        // Position 0 is the section header and position 1 the only account. This is why the other
        // tests tap position 1.
        assertEquals("One-time passcode accounts\nExample/alice@example.com\n", rows(home));
    }

    @Test
    public void accountScreenShowsTheCodeOfTheSecretNow() {
        HomeActivity home = addByScan("otpauth://totp/Example:alice@example.com?secret=" + SECRET + "&issuer=Example");
        tap(home, 1);
        ShowAccountActivity account = (ShowAccountActivity) next(home);
        String shown = ((TextView) account.findViewById(R.id.textview_otp_code)).getText().toString();
        // The expected value is computed separately for the current time, with 6 digits, SHA-1 and
        // a 30-second step, so it matches only if the screen shows the code for now.
        assertEquals(new OtpGenerator(SECRET, 6, HmacAlgorithm.SHA1, 30).create(), shown);
        assertEquals("alice@example.com", ((TextView) account.findViewById(R.id.textview_showaccount_accountname)).getText().toString());
    }

    /** The identifier of the one account the app holds (the server's account id). */
    static String accountId() {
        // Reads the first stored authenticator, so it suits only tests that added exactly one
        // account.
        return DataStore.getInstance().getAllAuthenticators().get(0).getIdentifier();
    }

    /** The app started again, as a launcher does: the account list, which refreshes the MFA account. */
    static HomeActivity restart() {
        // StartApp.launch picks the next screen as a launch would. HomeActivity is built from that
        // intent and polled for up to 800 times 25 ms while its refreshing flag is set.
        Intent next = StartApp.launch();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        for (int i = 0; i < 800 && home.refreshing.get(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The request screen that a tap on the account's row opens, once its request is fetched. */
    static ChallengeRequestActivity openRequest(HomeActivity home) {
        // With one account, position 1 is its row. Because the account has a request, the tap is
        // expected to open the request screen rather than the account screen.
        tap(home, 1);
        return (ChallengeRequestActivity) next(home);
    }

    @Test
    public void copiedCodeLeavesTheClipboardAfterTheDelay() {
        HomeActivity home = addByScan("otpauth://totp/Example:alice@example.com?secret=" + SECRET + "&issuer=Example");
        tap(home, 1);
        ShowAccountActivity account = (ShowAccountActivity) next(home);
        TextView code = account.findViewById(R.id.textview_otp_code);
        code.performClick();
        ClipboardManager clipboard = account.getSystemService(ClipboardManager.class);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Fifteen seconds of main-looper time let the clipboard-clearing delay pass. No clip may
        // remain afterwards.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertFalse(clipboard.hasPrimaryClip());
    }

    @Test
    public void hotpAccountShowsTheNextCodeOnRequest() {
        HomeActivity home = addByScan("otpauth://hotp/Example:bob?secret=" + SECRET + "&issuer=Example&counter=0");
        tap(home, 1);
        ShowAccountActivity account = (ShowAccountActivity) next(home);
        TextView code = account.findViewById(R.id.textview_otp_code);
        // For a HOTP code the counter drives the value: counter 0 is shown first. A tap on next
        // shows the code for counter 1 and stores counter 1 in the authenticator.
        assertEquals(new OtpGenerator(SECRET, 6, HmacAlgorithm.SHA1, 30).create(0L), code.getText().toString());
        account.findViewById(R.id.button_hotp_next).performClick();
        assertEquals(new OtpGenerator(SECRET, 6, HmacAlgorithm.SHA1, 30).create(1L), code.getText().toString());
        assertEquals(1, ((OtpAuthenticator) DataStore.getInstance().getAllAuthenticators().get(0)).getCounter());
    }

    @Test
    public void approvedRequestIsReportedVerified() {
        addCloudAccount("erin");
        String transaction = server.createTransaction(accountId(), "Sign in to Example");
        // the push notification of the request, which the approval takes down
        PreferenceStore.putInt(7, transaction + ".push_notification_id");
        HomeActivity home = restart();
        // The refresh in restart must have fetched the one request and stored the pending count
        // under the account id plus ".pending_transaction_count".
        assertEquals(1, PreferenceStore.getInt(accountId() + ".pending_transaction_count", 0));
        ChallengeRequestActivity request = openRequest(home);
        assertEquals("Sign in to Example", ((TextView) request.findViewById(R.id.textview_challengehome_message)).getText().toString());
        request.findViewById(R.id.imagebutton_challengerequest_approve).performClick();
        assertTrue(next(request) instanceof ChallengeVerifiedActivity);
        assertEquals("VERIFIED", server.transactionState(transaction));
        // The default of -1 comes back only when the key is gone, so approval must remove the
        // stored notification id for the transaction.
        assertEquals(-1, PreferenceStore.getInt(transaction + ".push_notification_id", -1));
    }

    @Test
    public void launchFetchesTheRequestsOfEveryAccount() {
        addCloudAccount("heidi");
        addCloudAccount("ivan");
        // One request per account, so after a single launch each account must count exactly one
        // pending request.
        for (IAuthenticator account : DataStore.getInstance().getAllAuthenticators()) {
            server.createTransaction(account.getIdentifier(), "Sign in to Example");
        }
        restart();
        for (IAuthenticator account : DataStore.getInstance().getAllAuthenticators()) {
            assertEquals(1, PreferenceStore.getInt(account.getIdentifier() + ".pending_transaction_count", 0));
        }
    }

    @Test
    public void requestDeniedAsSuspiciousIsReportedDenied() {
        addCloudAccount("frank");
        String transaction = server.createTransaction(accountId(), "Sign in to Example");
        ChallengeRequestActivity request = openRequest(restart());
        request.findViewById(R.id.imagebutton_challengerequest_deny).performClick();
        // Denying asks for confirmation in a dialog. Its positive button is the path the test name
        // calls suspicious, and it must leave the transaction DENIED.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(next(request) instanceof ChallengeDeniedActivity);
        assertEquals("DENIED", server.transactionState(transaction));
    }

    @Test
    public void refreshButtonFetchesTheAccountsRequest() {
        addCloudAccount("judy");
        HomeActivity home = restart();
        tap(home, 1);
        ShowAccountActivity account = (ShowAccountActivity) next(home);
        // The request is created only after the account screen opened, so only the refresh
        // button's fetch can find it.
        server.createTransaction(accountId(), "Sign in to Example");
        account.findViewById(R.id.button_showaccount_refresh).performClick();
        assertTrue(next(account) instanceof ChallengeRequestActivity);
    }

    /** The app's push messages, handed to its messaging service as Firebase would: a request, then another, then the account's removal. */
    @Test
    public void pushMessagesPostTheRequestMarkItPendingAndRemoveTheAccount() throws Exception {
        addCloudAccount("grace");
        String id = accountId();
        String transaction = server.createTransaction(id, "Sign in to Example");
        VerifyMessagingService service = Robolectric.buildService(VerifyMessagingService.class).create().get();
        // A message with an identifier and a transactionId must post a notification with two
        // actions. The first is the approving one, as the VERIFIED state checked below shows.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("identifier", id).addData("transactionId", transaction).build());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification request = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(2, request.actions.length);
        request.actions[0].actionIntent.send();
        Intent started;
        // Other activities may have been started first, so started intents are drained until the
        // one for NotificationActionActivity. A null intent here would end the test with an
        // exception.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!NotificationActionActivity.class.getName().equals(started.getComponent().getClassName()));
        NotificationActionActivity activity = Robolectric.buildActivity(NotificationActionActivity.class, started).setup().get();
        // The action screen approves in the background and finishes itself. The loop waits for
        // that, up to 800 polls of 25 ms.
        for (int i = 0; i < 800 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertEquals("VERIFIED", server.transactionState(transaction));
        // the request's notification is gone; the result's is shown
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("The request was approved.", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());

        HomeActivity home = restart();
        // The id t2 is never created on the server. The message alone must mark the account's row
        // as having a pending request.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("identifier", id).addData("transactionId", "t2").build());
        ShadowLooper.idleMainLooper();
        // rows is called only for its layout pass, which binds row 1 before its status text is
        // read.
        rows(home);
        RecyclerView list = home.findViewById(R.id.recyclerview_home_accounts);
        TextView status = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textview_accountlist_status);
        assertEquals("Pending request", status.getText().toString());

        // A message with removed set to true deletes the account. Neither the header nor the row
        // may remain, and the store must be empty.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("identifier", id).addData("removed", "true").build());
        ShadowLooper.idleMainLooper();
        assertEquals("", rows(home));
        assertTrue(DataStore.getInstance().getAllAuthenticators().isEmpty());
    }
}
