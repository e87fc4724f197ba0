/*
 * Robolectric tests that drive the verify SDK's singleton AuthenticatorContext against a local
 * AccountServer, started before each test and stopped after it. SDK calls report through
 * callbacks: each call gets a Result that stores the value, error and transaction count, and
 * await() idles the main looper until the callback arrives. The helpers follow the order the app
 * uses: register a cloud or on-premise account from a QR string the server builds, enroll its
 * signature methods, fetch the pending transaction, then answer it by signing or denying. Each
 * test then asks the server what changed, such as registrations, token values, transaction states,
 * logins and enrolled methods.
 */
package com.ibm.security.verifysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.accountserver.AccountServer;
import stubs.keystore.AndroidKeyStoreStandIn;
import unnamed.MethodMapper;
import unnamed.TotpEnrollment;
import unnamed.TransactionCallback;
import unnamed.VerifyResultCallback;

/** The verify SDK's jobs against the stand-in account server, called as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class VerifySdkNetworkTest {
    /**
     * The singleton is shared by every test in the class; only the server is created fresh for
     * each test.
     */
    private final AuthenticatorContext sdk = AuthenticatorContext.SingletonHolder.instance;
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // The keystore replacement is installed before any SDK call, so enrollment and signing
        // below work with it.
        AndroidKeyStoreStandIn.install();
        server = new AccountServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Collects one callback's result, running the main looper until it arrives. */
    static final class Result implements VerifyResultCallback<Object>, TransactionCallback {
        /**
         * The fields are volatile because the callback may be run on another thread while await
         * polls done on the test thread.
         */
        volatile boolean done;
        volatile Object value;
        volatile int count;
        volatile VerifySdkException error;

        @Override
        public void onResult(Object result, VerifySdkException error) {
            this.value = result;
            this.error = error;
            done = true;
        }

        @Override
        public void onTransactionResult(PendingTransaction transaction, int count, VerifySdkException error) {
            // count is written before onResult sets done, so await never sees done while count is
            // still stale.
            this.count = count;
            onResult(transaction, error);
        }

        Result await() throws InterruptedException {
            // Each pass idles the main looper, because callbacks posted to it under Robolectric do
            // not run until it is idled, then sleeps 10 ms so other threads can make progress. The
            // wait gives up after 15 seconds.
            long end = System.currentTimeMillis() + 15000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // A timeout fails the test here with "no callback" instead of returning a result that
            // was never filled.
            assertTrue("no callback", done);
            return this;
        }

        Object ok() {
            // The error's own text becomes the failure message, so a failed call shows the SDK's
            // reason. The value is returned only when there is no error.
            assertNull(error == null ? null : error.toString(), error);
            return value;
        }
    }

    private CloudAuthenticator registerCloud() throws Exception {
        Result result = new Result();
        // The callback value of a successful cloud registration is the new CloudAuthenticator.
        sdk.authorizeCloudQrScan(new CloudQRScan(server.cloudRegistrationQr("alice")), result);
        return (CloudAuthenticator) result.await().ok();
    }

    private OnPremiseAuthenticator registerOnPremise() throws Exception {
        Result result = new Result();
        // On-premise registration goes through metadata discovery, and its callback value is the
        // OnPremiseAuthenticator.
        sdk.discoverMetadata(new OnPremiseQRScan(server.onPremiseRegistrationQr("bob")), result);
        return (OnPremiseAuthenticator) result.await().ok();
    }

    /** Enrolls the account's signature methods as the app's success screen does: a key pair each. */
    private void enrollSignatures(IMfaAuthenticator account) throws Exception {
        ArrayList<SignatureAuthenticationMethod> methods = new ArrayList<>();
        MethodMapper mapper = new MethodMapper(null, account, 0);
        // Only signature methods are collected, each passed through MethodMapper first. Other
        // method types among the available ones are left out.
        for (AuthenticationMethod method : account.getAvailableMethods()) {
            if (method instanceof SignatureAuthenticationMethod) {
                methods.add((SignatureAuthenticationMethod) mapper.apply(method));
            }
        }
        Result result = new Result();
        // All mapped methods are enrolled in one call, and the helper waits until the SDK confirms
        // without error.
        sdk.enrollMethods(account, methods, result);
        result.await().ok();
    }

    private PendingTransaction fetch(IMfaAuthenticator account, Result result) throws Exception {
        sdk.fetchPendingTransaction(account, result);
        return (PendingTransaction) result.await().ok();
    }

    private void answer(IMfaAuthenticator account, PendingTransaction transaction, UserAction action) throws Exception {
        SignatureAuthenticationMethod method = null;
        // The answering method is the enrolled one whose subtype equals the transaction's; if
        // several match, the last one wins. Callers enroll signatures first so that a match
        // exists.
        for (AuthenticationMethod enrolled : account.getEnrolledMethods()) {
            if (enrolled.getSubType() == transaction.subType) {
                method = (SignatureAuthenticationMethod) enrolled;
            }
        }
        // Only a verify answer is signed, over the transaction message with the method's algorithm
        // and the requester. A deny sends empty data.
        String data = action == UserAction.verify
                ? KeyStoreHelper.signData(transaction.message, method.getAlgorithm(), transaction.requester) : "";
        Result result = new Result();
        sdk.completeTransaction(account, transaction.accountName, data, action, method.id, transaction.transactionId, false, result);
        result.await().ok();
    }

    @Test
    public void cloudAccountRegistersAndRefreshesItsToken() throws Exception {
        CloudAuthenticator account = registerCloud();
        assertTrue(server.isRegistered(account.getIdentifier()));
        assertEquals("alice", account.getAccountName());
        // The first access token is kept so the test can show that a refresh replaces it.
        String firstToken = account.getOauthToken().getAccessToken();

        Result refreshed = new Result();
        sdk.refreshAuthenticator(account, refreshed);
        refreshed.await().ok();
        assertNotEquals(firstToken, account.getOauthToken().getAccessToken());
    }

    @Test
    public void onPremiseAccountRegistersRefreshesAndIsRemoved() throws Exception {
        OnPremiseAuthenticator account = registerOnPremise();
        // An on-premise account is known to the server by the authenticator_id entry in its
        // token's additional data, whereas a cloud account is looked up by getIdentifier().
        String id = account.getOauthToken().getAdditionalData().get("authenticator_id").toString();
        assertTrue(server.isRegistered(id));
        assertFalse(account.getClientId().isEmpty());

        String firstToken = account.getOauthToken().getAccessToken();
        Result refreshed = new Result();
        sdk.refreshAuthenticator(account, refreshed);
        refreshed.await().ok();
        assertNotEquals(firstToken, account.getOauthToken().getAccessToken());

        Result removed = new Result();
        sdk.removeAuthenticator(account, removed);
        removed.await().ok();
        assertFalse(server.isRegistered(id));
    }

    @Test
    public void cloudTransactionIsFetchedApprovedThenNoLongerPending() throws Exception {
        CloudAuthenticator account = registerCloud();
        enrollSignatures(account);
        String id = server.createTransaction(account.getIdentifier(), "Sign in to Acme?");

        Result fetched = new Result();
        PendingTransaction transaction = fetch(account, fetched);
        assertEquals(id, transaction.transactionId);
        // count is the number of pending transactions reported with the fetch; here there is
        // exactly one.
        assertEquals(1, fetched.count);
        assertEquals("Sign in to Acme?", transaction.channel);

        answer(account, transaction, UserAction.verify);
        assertEquals("VERIFIED", server.transactionState(id));
        assertNotNull(server.signedData(id));
        // After the answer nothing is pending, and a fetch then yields a null value without an
        // error.
        assertNull(fetch(account, new Result()));
    }

    @Test
    public void onPremiseTransactionIsDeniedThenNoLongerPending() throws Exception {
        OnPremiseAuthenticator account = registerOnPremise();
        enrollSignatures(account);
        String accountId = account.getOauthToken().getAdditionalData().get("authenticator_id").toString();
        String id = server.createTransaction(accountId, "Approve the transfer?");

        PendingTransaction transaction = fetch(account, new Result());
        assertEquals(id, transaction.transactionId);
        // The deny goes out with empty data, and the server records the transaction as DENIED.
        answer(account, transaction, UserAction.deny);
        assertEquals("DENIED", server.transactionState(id));
        assertNull(fetch(account, new Result()));
    }

    @Test
    public void qrLoginsReachTheServer() throws Exception {
        CloudAuthenticator cloud = registerCloud();
        CloudQRLoginScan cloudLogin = new CloudQRLoginScan(server.cloudLoginQr());
        Result cloudResult = new Result();
        // The cloud login sends the location and lsi parsed from the login QR, and the server
        // records which account logged in under that lsi.
        sdk.cloudLogin(cloud, cloudLogin.location, cloudLogin.lsi, cloudResult);
        cloudResult.await().ok();
        assertEquals(cloud.getIdentifier(), server.loggedInAccount(cloudLogin.lsi));

        OnPremiseAuthenticator onPremise = registerOnPremise();
        OnPremiseQRLoginScan onPremiseLogin = new OnPremiseQRLoginScan(server.onPremiseLoginQr());
        Result onPremiseResult = new Result();
        // The on-premise login uses the account's own QR login URI; only the lsi is taken from the
        // scanned code.
        sdk.onPremiseLogin(onPremise, onPremise.getQrLoginUri(), onPremiseLogin.lsi, onPremiseResult);
        onPremiseResult.await().ok();
        assertEquals(onPremise.getOauthToken().getAdditionalData().get("authenticator_id").toString(),
                server.loggedInAccount(onPremiseLogin.lsi));
    }

    @Test
    public void signatureAndTotpMethodsAreEnrolled() throws Exception {
        CloudAuthenticator cloud = registerCloud();
        enrollSignatures(cloud);
        // After enrollSignatures the server lists userPresence among the account's methods, and
        // the account itself holds the enrolled ones.
        assertTrue(server.enrolledMethods(cloud.getIdentifier()).contains("userPresence"));
        assertFalse(cloud.getEnrolledMethods().isEmpty());

        OnPremiseAuthenticator onPremise = registerOnPremise();
        Result totp = new Result();
        sdk.enrollOnPremiseTotp(onPremise, totp);
        TotpEnrollment enrollment = (TotpEnrollment) totp.await().ok();
        String accountId = onPremise.getOauthToken().getAdditionalData().get("authenticator_id").toString();
        // The secret the SDK returns must be the one the server holds for this authenticator_id.
        assertEquals(server.totpSecret(accountId), enrollment.secret);
    }

    @Test
    public void expiredTokenFailsTheFetchUntilARefresh() throws Exception {
        CloudAuthenticator account = registerCloud();
        enrollSignatures(account);
        server.createTransaction(account.getIdentifier(), "Sign in?");
        // With the access token expired on the server, the next fetch ends in an error. A refresh
        // then yields a token that the same fetch accepts.
        server.expireAccessToken(account.getIdentifier());

        Result failed = new Result();
        sdk.fetchPendingTransaction(account, failed);
        // error is read directly rather than through ok(), because failure is the expected outcome
        // here.
        assertNotNull(failed.await().error);

        Result refreshed = new Result();
        sdk.refreshAuthenticator(account, refreshed);
        refreshed.await().ok();
        assertNotNull(fetch(account, new Result()));
    }

    @Test
    public void serverErrorsReachTheCallerAsVerifySdkExceptions() throws Exception {
        String qr = server.cloudRegistrationQr("carol");
        // The same registration QR is used twice: the first registration succeeds, and the second
        // is rejected with REGISTRATION_DATA_HAS_ERROR.
        registerCloudWith(qr).ok();
        VerifySdkException reused = registerCloudWith(qr).error;
        assertNotNull(reused);
        assertEquals(ErrorCode.REGISTRATION_DATA_HAS_ERROR, reused.getErrorCode());

        CloudAuthenticator account = registerCloud();
        Result unsupported = new Result();
        // Removing a cloud account ends in GENERAL_UNSUPPORTED_OPERATION, whereas the on-premise
        // test removes its account successfully.
        sdk.removeAuthenticator(account, unsupported);
        assertEquals(ErrorCode.GENERAL_UNSUPPORTED_OPERATION, unsupported.await().error.getErrorCode());
    }

    /**
     * Unlike registerCloud, this returns the Result without calling ok(), so callers can inspect
     * an error.
     */
    private Result registerCloudWith(String qr) throws Exception {
        Result result = new Result();
        sdk.authorizeCloudQrScan(new CloudQRScan(qr), result);
        return result.await();
    }

    @Test
    public void deniedAnswerWithoutAMethodIsRefusedBeforeAnyRequest() throws Exception {
        CloudAuthenticator account = registerCloud();
        Result result = new Result();
        // A deny with a null method id is refused with GENERAL_PARAMETER_IS_NULL. The account's
        // serialized JSON still contains its token afterwards.
        sdk.completeTransaction(account, account.getTransactionUri(), "", UserAction.deny, null, "t1", false, result);
        assertEquals(ErrorCode.GENERAL_PARAMETER_IS_NULL, result.await().error.getErrorCode());
        assertTrue(new JSONObject(account.serializeToJson(false)).has("token"));
    }
}
