package com.ibm.security.verifyapp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.ibm.security.verifyapp.BadgeQRScan;
import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifysdk.CloudQRLoginScan;
import com.ibm.security.verifysdk.CloudQRScan;
import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.IQRScanResult;
import com.ibm.security.verifysdk.OnPremiseQRLoginScan;
import com.ibm.security.verifysdk.OnPremiseQRScan;
import com.ibm.security.verifysdk.OtpQRScan;
import com.ibm.security.verifysdk.RegistrationAttributes;
import com.ibm.security.verifysdk.VerifySdkException;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActivityClickListener;
import unnamed.AppContainer;
import unnamed.DialogClickListener;
import unnamed.HtmlFormatter;
import unnamed.LookupStrings;

public class ScanQrCodeActivity extends AppCompatActivity {

    public Vibrator vibrator;

    public DecoratedBarcodeView scannerView;

    public final AtomicBoolean scanInProgress = new AtomicBoolean(false);

    public Boolean deviceCompromised = true;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_qr);

        //Set a listener on the close button
        this.findViewById(R.id.button_scanqr_toolbar_close).setOnClickListener(new ActivityClickListener(this, 0));

        //Set a listener on the manual entry button
        this.findViewById(R.id.button_scanqr_manualentry).setOnClickListener(new ActivityClickListener(this, 1));

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.IBM_Dark_AlertDialog);
            builder.setTitle(this.getString(R.string.permission_explanation_title))
                    .setMessage(R.string.permission_explanation_description)
                    .setCancelable(false)
                    .setPositiveButton(this.getString(R.string.all_ok), new DialogClickListener(this, 0))
                    .setNegativeButton(this.getString(R.string.all_cancel), new DialogClickListener(this, 1));

            if (!isFinishing()) {
                final AlertDialog alert = builder.create();
                alert.show();
            }
        }

        //Configure the scanner view
        this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        this.scannerView = findViewById(R.id.barcode_scanner);
        this.scannerView.setStatusText(""); // Supress the default helper text
        this.scannerView.getViewFinder().setLaserVisibility(false); // Suppress the scanning line

        // Define additional barcode formats that the barcode view will handle
        List<BarcodeFormat> formatlist = Arrays.asList(BarcodeFormat.QR_CODE,BarcodeFormat.CODE_39);
        DefaultDecoderFactory decoderfactory = new DefaultDecoderFactory(formatlist);
        this.scannerView.getBarcodeView().setDecoderFactory(decoderfactory);

        // Enable auto focus mode
        CameraSettings camsettings = this.scannerView.getBarcodeView().getCameraSettings();
        camsettings.setAutoFocusEnabled(true);
        camsettings.setFocusMode(CameraSettings.FocusMode.AUTO);

        this.scannerView.initializeFromIntent(getIntent());
        this.scannerView.decodeContinuous(this.scanCallback);

    }

    @Override
    public final void onResume() {
        super.onResume();

        Boolean rooted = (Boolean) RegistrationAttributes.getAttributeValue(((AppContainer.AppComponents) null).contextProvider.get(), RegistrationAttributes.DEVICE_ROOTED);
        boolean isEmulator = (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase(Locale.ROOT).startsWith("unknown")
                || Build.MODEL.toLowerCase(Locale.ROOT).contains("google_sdk")
                || Build.MODEL.toLowerCase(Locale.ROOT).contains("emulator")
                || Build.MODEL.toLowerCase(Locale.ROOT).contains("android sdk built for x86")
                || Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT.toLowerCase(Locale.ROOT)));
        boolean oldOS = Build.VERSION.SDK_INT < 30;
        this.deviceCompromised = rooted || isEmulator || oldOS;
        if (this.deviceCompromised) {
            CommonBase.reportVerifySdkException(new VerifySdkException("Badge check: " + rooted + " " + isEmulator + " " + oldOS));
        }

        this.scannerView.getBarcodeView().resume();
    }

    @Override
    public final void onPause() {
        super.onPause();

        this.scannerView.getBarcodeView().pause();
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            //If the result is not granted, prompt the user with a nag message
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                final ViewStub nag = findViewById(R.id.framelayout_scan_qr).findViewById(R.id.stub_scanqr_nagmessage);

                if (nag != null) {
                    nag.setVisibility(View.VISIBLE);
                }

                scannerView.setVisibility(View.GONE);


                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    final String title = this.getString(R.string.scanqr_title);
                    final String message = this.getString(R.string.scanqr_camera_rationale);
                    final DialogClickListener retryOnClickListener = new DialogClickListener(this, 2);
                    final DialogClickListener dismissOnClickListener = new DialogClickListener(this, 3);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.IBM_Dark_AlertDialog);
                    builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(this.getString(R.string.all_retry), retryOnClickListener).setNegativeButton(this.getString(R.string.all_imsure), dismissOnClickListener);

                    if (!isFinishing()) {
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                else {
                    TextView textview = findViewById(R.id.textview_scanqr_nag_body);
                    textview.setText(HtmlFormatter.format(getResources().getString(R.string.scanqr_nagB_body)));
                }
            }
            else {
                recreate();
            }
        }

        if (requestCode == 2) {
            recreate();
        }
    }

    ///<summary> This allows a user to click on the nag message to either retry or open settings in order to change permissions </summary>
    ///<var> v - This is the view which was clicked on </var>
    public void onClickPermissionsText(View v) {
        final String nagA = getResources().getString(R.string.scanqr_nagA_body);
        final String s = ((TextView)v).getText().toString();

        if (nagA.contentEquals(s)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
        else {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.ibm.security.verifyapp"));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            else {
                final Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(settingsIntent);
            }
        }
    }

    /**
     * Scan result callback handler to process a QR payload scanned by the user
     * accordingly regardless of the format and amount of data encoded in it.
     */
    public final BarcodeCallback scanCallback = new BarcodeCallback() {

        @Override
        public final void possibleResultPoints(List<ResultPoint> points) {


        }

        @Override
        public final void barcodeResult(BarcodeResult result) {


            if (scanInProgress.compareAndSet(false, true)) {

                final String content = result.getText();


                Parcelable iqrscanresult = null;

                if (content != null) {

                    if ((iqrscanresult = CloudQRScan.parse(content)) == null) {

                        // Badge scans are only accepted on devices that are not rooted, not emulated and on Android 11 or later
                        if (!deviceCompromised) {
                            try {
                                iqrscanresult = new BadgeQRScan(content.replaceAll("\\?[^/]+", ""));
                            }
                            catch (IllegalArgumentException e) {
                                new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL).put("data", content);
                            }
                            catch (VerifySdkException sdke) {

                            }
                        }

                        if (iqrscanresult == null) {


                            Log.i("com.ibm.security.verifysdk.OnPremiseQRScan(v2.1.13)", LookupStrings.lookup(""));

                            try {
                                LookupStrings.lookup("");
                                iqrscanresult = new OnPremiseQRScan(content);
                            }
                            catch (IllegalArgumentException e) {

                                final VerifySdkException sdke = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
                                sdke.put("data", content);
                                sdke.toString();
                            }
                            catch (VerifySdkException sdke) {

                            }
                            finally {
                                Log.i("com.ibm.security.verifysdk.OnPremiseQRScan(v2.1.13)", LookupStrings.lookup(""));
                            }

                            if (iqrscanresult == null) {

                                if ((iqrscanresult = CloudQRLoginScan.parse(content)) == null) {

                                    Log.i("com.ibm.security.verifysdk.OnPremiseQRLoginScan(v2.1.13)", LookupStrings.lookup(""));
                                    // Masked copy of the payload; the result is not used
                                    content.replaceAll("\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"", "\"code\":\"******************$1\"");

                                    try {
                                        LookupStrings.lookup("");
                                        iqrscanresult = new OnPremiseQRLoginScan(content);
                                    }
                                    catch (IllegalArgumentException e) {
                                        new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL).put("data", content);

                                    }
                                    catch (VerifySdkException sdke) {

                                    }
                                    finally {
                                        Log.i("com.ibm.security.verifysdk.OnPremiseQRLoginScan(v2.1.13)", LookupStrings.lookup(""));
                                    }

                                    if (iqrscanresult == null) {

                                        Log.i("com.ibm.security.verifysdk.OtpQRScan(v2.1.13)", LookupStrings.lookup(""));
                                        // Masked copy of the payload; the result is not used
                                        content.replaceAll("\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"", "\"code\":\"******************$1\"");

                                        try {
                                            LookupStrings.lookup("");
                                            iqrscanresult = new OtpQRScan(content);

                                            // Discard OTP scans whose fields fail validation

                                            if (!(iqrscanresult != null && ((OtpQRScan)iqrscanresult).secret.length() <= 1) && !(((OtpQRScan)iqrscanresult).otpType.equalsIgnoreCase("hotp") == false && (((OtpQRScan)iqrscanresult).period <= 0 || ((OtpQRScan)iqrscanresult).period > 300))) {

                                            }
                                            else {
                                                iqrscanresult = null;
                                            }
                                        }
                                        catch (IllegalArgumentException e) {
                                            iqrscanresult = null;
                                        }
                                        finally {
                                            Log.i("com.ibm.security.verifysdk.OtpQRScan(v2.1.13)", LookupStrings.lookup(""));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (iqrscanresult != null) {

                    if (vibrator != null) {
                        vibrator.vibrate(200);
                        vibrator = null; // Set this to null so vibrate is never called again
                    }

                    setResult(RESULT_OK, new Intent().putExtra(IQRScanResult.class.getName(), iqrscanresult));

                    if (!isFinishing()) {

                        finish();
                    }
                }
                else {

                    scanInProgress.set(false);
                }
            }
        }
     };
}
