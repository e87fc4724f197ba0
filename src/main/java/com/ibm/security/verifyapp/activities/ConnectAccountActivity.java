package com.ibm.security.verifyapp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.util.Log;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.security.verifyapp.BadgeQRScan;
import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifyapp.util.network.NetworkAPI;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.CloudAuthenticator;
import com.ibm.security.verifysdk.CloudQRLoginScan;
import com.ibm.security.verifysdk.CloudQRScan;
import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.IQRScanResult;
import com.ibm.security.verifysdk.OnPremiseAuthenticator;
import com.ibm.security.verifysdk.OnPremiseQRLoginScan;
import com.ibm.security.verifysdk.OnPremiseQRScan;
import com.ibm.security.verifysdk.OtpAuthenticator;
import com.ibm.security.verifysdk.OtpQRScan;
import com.ibm.security.verifysdk.RegistrationAttributes;
import com.ibm.security.verifysdk.SdkUtils;
import com.ibm.security.verifysdk.VerifySdkException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PreferenceStore;
import unnamed.IdlingRegistry;
import unnamed.ApiClientFactory;
import unnamed.DialogClickListener;
import unnamed.ErrorHandler;
import unnamed.LookupStrings;
import unnamed.SelectAuthenticatorDialog;
import unnamed.ProgressDialog;
import unnamed.RefreshCallback;
import unnamed.UiRunnable;
import unnamed.LiveDataObserver;

public class ConnectAccountActivity extends AppCompatActivity {
    public static final int NONE = 0;

    public final String tag = "ConnectAccountActivity(v2.6.7)";
    public WeakReference<ConnectAccountActivity> activityRef;

    // Result of the last QR scan or deep link.
    // Used with registration, and QR login.
    public IQRScanResult scanResult;

    // Deep Linking Fields (For registration)
    public String registrationUri;
    public String registrationCode;
    public String accountName;

    // Deep Linking Fields (For QrLogin)
    public String qrLoginLocation;
    public String qrLoginLsi;
    public String qrLoginServiceName;

    // Parsed sign-in metadata
    public static class SignInMetadataParser {
        @JsonProperty("qrlogin_endpoint")
        String qrlogin_endpoint;
        @JsonProperty("metadata")
        Metadata metadata;

        private SignInMetadataParser() {}

        public static class Metadata {
            @JsonProperty("service_name")
            String service_name;
            @JsonProperty("qrlogin_endpoint")
            String qrlogin_endpoint;
        }

    }

    public ProgressDialog loadingDialog;

    public ConnectAccountActivity() {
        super();
    }

    public static void onMetadataParsed(ConnectAccountActivity activity, @Nullable SignInMetadataParser signInMetadataParser, String lsi, @Nullable VerifySdkException error) {
        try {
            if (error == null) {
                if (signInMetadataParser == null) {
                    throw new IllegalArgumentException("signInMetadataParser == null");
                }
                if (signInMetadataParser.metadata == null) {
                    throw new IllegalArgumentException("metadata == null");
                }
                if (signInMetadataParser.metadata.service_name == null) {
                    throw new IllegalArgumentException("metadata.service_name == null");
                }
                // The endpoint stands at the top level or inside metadata, as OnPremiseAuthenticator reads it
                String qrloginEndpoint = signInMetadataParser.qrlogin_endpoint != null ? signInMetadataParser.qrlogin_endpoint : signInMetadataParser.metadata.qrlogin_endpoint;
                if (qrloginEndpoint == null) {
                    throw new IllegalArgumentException("qrlogin_endpoint == null");
                }
                DataStore dataStore = DataStore.getInstance();
                ArrayList authenticators = dataStore.findAuthenticatorsByName(signInMetadataParser.metadata.service_name);
                // If no authenticators are found for a given on-prem tenant, display an error screen
                if (authenticators.size() == 0) {
                    activity.showError("No authenticator found for that tenant.");
                }
                // If one authenticator is found for a given on-prem tenant, authenticate it transparently
                else if (authenticators.size() == 1) {
                    activity.authenticateWithRefresh((IMfaAuthenticator) authenticators.get(0), qrloginEndpoint, lsi);
                }
                // Otherwise present a dialog for the user to choose an authenticator from
                else {
                    activity.showAuthenticatorSelection(authenticators, qrloginEndpoint, lsi);
                }
            } else {
                // The method gave us an error, let someone know.
                error.toString();
                activity.showError(error.getMessage() + "\n\n" + CommonBase.getCauseMessage(error));
            }
        } catch (IllegalArgumentException ex) {
            Log.e(activity.tag, ex.toString());
        } finally {
            activity.dismissLoadingDialog();
        }
    }

