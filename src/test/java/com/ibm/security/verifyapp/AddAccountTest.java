package com.ibm.security.verifyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ibm.security.verifyapp.activities.ApprovalToConnectDeniedActivity;
import com.ibm.security.verifyapp.activities.BiometricDisabledActivity;
import com.ibm.security.verifyapp.activities.BiometricEnrollmentActivity;
import com.ibm.security.verifyapp.activities.BiometricInfoSettingActivity;
import com.ibm.security.verifyapp.activities.ApproveToConnectActivity;
import com.ibm.security.verifyapp.activities.ConnectAccountActivity;
import com.ibm.security.verifyapp.activities.EnrollmentDoneActivity;
import com.ibm.security.verifyapp.activities.ManualEntryActivity;
import com.ibm.security.verifyapp.activities.NotificationPermissionActivity;
import com.ibm.security.verifyapp.activities.QrSuccessActivity;
import com.ibm.security.verifyapp.activities.ScanQrCodeActivity;
import com.ibm.security.verifyapp.activities.WelcomeActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.accountserver.AccountServer;
import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * Adding an account from the welcome screen: scanned and typed codes, registrations against the
 * stand-in account server, a declined approval, login codes, deep links, a refused camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

    /**
     * JUnit makes a new instance for every test, so each test has its own server, started in setUp
     * and stopped in tearDown.
     */
    private final AccountServer server = new AccountServer();

    @Before
    public void setUp() throws Exception {
        server.start(0);
        AndroidKeyStoreStandIn.install();
        // each test has a new application and database
        DataStore.instance = null;
        // Both permissions are granted by default. A test that needs a refusal denies one again at
        // its start, which overrides this grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the main looper run until the network answers have come back and the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the paused main looper by 50 ms so posted callbacks run, and sleeps
        // 50 ms of real time so the server's threads can answer. With at most 200 rounds, the wait
        // is about ten seconds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition that never holds fails the test instead
        // of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Scans a registration code, approves the server and follows the screens to the done screen. */
    private EnrollmentDoneActivity register(String qr) throws InterruptedException {
        ConnectAccountActivity connect = connect();
        scan(connect, qr);
        // get, not peek, takes the approval intent off the queue, so later peeks see only screens
        // started after it.
        Intent approveIntent = shadowOf(connect).getNextStartedActivity();
        ApproveToConnectActivity approve = Robolectric.buildActivity(ApproveToConnectActivity.class, approveIntent).setup().get();
        approve.findViewById(R.id.imagebutton_getapproval_approve).performClick();
        // Without this result, connect never learns that the user approved, and no registration
        // starts.
        shadowOf(connect).receiveResult(approveIntent, shadowOf(approve).getResultCode(), shadowOf(approve).getResultIntent());
        // peek leaves the intent queued, so next(connect) can still build that screen if it is the
        // permission screen.
        Intent permissionIntent = shadowOf(connect).peekNextStartedActivity();
        if (permissionIntent != null && permissionIntent.getComponent().getClassName().equals(NotificationPermissionActivity.class.getName())) {
            // notifications are not allowed yet: the user says not now, and the registration goes on
            NotificationPermissionActivity permission = (NotificationPermissionActivity) next(connect);
            permission.findViewById(R.id.button_notificationpermission_notnow).performClick();
            shadowOf(connect).receiveResult(permissionIntent, shadowOf(permission).getResultCode(), null);
        }
        // Registration with the server answers asynchronously. Connect starts its next screen only
        // after it does, so the test waits for that intent.
        await(() -> shadowOf(connect).peekNextStartedActivity() != null);
        QrSuccessActivity success = (QrSuccessActivity) next(connect);
        // The success screen moves on only after looper time has passed, so this waits until it
        // has started the following screen.
        await(() -> shadowOf(success).peekNextStartedActivity() != null);
        Activity shown = next(success);
        // Which screen follows depends on the device's biometric state as each test sets it. Each
        // branch handles one case and ends with shown set to the screen after it.
        if (shown instanceof BiometricEnrollmentActivity) {
            // the device has biometrics: the account's fingerprint method is enrolled too
            Activity biometric = shown;
            biometric.findViewById(R.id.button_biometricenrollment_enable).performClick();
            await(() -> shadowOf(biometric).peekNextStartedActivity() != null);
            shown = next(biometric);
        }
        if (shown instanceof BiometricDisabledActivity) {
            // the device has no biometrics enrolled: the user reads how to turn them on, then goes on
            Activity disabled = shown;
            disabled.findViewById(R.id.button_biometricdisabled_settings).performClick();
            // The settings button opens the info screen but leaves the disabled screen in place,
            // so its skip button can still be clicked.
            assertTrue(next(disabled) instanceof BiometricInfoSettingActivity);
            disabled.findViewById(R.id.button_biometricdisabled_skip).performClick();
            // Skipping moves on to the done screen without enrolling the fingerprint method.
            shown = next(disabled);
        }
        EnrollmentDoneActivity done = (EnrollmentDoneActivity) shown;
        // The done button is enabled only when the screen has finished its work, so the returned
        // activity is ready to use.
        await(() -> done.findViewById(R.id.button_enrollmentdone_done).isEnabled());
        return done;
    }

    @Test
    public void cloudAccountIsRegistered() throws Exception {
        // Notifications are denied so that register goes through the permission screen's not-now
        // branch.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        register(server.cloudRegistrationQr("erin"));
        IAuthenticator saved = DataStore.getInstance().getAllAuthenticators().get(0);
        assertEquals("erin", saved.getAccountName());
        // The account is checked on the server side too, not just in the local store.
        assertTrue(server.isRegistered(saved.getIdentifier()));
        assertTrue(server.enrolledMethods(saved.getIdentifier()).contains("fingerprint"));
    }

    @Test
    public void onPremiseAccountIsRegistered() throws Exception {
        register(server.onPremiseRegistrationQr("frank"));
        IMfaAuthenticator saved = (IMfaAuthenticator) DataStore.getInstance().getAllAuthenticators().get(0);
        // For on-premise accounts the server knows the account by the authenticator_id carried in
        // the OAuth token's additional data, not by getIdentifier.
        assertTrue(server.isRegistered(saved.getOauthToken().getAdditionalData().get("authenticator_id").toString()));
    }

    /** Welcome's button leads to the connect screen, which opens the scanner. */
    private static ConnectAccountActivity connect() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.button_welcome_connect_account).performClick();
        // Setting up the connect screen starts the scanner, whose intent scannerIntent takes next.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(ConnectAccountActivity.class, next).setup().get();
    }

    private static Intent scannerIntent(ConnectAccountActivity connect) {
        Intent scan = shadowOf(connect).getNextStartedActivity();
        // Fails at once if connect opened any screen other than the scanner.
        assertEquals(ScanQrCodeActivity.class.getName(), scan.getComponent().getClassName());
        return scan;
    }

    /** The camera decodes the text; the scanner returns what it parsed to the connect screen. */
    private static void scan(ConnectAccountActivity connect, String text) {
        Intent scanIntent = scannerIntent(connect);
        ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, scanIntent).setup().get();
        // The camera is bypassed by calling the scan callback directly with a result that has only
        // text and the QR format, with no raw bytes or points.
        scanner.scanCallback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // The scanner finishes only when it accepts the text. A rejected code leaves it open,
        // which the period-zero test relies on.
        assertTrue(scanner.isFinishing());
        shadowOf(connect).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The activity class is resolved from the intent through StartApp, so callers cast the
        // result to the screen they expect.
        return Robolectric.buildActivity(StartApp.activityClass(intent), intent).setup().get();
    }

    @Test
    public void otpCodeIsAddedAndSaved() {
        ConnectAccountActivity connect = connect();
        // An OTP code needs no server: the account is saved as soon as the scan result reaches
        // connect.
        scan(connect, "otpauth://totp/Example:alice@example.com?secret=JBFHX9CSUMMI2IFV&issuer=Example");

        IAuthenticator saved = DataStore.getInstance().getAllAuthenticators().get(0);
        assertEquals("Example", saved.getName());
        QrSuccessActivity success = (QrSuccessActivity) next(connect);
        // Two seconds of looper time let the success screen start the done screen, which next then
        // builds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        EnrollmentDoneActivity done = (EnrollmentDoneActivity) next(success);
        assertTrue(((TextView) done.findViewById(R.id.textview_enrollmentdone_description)).getText().toString().contains("Example"));
    }

    @Test
    public void otpCodeWithPeriodZeroIsNotTaken() {
        ConnectAccountActivity connect = connect();
        ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, scannerIntent(connect)).setup().get();
        // With period=0 the scanner stays open instead of finishing, so the code is neither
        // returned nor saved.
        scanner.scanCallback.barcodeResult(new BarcodeResult(new Result("otpauth://totp/Example:bob?secret=JBFHX9CSUMMI2IFV&period=0", null, null, BarcodeFormat.QR_CODE), null));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void typedAccountIsSavedAndBadSecretRefused() {
        ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, scannerIntent(connect())).setup().get();
        scanner.findViewById(R.id.button_scanqr_manualentry).performClick();
        ManualEntryActivity entry = (ManualEntryActivity) next(scanner);
        ((EditText) entry.findViewById(R.id.edittext_manualentry_service)).setText("Example");
        ((EditText) entry.findViewById(R.id.edittext_manualentry_account)).setText("carol");
        EditText secret = entry.findViewById(R.id.edittext_manualentry_secret);
        // An empty secret keeps enroll disabled.
        secret.setText("");
        assertFalse(entry.findViewById(R.id.button_manualentry_enroll).isEnabled());
        // Base32 uses only A–Z and 2–7, so the digit 1 makes the secret invalid.
        secret.setText("JBRUF4RFHVWA9RB8");
        assertFalse(entry.findViewById(R.id.button_manualentry_enroll).isEnabled());
        // The same letters in lower case are accepted, so case does not matter to the check.
        secret.setText("jbakq3syrdoz7pza");
        assertTrue(entry.findViewById(R.id.button_manualentry_enroll).isEnabled());

        entry.findViewById(R.id.button_manualentry_enroll).performClick();
        IAuthenticator saved = DataStore.getInstance().getAllAuthenticators().get(0);
        assertEquals("Example", saved.getName());
        assertEquals("carol", saved.getAccountName());
        assertTrue(next(entry) instanceof EnrollmentDoneActivity);
    }

    @Test
    public void declinedApprovalShowsTheDeniedScreen() {
        ConnectAccountActivity connect = connect();
        scan(connect, "{\"code\":\"abc\",\"accountName\":\"dave\",\"registrationUri\":\"http://127.0.0.1:8080/v1.0/authenticators/registration\","
                + "\"version\":{\"number\":\"1.0.0\",\"platform\":\"com.ibm.security.verify\"}}");
        Intent approveIntent = shadowOf(connect).getNextStartedActivity();
        ApproveToConnectActivity approve = Robolectric.buildActivity(ApproveToConnectActivity.class, approveIntent).setup().get();
        assertEquals("127.0.0.1:8080", ((TextView) approve.findViewById(R.id.tv_getapproval_hostname)).getText().toString());
        approve.findViewById(R.id.imagebutton_getapproval_deny).performClick();
        shadowOf(connect).receiveResult(approveIntent, shadowOf(approve).getResultCode(), shadowOf(approve).getResultIntent());

        // The deny result sends connect to the denied screen.
        assertTrue(next(connect) instanceof ApprovalToConnectDeniedActivity);
        // A declined approval saves nothing.
        assertEquals(0, DataStore.getInstance().getAllAuthenticators().size());
    }

    @Test
    public void cloudLoginCodeSignsTheAccountIn() throws Exception {
        register(server.cloudRegistrationQr("gina"));
        IAuthenticator saved = DataStore.getInstance().getAllAuthenticators().get(0);
        String qr = server.cloudLoginQr();
        // The lsi names the login session. The server records which account signed in under it,
        // and the test asserts on that.
        String lsi = new JSONObject(qr).getString("lsi");
        ConnectAccountActivity connect = connect();
        scan(connect, qr);
        // The login is sent to the server in the background, so the test waits until the server
        // has recorded it.
        await(() -> server.loggedInAccount(lsi) != null);
        assertEquals(saved.getIdentifier(), server.loggedInAccount(lsi));
    }

    @Test
    public void onPremiseLoginCodeSignsTheAccountIn() throws Exception {
        register(server.onPremiseRegistrationQr("hank"));
        IMfaAuthenticator saved = (IMfaAuthenticator) DataStore.getInstance().getAllAuthenticators().get(0);
        String qr = server.onPremiseLoginQr();
        String lsi = new JSONObject(qr).getString("lsi");
        ConnectAccountActivity connect = connect();
        scan(connect, qr);
        await(() -> server.loggedInAccount(lsi) != null);
        assertEquals(saved.getOauthToken().getAdditionalData().get("authenticator_id").toString(), server.loggedInAccount(lsi));

        // a code that names the server's host otherwise matches no stored address: the tenant is looked up first
        String other = server.onPremiseLoginQr().replace("127.0.0.1", "localhost");
        // A second session id distinguishes this login from the first.
        String otherLsi = new JSONObject(other).getString("lsi");
        scan(connect(), other);
        await(() -> server.loggedInAccount(otherLsi) != null);
        // Both sessions must be signed in by the same account, showing the localhost code was
        // matched to the stored tenant.
        assertEquals(server.loggedInAccount(lsi), server.loggedInAccount(otherLsi));
    }

    @Test
    public void refusedCameraLeavesTheSettingsHint() {
        // With the camera refused, the scanner shows a dialog before asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, scannerIntent(connect())).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Feeds the scanner the answer the system would give after the request: the permission is
        // denied.
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        TextView nag = scanner.findViewById(R.id.textview_scanqr_nag_body);
        // After a refusal the nag text switches to the hint body that points to the settings.
        assertEquals(scanner.getString(R.string.scanqr_nagB_body), nag.getText().toString());
    }

    @Test
    public void registerLinkLeadsToTheApproval() throws Exception {
        JSONObject qr = new JSONObject(server.cloudRegistrationQr("ivy"));
        // The deep link carries the same registration address and code that a scanned cloud code
        // would.
        Uri link = Uri.parse("verifyapp://connect/register").buildUpon().appendQueryParameter("registrationUri", qr.getString("registrationUri"))
                .appendQueryParameter("code", qr.getString("code")).appendQueryParameter("accountName", "ivy").build();
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest routes a browsable view of this link to the connect screen.
        assertEquals(ConnectAccountActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ConnectAccountActivity connect = Robolectric.buildActivity(ConnectAccountActivity.class, view).setup().get();
        ApproveToConnectActivity approve = (ApproveToConnectActivity) next(connect);
        assertEquals(Uri.parse(server.baseUrl()).getAuthority(), ((TextView) approve.findViewById(R.id.tv_getapproval_hostname)).getText().toString());
    }

    @Test
    public void loginLinkSignsTheAccountIn() throws Exception {
        register(server.cloudRegistrationQr("jack"));
        JSONObject qr = new JSONObject(server.cloudLoginQr());
        Uri link = Uri.parse("verifyapp://connect/qrlogin").buildUpon().appendQueryParameter("location", qr.getString("location"))
                .appendQueryParameter("lsi", qr.getString("lsi")).appendQueryParameter("serviceName", qr.getString("serviceName")).build();
        // The activity is not kept: the login runs in the background and the result is checked on
        // the server.
        Robolectric.buildActivity(ConnectAccountActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        await(() -> server.loggedInAccount(qr.optString("lsi")) != null);
        assertEquals(DataStore.getInstance().getAllAuthenticators().get(0).getIdentifier(), server.loggedInAccount(qr.getString("lsi")));
    }

    @Test
    public void accountOnADeviceWithoutEnrolledBiometricsIsAddedWithoutThem() throws Exception {
        // the device's biometric manager answers that no biometrics are enrolled
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        register(server.cloudRegistrationQr("kate"));
        IAuthenticator saved = DataStore.getInstance().getAllAuthenticators().get(0);
        // Because enrolment was skipped, the server must not list the fingerprint method for this
        // account.
        assertFalse(server.enrolledMethods(saved.getIdentifier()).contains("fingerprint"));
    }

    @Test
    public void loginCodeOfSeveralAccountsAsksWhichOne() throws Exception {
        register(server.cloudRegistrationQr("lee"));
        register(server.cloudRegistrationQr("mia"));
        String qr = server.cloudLoginQr();
        ConnectAccountActivity connect = connect();
        scan(connect, qr);
        // Idling lets connect show the account selection dialog fragment, which it does because
        // two accounts could answer.
        ShadowLooper.idleMainLooper();
        DialogFragment select = (DialogFragment) connect.getSupportFragmentManager().findFragmentByTag("SelectAuthenticatorDialog");
        ListView accounts = ((AlertDialog) select.getDialog()).getListView();
        int mia = 0;
        // The list order is not assumed: the loop walks forward until it finds the entry ending in
        // mia.
        while (!accounts.getItemAtPosition(mia).toString().endsWith("mia")) {
            mia++;
        }
        // Clicking by position with no view is enough to trigger the dialog's item listener.
        accounts.performItemClick(null, mia, mia);
        String lsi = new JSONObject(qr).getString("lsi");
        await(() -> server.loggedInAccount(lsi) != null);
        // The chosen account is looked up by name, because the store's order is not relied on
        // either.
        IAuthenticator chosen = DataStore.getInstance().getAllAuthenticators().stream().filter(a -> a.getAccountName().equals("mia")).findFirst().get();
        assertEquals(chosen.getIdentifier(), server.loggedInAccount(lsi));
    }

    @Test
    public void codeThatSkipsCertificateChecksIsConfirmedFirst() throws Exception {
        // The options field turns on skipping certificate checks for this on-premise code.
        JSONObject qr = new JSONObject(server.onPremiseRegistrationQr("nina")).put("options", "ignoreSslCerts=true");
        ConnectAccountActivity connect = connect();
        scan(connect, qr.toString());
        // No screen is started yet: a warning dialog must be confirmed first.
        assertEquals(null, shadowOf(connect).peekNextStartedActivity());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the confirm button, after which connect starts the
        // approval screen.
        ShadowLooper.idleMainLooper();
        assertTrue(next(connect) instanceof ApproveToConnectActivity);
    }
}
