package com.ibm.security.verifyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ibm.security.verifyapp.activities.ApprovalToConnectDeniedActivity;
import com.ibm.security.verifyapp.activities.ApproveToConnectActivity;
import com.ibm.security.verifyapp.activities.ConnectAccountActivity;
import com.ibm.security.verifyapp.activities.EnrollmentDoneActivity;
import com.ibm.security.verifyapp.activities.ManualEntryActivity;
import com.ibm.security.verifyapp.activities.QrSuccessActivity;
import com.ibm.security.verifyapp.activities.ScanQrCodeActivity;
import com.ibm.security.verifyapp.activities.WelcomeActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifysdk.IAuthenticator;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.keystore.AndroidKeyStoreStandIn;

/** Adding an account from the welcome screen: scanned codes, typed codes, a declined approval. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        // each test has a new application and database
        DataStore.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Welcome's button leads to the connect screen, which opens the scanner. */
    private static ConnectAccountActivity connect() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.button_welcome_connect_account).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(ConnectAccountActivity.class, next).setup().get();
    }

    private static Intent scannerIntent(ConnectAccountActivity connect) {
        Intent scan = shadowOf(connect).getNextStartedActivity();
        assertEquals(ScanQrCodeActivity.class.getName(), scan.getComponent().getClassName());
        return scan;
    }

    /** The camera decodes the text; the scanner returns what it parsed to the connect screen. */
    private static void scan(ConnectAccountActivity connect, String text) {
        Intent scanIntent = scannerIntent(connect);
        ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, scanIntent).setup().get();
        scanner.scanCallback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(scanner.isFinishing());
        shadowOf(connect).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(StartApp.activityClass(intent), intent).setup().get();
    }

    @Test
    public void otpCodeIsAddedAndSaved() {
        ConnectAccountActivity connect = connect();
        scan(connect, "otpauth://totp/Example:alice@example.com?secret=JBSWY3DPEHPK3PXP&issuer=Example");

        IAuthenticator saved = DataStore.getInstance().getAllAuthenticators().get(0);
        assertEquals("Example", saved.getName());
        QrSuccessActivity success = (QrSuccessActivity) next(connect);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        EnrollmentDoneActivity done = (EnrollmentDoneActivity) next(success);
        assertTrue(((TextView) done.findViewById(R.id.textview_enrollmentdone_description)).getText().toString().contains("Example"));
    }

    @Test
    public void otpCodeWithPeriodZeroIsNotTaken() {
        ConnectAccountActivity connect = connect();
        ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, scannerIntent(connect)).setup().get();
        scanner.scanCallback.barcodeResult(new BarcodeResult(new Result("otpauth://totp/Example:bob?secret=JBSWY3DPEHPK3PXP&period=0", null, null, BarcodeFormat.QR_CODE), null));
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
        secret.setText("");
        assertFalse(entry.findViewById(R.id.button_manualentry_enroll).isEnabled());
        secret.setText("JBSWY3DPEHPK3PX1");
        assertFalse(entry.findViewById(R.id.button_manualentry_enroll).isEnabled());
        secret.setText("jbswy3dpehpk3pxp");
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

        assertTrue(next(connect) instanceof ApprovalToConnectDeniedActivity);
        assertEquals(0, DataStore.getInstance().getAllAuthenticators().size());
    }
}