    // Return to the home screen, or to the welcome screen when there are no authenticators.
    public final void goToHomeOrWelcome() {
        DataStore dataStore = DataStore.getInstance();
        Intent intent;

        if (dataStore.countAuthenticators() == 0) {
            intent = new Intent(this, WelcomeActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }

        dismissLoadingDialog();
        startActivity(intent);
        IdlingRegistry.getInstance().release();

        if (!isFinishing()) {
            finish();
        }
    }

    // Complete the QR login with the given authenticator.
    public final void authenticateRequest(IMfaAuthenticator authenticator, String qrlogin_endpoint, String lsi) {
        AuthenticatorContext authenticatorContext = AuthenticatorContext.SingletonHolder.instance;
        final ErrorHandler errorHandler = new ErrorHandler(9, this, authenticator);
        Log.i("com.ibm.security.verifysdk.AuthenticatorContext(v2.1.13)", LookupStrings.decode(""));
        try {
            SdkUtils.requireNotNull(authenticator, LookupStrings.decode(""));
            SdkUtils.requireNotNull(authenticator.getOauthToken(),
                    LookupStrings.decode(""));
            SdkUtils.requireNotNull(qrlogin_endpoint, LookupStrings.decode(""));
            SdkUtils.requireNotNull(lsi, LookupStrings.decode(""));
            if (authenticator instanceof OnPremiseAuthenticator) {
                authenticatorContext.onPremiseLogin((OnPremiseAuthenticator) authenticator, qrlogin_endpoint, lsi, errorHandler);
            } else if (authenticator instanceof CloudAuthenticator) {
                authenticatorContext.cloudLogin((CloudAuthenticator) authenticator, qrlogin_endpoint, lsi, errorHandler);
            }
        } catch (IllegalArgumentException e) {
            VerifySdkException exception = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            exception.put("authenticator", authenticator);
            exception.put("endpointUrl", qrlogin_endpoint);
            exception.put("code", lsi);
            errorHandler.onResult(null, exception);
        } finally {
            Log.i("com.ibm.security.verifysdk.AuthenticatorContext(v2.1.13)", LookupStrings.decode(""));
        }
    }

    // Refresh the token, if necessary
    public final void authenticateWithRefresh(IMfaAuthenticator authenticator, String qrlogin_endpoint, String lsi) {
        if (authenticator.getOauthToken() != null && authenticator.getOauthToken().shouldRefresh()) {
            AuthenticatorContext.SingletonHolder.instance.refreshAuthenticator(authenticator, new RefreshCallback(this, authenticator, qrlogin_endpoint, lsi, 0));
        } else {
            authenticateRequest(authenticator, qrlogin_endpoint, lsi);
        }
    }

    public final void dismissLoadingDialog() {
        runOnUiThread(new UiRunnable(this, 13));
    }

    // Bring up a dialog to allow user to choose among equivalent endpoints to authenticate
    public final void showAuthenticatorSelection(ArrayList matchingAuthenticators, String qrlogin_endpoint, String lsi) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        final SelectAuthenticatorDialog dialogFragment = new SelectAuthenticatorDialog();
        Bundle bundle = new Bundle();
        for (IAuthenticator authenticator : (ArrayList<IAuthenticator>) matchingAuthenticators) {
            bundle.putParcelable("authenticator-" + authenticator.getIdentifier(), authenticator);
        }
        bundle.putString("qrlogin_endpoint", qrlogin_endpoint);
        bundle.putString("lsi", lsi);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(ft, "SelectAuthenticatorDialog");
    }

    public final void showLoadingDialog() {
        if (activityRef.get() == null || activityRef.get().isFinishing() || loadingDialog != null) {
            return;
        }

        loadingDialog = new ProgressDialog(activityRef.get());
        loadingDialog.setStatusBarColor(activityRef.get().getWindow().getStatusBarColor());
        loadingDialog.show();
    }

    //
    // Parse the deep linking data.
    //
    public final void parseDeepLink(Intent intent) {
        if (intent.getData() == null)
            return;

        Uri data = intent.getData();
        if (data == null)
            return;
        String path = data.getPath();
        if (path == null)
            return;

        if (path.equals("/register")) {
            registrationUri = data.getQueryParameter("registrationUri");
            registrationCode = data.getQueryParameter("code");
            accountName = data.getQueryParameter("accountName");
        }

        if (path.equals("/qrlogin")) {
            qrLoginLocation = data.getQueryParameter("location");
            qrLoginLsi = data.getQueryParameter("lsi");
            qrLoginServiceName = data.getQueryParameter("serviceName");
        }
    }

