package com.ibm.security.verifysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.keystore.AndroidKeyStoreStandIn;
import unnamed.AppComponents;
import unnamed.OtpGenerator;

/** The verify SDK's offline jobs: QR codes, OTP codes, accounts as JSON, keystore signatures, device attributes. */
@RunWith(RobolectricTestRunner.class)
public class VerifySdkModelTest {
    // RFC 4226 appendix D secret "12345678901234567890", in Base32
    private static final String RFC_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    @Before
    public void setUp() {
        AppComponents.Holder.instance.setContext(RuntimeEnvironment.getApplication());
        AndroidKeyStoreStandIn.install();
    }

    @Test
    public void qrCodesAreParsedIntoTheirFields() throws Exception {
        CloudQRScan cloud = new CloudQRScan("{\"code\":\"abc\",\"accountName\":\"me\",\"registrationUri\":\"http://127.0.0.1:1/reg\","
                + "\"version\":{\"number\":\"1.0.0\",\"platform\":\"tenant\"}}");
        assertEquals("abc", cloud.code);
        assertEquals("http://127.0.0.1:1/reg", cloud.registerUri);
        assertEquals("tenant", cloud.platform);

        OnPremiseQRScan onPremise = new OnPremiseQRScan("{\"code\":\"c\",\"client_id\":\"id\",\"details_url\":\"http://127.0.0.1:1/details\","
                + "\"version\":1,\"options\":\"ignoreSslCerts=true\"}");
        // The client_id is appended to the details URL as a query parameter.
        assertEquals("http://127.0.0.1:1/details?client_id=id", onPremise.detailsUrl);
        assertTrue(onPremise.ignoreSslCerts);

        CloudQRLoginScan cloudLogin = new CloudQRLoginScan("{\"lsi\":\"l1\",\"serviceName\":\"svc\",\"expiry\":\"2030-01-01T00:00:00Z\","
                + "\"location\":\"http://127.0.0.1:1/login\"}");
        assertEquals("l1", cloudLogin.lsi);
        assertEquals("http://127.0.0.1:1/login", cloudLogin.location);

        OnPremiseQRLoginScan onPremiseLogin = new OnPremiseQRLoginScan("{\"lsi\":\"l2\",\"details_url\":\"http://127.0.0.1:1/details\",\"version\":1}");
        assertEquals("l2", onPremiseLogin.lsi);
        // With no options field, ignoreSslCerts stays false.
        assertFalse(onPremiseLogin.ignoreSslCerts);

        // A hotp URI carries its counter. Here the algorithm, the eight digits and counter 5 are
        // all taken from the query.
        OtpQRScan otp = new OtpQRScan("otpauth://hotp/Acme:alice?secret=" + RFC_SECRET + "&algorithm=SHA256&digits=8&counter=5");
        assertEquals("hotp", otp.otpType);
        assertEquals("Acme", otp.issuer);
        assertEquals("alice", otp.accountName);
        assertEquals(HmacAlgorithm.SHA256, otp.algorithm);
        assertEquals(8, otp.digits);
        assertEquals(5, otp.counter);
    }

    @Test
    public void badQrCodesAreRejected() {
        // parse returns null for a cloud code that lacks its other fields, rather than throwing.
        assertNull(CloudQRScan.parse("{\"code\":\"abc\"}"));
        assertThrows(VerifySdkException.class, () -> new OnPremiseQRScan("not json"));
        // Seven digits is refused, and the next line shows a hotp URI without a counter is refused
        // too.
        assertThrows(IllegalArgumentException.class, () -> new OtpQRScan("otpauth://totp/alice?secret=" + RFC_SECRET + "&digits=7"));
        assertThrows(IllegalArgumentException.class, () -> new OtpQRScan("otpauth://hotp/alice?secret=" + RFC_SECRET));
    }

    @Test
    public void hotpAndTotpCodesMatchTheRfcValues() {
        // The 30 s period does not matter here, because create is given the counter directly.
        OtpGenerator generator = new OtpGenerator(RFC_SECRET, 6, HmacAlgorithm.SHA1, 30);
        // RFC 4226 appendix D, counters 0, 1 and 9
        assertEquals("755224", generator.create(0));
        assertEquals("287082", generator.create(1));
        assertEquals("520489", generator.create(9));
        // RFC 6238 appendix B, SHA1, 8 digits: T = 59 s and T = 1111111109 s with a 30 s period
        OtpGenerator totp = new OtpGenerator(RFC_SECRET, 8, HmacAlgorithm.SHA1, 30);
        // 59 / 30 is counter 1. For the second vector, 1111111109 / 30 is 37037036, since the
        // remainder of 29 is dropped.
        assertEquals("94287082", totp.create(59 / 30));
        assertEquals("07081804", totp.create(1111111109L / 30));
        // create with no argument takes the counter from the current time, the same value that is
        // computed explicitly on the next line.
        String now = new OtpGenerator(RFC_SECRET, 8, HmacAlgorithm.SHA1, 30).create();
        assertEquals(totp.create(System.currentTimeMillis() / 1000 / 30), now);
        // An empty secret is refused when the generator is built.
        assertThrows(IllegalArgumentException.class, () -> new OtpGenerator("", 6, HmacAlgorithm.SHA1, 30));
    }

