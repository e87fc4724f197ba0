package com.ibm.security.verifysdk;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.LookupStrings;
import org.apache.commons.codec.binary.Base32;

public abstract class OtpGeneratorContext {

    private final static String TAG = "com.ibm.security.verifysdk.OtpGeneratorContext(v2.1.13)";

    private static final int[] DIGITS_POWER // 0 1 2 3 4 5 6 7 8
            = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

    protected String secret = "";
    protected int digits = 6;
    protected long counter = 0;
    protected HmacAlgorithm algorithm = HmacAlgorithm.SHA1;

    private byte[] toByteArray(long value) {
        byte[] result = new byte[8];
        for (int i = 7; i >= 0; i--) {
            result[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return result;
    }

    // Method to use if you want to specify an ad-hoc counter.
    public String create(long counter) {
        this.counter = counter;
        String s = create(this.secret, this.digits, this.algorithm);
        this.counter += 1;
        return s;
    }

    // Method to use if you are using the counter that's bundled into this class
    public String create() {
        String s = create(this.secret, this.digits, this.algorithm);
        this.counter += 1;
        return s;
    }

    /**
     * HMAC-based one-time password generation with dynamic truncation,
     * using the current counter value.
     */
    public String create(String secretString, int digits, HmacAlgorithm algorithm) {
        Log.i(TAG, LookupStrings.lookup(""));
        try {
            SdkUtils.requireNotNull(secretString, LookupStrings.lookup(""));
            this.secret = secretString;

            SdkUtils.requireNotNull(algorithm, LookupStrings.lookup(""));
            this.algorithm = algorithm;

            boolean secretValid = (secretString.replaceAll(" ", "").length() > 1);
            if (!secretValid) {
                throw new IllegalArgumentException(LookupStrings.lookup(""));
            }

            boolean digitValid = (digits == 6 || digits == 8);
            if (!digitValid) {
                throw new IllegalArgumentException(LookupStrings.lookup(""));
            }

            Mac hmac = Mac.getInstance(algorithm.toString());
            SecretKeySpec key = new SecretKeySpec(
                    new Base32().decode(secretString.replaceAll(" ", "")),
                    algorithm.toString()
            );
            hmac.init(key);
            byte[] hash = hmac.doFinal(toByteArray(counter));

            int offset = hash[hash.length - 1] & 0xF;

            int truncatedHash = 0;
            for (int i = 0; i < 4; ++i) {
                truncatedHash <<= 8;
                // Mask each byte to avoid sign extension.
                truncatedHash |= (hash[offset + i] & 0xFF);
            }

            truncatedHash &= 0x7FFFFFFF;
            truncatedHash %= DIGITS_POWER[digits];


            // build result
            String result = String.format("%0" + digits + "d", truncatedHash);

            return result;


        } catch (NoSuchAlgorithmException e) {
            VerifySdkException ex = new VerifySdkException(e);
            ex.put("algorithm", algorithm.toString());
            ex.toString();
            throw new IllegalArgumentException(ex.getLocalizedMessage());

        } catch (GeneralSecurityException e) {
            VerifySdkException ex = new VerifySdkException(e);
            ex.put("secret", secretString);
            ex.put("digits", digits);
            ex.put("algorithm", algorithm.toString());
            ex.toString();
            throw new IllegalArgumentException(ex.getLocalizedMessage());

        } finally {
            Log.i(TAG, LookupStrings.lookup(""));
        }
    }
}