    public final void startApprovalFlow(IQRScanResult result) {
        HttpUrl httpUrl = null;

        if (result instanceof CloudQRScan)
            httpUrl = HttpUrl.parse(((CloudQRScan) result).registerUri);

        if (result instanceof OnPremiseQRScan)
            httpUrl = HttpUrl.parse(((OnPremiseQRScan) result).detailsUrl);

        if (httpUrl == null) {
            showError(getString(R.string.registration_url_not_found_in_qr_code_error));
            return;
        }

        String hostname = httpUrl.uri().getAuthority();

        if (hostname == null || hostname.isEmpty()) {
            showError(getString(R.string.hostname_not_found_in_registration_url_error));
            return;
        }

        Intent intentApprove = new Intent(activityRef.get(), ApproveToConnectActivity.class);
        Bundle bundle = new Bundle();

        bundle.putParcelable(IQRScanResult.class.getName(), result);
        intentApprove.putExtra("bundle", bundle);
        startActivityForResult(intentApprove, 2);

        // Release the espresso idling lock.
        IdlingRegistry.getInstance().release();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1) {

            if (resultCode == RESULT_OK && intent != null && intent.hasExtra(IQRScanResult.class.getName())) {
                scanResult = (IQRScanResult) intent.getExtras().get(IQRScanResult.class.getName());

                //
                // Done with the camera, now process the scan result...
                //
                showLoadingDialog();

                // lock the espresso thread whilst working for the user.
                IdlingRegistry.getInstance().idlingResource.increment();

                if (scanResult instanceof OnPremiseQRLoginScan) {
                    // Find the authenticators registered for this on-premise tenant

                    OnPremiseQRLoginScan qrLoginScan = (OnPremiseQRLoginScan) scanResult;
                    DataStore dataStore = DataStore.getInstance();
                    String detailsUrl = qrLoginScan.detailsUrl;
                    ArrayList matchingAuthenticators;
                    if (detailsUrl == null) {
                        matchingAuthenticators = new ArrayList<>();
                    } else {
                        synchronized (DataStore.lock) {
                            matchingAuthenticators = dataStore.queryAuthenticators("SELECT authenticators._id, identifier, view_order, account_name, name, authenticator_type, client_identifier, oauth_token, registration_uri, transcations_uri, ignore_ssl, qrlogin_uri, details_uri, secret, otp_type, digits, identifier, algorithm, counter, period FROM authenticators LEFT JOIN mfa ON authenticators._id=mfa.foreignkey_authenticators LEFT JOIN otp ON authenticators._id=otp.foreignkey_authenticators WHERE view_order <> 666 AND details_uri LIKE ? AND qrlogin_uri != ''",
                                    new String[]{detailsUrl.concat("%")}, DataStore.database);
                        }
                    }

                    // If none is found, discover the tenant's endpoints
                    if (matchingAuthenticators.size() == 0) {
                        NetworkAPI networkService = ApiClientFactory.create(qrLoginScan.ignoreSslCerts);
                        networkService.discover(qrLoginScan.detailsUrl).enqueue(new ConnectAccountCallback(this, qrLoginScan));
                    }
                    // If one authenticator is found for a given on-prem tenant, authenticate it transparently
                    else if (matchingAuthenticators.size() == 1) {
                        authenticateWithRefresh((IMfaAuthenticator) matchingAuthenticators.get(0), ((OnPremiseAuthenticator) matchingAuthenticators.get(0)).getQrLoginUri(), qrLoginScan.lsi);
                    }
                    //  Otherwise present a dialog for the user to choose an authenticator from
                    else {
                        dismissLoadingDialog();
                        showAuthenticatorSelection(matchingAuthenticators, null, qrLoginScan.lsi);
                    }
                }
                //-----------------------------------------------
                // Handle QR Code that supports signed in scanning
                //-----------------------------------------------
                else if (scanResult instanceof CloudQRLoginScan) {
                    handleCloudQrLogin((CloudQRLoginScan) scanResult);
                }
                //-----------------------------------------------
                // Handle QR Code that supports account addition/connection for On-Premise
                //-----------------------------------------------
                else if (scanResult instanceof OnPremiseQRScan) {
                    if (((OnPremiseQRScan) scanResult).ignoreSslCerts) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.IBM_Dark_AlertDialog);

                        builder.setTitle(getString(R.string.ssl_security_title));
                        builder.setMessage(getString(R.string.ssl_security_message));
                        builder.setPositiveButton(getString(R.string.all_ok), new DialogClickListener(this, 0));
                        builder.setNegativeButton(getString(R.string.all_cancel), new DialogClickListener(this, 1));
                        builder.show();
                    } else {
                        // start the approve to connect flow.
                        startApprovalFlow(scanResult);
                    }
                }
                //-----------------------------------------------
                // Handle QR Code that supports account addition/connection for On-Cloud
                //-----------------------------------------------
                else if (scanResult instanceof CloudQRScan) {
                    // start the approve to connect flow.
                    startApprovalFlow(scanResult);
                }
                //----------------------
                // Handle Badge Scanning
                //----------------------
                else if (scanResult instanceof BadgeQRScan) {
                    BadgeQRScan badgeScan = (BadgeQRScan) scanResult;
                    Intent intentAddToWallet = new Intent(this, AddToWalletActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putParcelable("badge_qr_scan", badgeScan);
                    intentAddToWallet.putExtra("bundle", bundle);
                    dismissLoadingDialog();
                    startActivity(intentAddToWallet);

                    if (!isFinishing()) {
                        finish();
                    }
                }
                //-----------------------------------------------
                // Handle QR Codes for account connection/addition
                //-----------------------------------------------
                else {
                    //
                    // Call the SDK, which then calls us back via the callback
                    //
                    registerFromScanResult(scanResult);
                }
            } else {
                // No scan result; return to the home or welcome screen.
                goToHomeOrWelcome();
            }
        }
        //-----------------------------------------------
        // Handle the result of the approve to connect screen
        //-----------------------------------------------
        else if (requestCode == 2) {
            if (resultCode == RESULT_OK && intent.hasExtra("connection_approved")) {
                if (intent.getBooleanExtra("connection_approved", false)) {
                    // Start the Notification Permission Flow
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            startActivityForResult(new Intent(activityRef.get(), NotificationPermissionActivity.class), 3);
                        } else {
                            registerFromScanResult(scanResult);
                        }
                    } else {
                        registerFromScanResult(scanResult);
                    }
                } else {
                    // Show the user they have denied the connection.
                    startActivity(new Intent(activityRef.get(), ApprovalToConnectDeniedActivity.class));
                    overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);
                    if (!isFinishing()) {
                        finish();
                    }
                }
            } else {
                // Not approved; return to the home or welcome screen.
                goToHomeOrWelcome();
            }
        } else if (requestCode == 3) {
            registerFromScanResult(scanResult);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the weak reference to this activity, so that callbacks can reach it
        activityRef = new WeakReference<>(this);

        // Enable activity transitions.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        getWindow().setEnterTransition(new Explode());
        parseDeepLink(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseDeepLink(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (registrationCode != null
                && registrationUri != null
                && accountName != null) {

            try {
                JSONObject cloudQrJson = new JSONObject();

                cloudQrJson.put("code", registrationCode);
                cloudQrJson.put("registrationUri", registrationUri);
                cloudQrJson.put("accountName", accountName);
                cloudQrJson.put("code", registrationCode);

                JSONObject versionJson = new JSONObject();
                versionJson.put("number", "1.0.0");
                versionJson.put("platform", "com.ibm.security.verify.access");

                cloudQrJson.put("version", versionJson);

                scanResult = CloudQRScan.parse(cloudQrJson.toString());

                // Once we are read it clear the field.
                registrationCode = null;

                showLoadingDialog();
                startApprovalFlow(scanResult);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (qrLoginLocation != null
                && qrLoginLsi != null
                && qrLoginServiceName != null) {
            try {
                JSONObject cloudQrJson = new JSONObject();
                cloudQrJson.put("lsi", qrLoginLsi);
                cloudQrJson.put("location", qrLoginLocation);
                cloudQrJson.put("serviceName", qrLoginServiceName);
                cloudQrJson.put("expiry", "");

                scanResult = CloudQRLoginScan.parse((cloudQrJson).toString());

                // Once read, clear the fields, so that a later resume does not sign in again.
                qrLoginLocation = null;
                handleCloudQrLogin((CloudQRLoginScan) scanResult);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (scanResult == null) {
            startActivityForResult(new Intent(activityRef.get(), ScanQrCodeActivity.class), 1);
            IdlingRegistry.getInstance().release();
        }
    }

    public final void registerFromScanResult(IQRScanResult qrCodeScanResult) {
        // Clear any stored push notification identifier before registering.
        PreferenceStore.put(RegistrationAttributes.PUSH_NOTIFICATION_IDENTIFIER.toString(), "");

        AuthenticatorContext authenticatorContext = AuthenticatorContext.SingletonHolder.instance;
        LiveDataObserver observer = new LiveDataObserver(this, 4);
        Log.i("com.ibm.security.verifysdk.AuthenticatorContext(v2.1.13)", LookupStrings.decode(""));
        try {
            SdkUtils.requireNotNull(qrCodeScanResult, LookupStrings.decode(""));
            SharedPreferences.Editor editor = authenticatorContext.getPreferences().edit();
            editor.putString("com.ibm.security.verifysdk." + RegistrationAttributes.TENANT_IDENTIFIER,
                    UUID.randomUUID().toString());
            editor.apply();
            if (qrCodeScanResult instanceof CloudQRScan) {
                authenticatorContext.authorizeCloudQrScan((CloudQRScan) qrCodeScanResult, observer);
            } else if (qrCodeScanResult instanceof OnPremiseQRScan) {
                authenticatorContext.discoverMetadata((OnPremiseQRScan) qrCodeScanResult, observer);
            } else if (qrCodeScanResult instanceof OtpQRScan) {
                observer.onResult(new OtpAuthenticator((OtpQRScan) qrCodeScanResult), null);
            } else {
                VerifySdkException exception = new VerifySdkException(ErrorCode.REGISTRATION_UNKNOWN_QR_SCAN_RESULT);
                exception.put("qr_code_result", qrCodeScanResult.toString());
                observer.onResult(null, exception);
            }
        } catch (IllegalArgumentException e) {
            VerifySdkException exception = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            exception.put("qr_code_type", qrCodeScanResult);
            observer.onResult(null, exception);
        } finally {
            Log.i("com.ibm.security.verifysdk.AuthenticatorContext(v2.1.13)", LookupStrings.decode(""));
        }
    }

    public final void handleCloudQrLogin(CloudQRLoginScan scanResult) {
        // find the authenticators whose registration URI matches the login host...
        HttpUrl httpUrl = HttpUrl.parse(scanResult.location);
        String hostname = null;

        if (httpUrl != null) {
            hostname = httpUrl.uri().getHost();
        }

        DataStore dataStore = DataStore.getInstance();
        ArrayList matchingAuthenticators;
        if (hostname == null) {
            matchingAuthenticators = new ArrayList<>();
        } else {
            synchronized (DataStore.lock) {
                matchingAuthenticators = dataStore.queryAuthenticators("SELECT authenticators._id, identifier, view_order, account_name, name,authenticator_type, client_identifier, oauth_token, registration_uri, transcations_uri, ignore_ssl, qrlogin_uri, details_uri, secret, otp_type, digits, identifier, algorithm, counter, period FROM authenticators LEFT JOIN mfa ON authenticators._id=mfa.foreignkey_authenticators LEFT JOIN otp ON authenticators._id=otp.foreignkey_authenticators WHERE view_order <> 666 AND registration_uri LIKE ?",
                        new String[]{"%://" + hostname + "%"}, DataStore.database);
            }
        }

        // If no authenticators are found for a given on-cloud tenant, display an error screen
        if (matchingAuthenticators.isEmpty()) {
            showError("No authenticator found for that tenant.");
        }
        // If one authenticator is found for a given on-cloud tenant, authenticate it transparently
        else if (matchingAuthenticators.size() == 1) {
            // Refresh it if necessary
            authenticateWithRefresh((IMfaAuthenticator) matchingAuthenticators.get(0), scanResult.location, scanResult.lsi);
        }
        // Otherwise present a dialog for the user to choose an authenticator from
        else {
            dismissLoadingDialog();
            showAuthenticatorSelection(matchingAuthenticators, scanResult.location, scanResult.lsi);
        }
    }

    public final void showError(@Nullable String message) {
        dismissLoadingDialog();
        Intent intent = new Intent(activityRef.get(), GenericErrorActivity.class);
        if (message != null) {
            intent.putExtra("messageDescription", message);
        }
        startActivity(intent);
        IdlingRegistry.getInstance().release();

        if (!isFinishing()) {
            finish();
        }
    }
}