    @Test
    public void accountsAndTokensRoundTripThroughJson() throws Exception {
        OAuthToken token = new OAuthToken("{\"access_token\":\"access-1234\",\"refresh_token\":\"refresh-5678\",\"expires_in\":3600,\"id\":\"auth-1\"}");
        // expires_in 3600 puts expiry an hour ahead, so the token neither needs refreshing nor has
        // expired.
        assertFalse(token.shouldRefresh());
        assertFalse(token.hasTokenExpired());
        // After the JSON round trip the tokens are the same, and the expiry agrees within a
        // second.
        OAuthToken back = new OAuthToken(token.serializeToJson());
        assertEquals("access-1234", back.getAccessToken());
        assertEquals("refresh-5678", back.getRefreshToken());
        assertTrue(Math.abs(token.getExpiresOn().getTime() - back.getExpiresOn().getTime()) < 1000);
        assertEquals("Bearer access-1234", back.createAuthorizationHeader());

        // An expires_on date in the past makes the token both expired and due for refresh.
        OAuthToken expired = new OAuthToken("{\"access_token\":\"a\",\"expires_on\":\"2001-01-01T00:00:00Z\"}");
        assertTrue(expired.hasTokenExpired());
        assertTrue(expired.shouldRefresh());
        // A token without access_token is refused.
        assertThrows(VerifySdkException.class, () -> new OAuthToken("{\"expires_in\":10}"));

        CloudMetadata metadata = new CloudMetadata("{\"metadata\":{\"serviceName\":\"Acme\",\"registrationUri\":\"http://127.0.0.1:1/reg\","
                + "\"authenticationMethods\":{\"totp\":{\"id\":\"t1\",\"enabled\":true,\"enrollmentUri\":\"http://127.0.0.1:1/totp\"},"
                + "\"signature_userPresence\":{\"id\":\"s1\",\"enabled\":true,\"enrollmentUri\":\"http://127.0.0.1:1/sig\","
                + "\"attributes\":{\"algorithm\":\"SHA256withRSA\",\"supportedAlgorithms\":[\"SHA256withRSA\"],\"additionalData\":{\"k\":\"v\"}}}}}}");
        // The account's identifier comes from the token's id, auth-1, as the read-back below
        // shows.
        CloudAuthenticator account = new CloudAuthenticator(metadata, token, "alice", "http://127.0.0.1:1/transactions");
        CloudAuthenticator read = new CloudAuthenticator(account.serializeToJson(false));
        assertEquals("auth-1", read.getIdentifier());
        assertEquals("Acme", read.getName());
        assertEquals("http://127.0.0.1:1/transactions", read.getTransactionUri());
        assertEquals("access-1234", read.getOauthToken().getAccessToken());
        assertTrue(read.hasAvailableMethod(SubType.totp));
        assertTrue(read.hasAvailableMethod(SubType.userPresence));
        // The additional data under a method's attributes is kept through serialisation.
        assertEquals("v", read.getAvailableMethods().stream().filter(method -> method.getSubType() == SubType.userPresence)
                .findFirst().get().getAdditionalData().get("k"));
        // Passing true to serializeToJson leaves the access token out of the JSON.
        assertFalse(account.serializeToJson(true).contains("access-1234"));

        OtpAuthenticator otp = new OtpAuthenticator(new OtpQRScan("otpauth://totp/Acme:bob?secret=" + RFC_SECRET));
        OtpAuthenticator otpBack = new OtpAuthenticator(otp.serializeToJson(false));
        assertEquals("bob", otpBack.getAccountName());
        assertEquals(RFC_SECRET, otpBack.getSecret());
        assertEquals(OtpAuthenticator.OtpType.totp, otpBack.getOtpType());
    }

    @Test
    public void deviceAttributesAreRead() {
        // With false the keys are camelCase; with true, below, they are snake_case.
        java.util.HashMap<String, String> camel = RegistrationAttributes.getAllAttributeValues(RuntimeEnvironment.getApplication(), false);
        assertEquals("Android", camel.get("platformType"));
        assertFalse(camel.get("deviceId").isEmpty());
        // The device id is the same on a second read.
        assertEquals(camel.get("deviceId"), RegistrationAttributes.getAllAttributeValues(RuntimeEnvironment.getApplication(), false).get("deviceId"));
        assertTrue(camel.containsKey("deviceInsecure"));
        java.util.HashMap<String, String> snake = RegistrationAttributes.getAllAttributeValues(RuntimeEnvironment.getApplication(), true);
        assertEquals("Android", snake.get("platform_type"));
        assertTrue(snake.get("device_rooted").equals("true") || snake.get("device_rooted").equals("false"));
    }

    @Test
    public void keyPairSignsDataThatItsPublicKeyVerifies() throws Exception {
        PublicKey[] made = new PublicKey[1];
        // The callback has already run when generateKeyPair returns, as the next assert shows.
        KeyStoreHelper.generateKeyPair("acct.userPresence", "SHA256withRSA", (key, error) -> made[0] = key);
        assertNotNull(made[0]);
        assertTrue(KeyStoreHelper.hasKey("acct.userPresence"));
        String signature = KeyStoreHelper.signData("acct.userPresence", "SHA256withRSA", "challenge");
        // The exported Base64 X.509 public key is rebuilt with a standard key factory, so
        // verification does not depend on the keystore.
        PublicKey published = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.decode(KeyStoreHelper.getPublicKeyBase64(Base64.NO_WRAP, "acct.userPresence"), Base64.NO_WRAP)));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(published);
        verifier.update("challenge".getBytes());
        assertTrue(verifier.verify(Base64.decode(signature, Base64.NO_WRAP)));
        boolean[] deleted = { false };
        KeyStoreHelper.deleteKey("acct.userPresence", (result, error) -> deleted[0] = result);
        // The delete callback reports success, and the key is gone afterwards.
        assertTrue(deleted[0]);
        assertFalse(KeyStoreHelper.hasKey("acct.userPresence"));
    }

    @Test
    public void parcelsPutInAnIntentClaimNoFileDescriptors() throws Exception {
        Bundle extras = new Bundle();
        // Eight copies of each of five parcelable kinds, forty entries in all, go into one bundle.
        for (int i = 0; i < 8; i++) {
            extras.putParcelable("otp" + i, new OtpQRScan("otpauth://totp/Acme:bob?secret=" + RFC_SECRET));
            extras.putParcelable("scan" + i, new OnPremiseQRScan("{\"code\":\"c\",\"client_id\":\"id\",\"details_url\":\"http://127.0.0.1:1/d\",\"version\":1}"));
            extras.putParcelable("login" + i, new CloudQRLoginScan("{\"lsi\":\"l\",\"serviceName\":\"s\",\"expiry\":\"2030-01-01T00:00:00Z\",\"location\":\"http://127.0.0.1:1/l\"}"));
            extras.putParcelable("account" + i, new OtpAuthenticator(new OtpQRScan("otpauth://totp/Acme:bob?secret=" + RFC_SECRET)));
            extras.putParcelable("method" + i, TotpAuthenticationMethod.create("t", "http://127.0.0.1:1/totp", "SHA1", null, 6, RFC_SECRET, 30));
        }
        // None of the parcels may report a file descriptor.
        assertFalse(extras.hasFileDescriptors());
    }

    @Test
    public void serverTextsAndMissingPartsAreTakenWithoutFailing() throws Exception {
        // A '$' or '\' in a server's text is text, not a group reference
        assertEquals("cost $1 \\ x", new VerifySdkException(ErrorCode.GENERAL_INVALID_ARGUMENT, "cost $1 \\ x").getMessage());
        // Metadata without a metadata object yields an empty method list rather than an error.
        CloudMetadata metadata = new CloudMetadata("{\"id\":\"x\"}");
        assertTrue(metadata.methods.isEmpty());
        OAuthToken token = new OAuthToken("{\"access_token\":\"a\",\"expires_in\":3600,\"authenticator_id\":\"A1\"}");
        CloudAuthenticator account = new CloudAuthenticator(metadata, token, "me", "http://127.0.0.1:1/t");
        // An empty transactionsPending list counts as zero transactions for the account.
        assertEquals(0, new OnPremiseTransactionResult("{\"urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Transaction\":{\"transactionsPending\":[]}}")
                .getTransactionCount(account));
    }
}
