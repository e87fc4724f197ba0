package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.RSAKeyGenParameterSpec;

import unnamed.KeyPairCallback;
import unnamed.NoOpResultCallback;
import unnamed.StringUtil;
import unnamed.VerifyResultCallback;

/**
 * Class for accessing and maintaining KeyPairs as well as signing data
 * in the Android Keychain.
 *
 */
public final class KeyStoreHelper {

	private static final String TAG = "com.ibm.security.verifysdk.KeyStoreHelper(v2.1.13)";

	private static final int KEYPAIR_BITSIZE = 2048;

	private static final boolean AUTHENTICATION_REQUIRED = false;

	/**
	 * The keystore reads this value only when AUTHENTICATION_REQUIRED is true. With false, the key
	 * can be used without the user authenticating.
	 */
	private static final int AUTHENTICATION_VALIDITY_PERIOD_SECONDS = -1;

	/**
	 *  This method attempts to return the Public key in the KeyPair matching the parameter <code>name</code>.
	 *
	 * @param flags the Base64 encoding flags, from 0 to 31.
	 * @param name the unique name of the KeyPair.
	 * @return The public key matching the <code>name</code> param or an empty string if it could not be found.
	 * @throws IllegalArgumentException if the name is null or the flags are out of range.
	 */
	public static @Nullable String getPublicKeyBase64(int flags, @NonNull String name) throws IllegalArgumentException {
		Log.i(TAG, StringUtil.decode(""));
		SdkUtils.requireNotNull(name, StringUtil.decode(""));
		String lowerBoundMessage = StringUtil.decode("");
		if (flags < 0) {
			throw new IllegalArgumentException(lowerBoundMessage);
		}
		String upperBoundMessage = StringUtil.decode("");
		// The Base64 flag bits NO_PADDING (1), NO_WRAP (2), CRLF (4), URL_SAFE (8) and NO_CLOSE
		// (16) add up to 31, so any combination of them passes this check.
		if (flags > 31) {
			throw new IllegalArgumentException(upperBoundMessage);
		}
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			// An AndroidKeyStore must be loaded before use, and it takes no load parameter, hence
			// null.
			keyStore.load(null);
			if (keyStore.containsAlias(name)) {
				Certificate cert = keyStore.getCertificate(name);
				PublicKey pubKey = cert.getPublicKey();
				if (pubKey != null) {
					return Base64.encodeToString(pubKey.getEncoded(), flags);
				}
			}

		} catch (NoSuchAlgorithmException | CertificateException | KeyStoreException | IOException | IllegalArgumentException e) {
			// Do nothing
		} finally {
			Log.i(TAG, StringUtil.decode(""));
		}
		// A missing alias, a null public key and every caught keystore error all end here, so
		// callers get an empty string.
		return "";
	}


	/**
	 * Generates a public key matching the parameters. If an entry exists for the <code>name</code>,
	 * it will be deleted first and a new KeyPair generated. The <code>name</code> passed in the parameter is as the label
	 * for the KeyPair and will contain both the public and private key entry. The public key is returned by the <code>callback</code>.
	 * The underlying implementation of the SDK relies on the Android Keychain (keystore) to store the generated KeyPair.
	 *
	 * @param name  the unique name of the entry.
	 * @param algorithm The algorithm of the KeyPair as specified by the Android KeyStore and KeyGenParameterSpec classes.
	 * @param keyPairCallback  A callback strategy where the KeyPair handling is implemented.
	 */
	@SuppressLint({
			"WrongConstant",
			"NewApi",
			"LongLogTag"
	})
	public static void generateKeyPair(@NonNull String name, @NonNull String algorithm, @NonNull KeyPairCallback keyPairCallback) {
		Log.i(TAG, StringUtil.decode(""));
		try {
			SdkUtils.requireNotNull(name, StringUtil.decode(""));
			SdkUtils.requireNotNull(algorithm, StringUtil.decode(""));
		} catch (IllegalArgumentException i) {
			// Null arguments are reported through the callback with GENERAL_PARAMETER_IS_NULL
			// rather than thrown.
			VerifySdkException e = new VerifySdkException(i, ErrorCode.GENERAL_PARAMETER_IS_NULL);
			e.put("name", name);
			keyPairCallback.onResult(null, e);
			return;
		}
		try {
			try {
				KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
				keyStore.load(null);
				if (keyStore.containsAlias(name)) {
					// Deleting first makes sure the alias holds only the newly generated pair.
					// NoOpResultCallback discards the delete result, so generation goes ahead even
					// if the delete fails.
					deleteKey(name, new NoOpResultCallback(24));
				}
				// This builds a signing-only RSA 2048 key with public exponent F4 (65537) and
				// PKCS#1 padding. If Algorithm.valueOf rejects the name with
				// IllegalArgumentException, the catch below reports
				// ENROLMENT_KEYPAIR_NOT_GENERATED.
				KeyGenParameterSpec.Builder keyPairBuilder = new KeyGenParameterSpec.Builder(name, KeyProperties.PURPOSE_SIGN). // requires API 23+
						setDigests(Algorithm.valueOf(algorithm).digest).
						setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1).
						setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(KEYPAIR_BITSIZE,
								RSAKeyGenParameterSpec.F4)).
						setUserAuthenticationRequired(AUTHENTICATION_REQUIRED).
						setUserAuthenticationValidityDurationSeconds(AUTHENTICATION_VALIDITY_PERIOD_SECONDS);
				KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore"); // requires API 23+
				kpg.initialize(keyPairBuilder.build());
				// The pair is stored in the keystore under name, so the public key is read back
				// from the keystore's certificate for that alias.
				kpg.generateKeyPair();
				Certificate cert = keyStore.getCertificate(name);
				keyPairCallback.onResult(cert.getPublicKey(), null);
			} catch (NoSuchAlgorithmException | CertificateException | IOException | InvalidAlgorithmParameterException | NoSuchProviderException | KeyStoreException | IllegalArgumentException e) {
				VerifySdkException err = new VerifySdkException(e, ErrorCode.ENROLMENT_KEYPAIR_NOT_GENERATED, name);
				err.put("algorithm", algorithm);
				err.put("authenticationRequired", AUTHENTICATION_REQUIRED);
				keyPairCallback.onResult(null, err);
			}
		} finally {
			Log.i(TAG, StringUtil.decode(""));
		}
	}

	/**
	 * Deletes a given KeyPair.
	 *
	 * @param name   the unique name of the KeyPair in the KeyStore.
	 * @param callback receives whether the entry was deleted, and the error if it was not.
	 */
	public static void deleteKey(@NonNull String name, @NonNull VerifyResultCallback<Boolean> callback) {
		Log.i(TAG, StringUtil.decode(""));
		try {
			SdkUtils.requireNotNull(name, StringUtil.decode(""));
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			// The callback receives true whenever deleteEntry returns without throwing.
			keyStore.deleteEntry(name);
			callback.onResult(true, null);
		} catch (IllegalArgumentException i) {
			VerifySdkException e = new VerifySdkException(i, ErrorCode.GENERAL_PARAMETER_IS_NULL);
			e.put("name", name);
			callback.onResult(false, e);
		} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
			callback.onResult(false, new VerifySdkException(e));
		} finally {
			Log.i(TAG, StringUtil.decode(""));
		}
	}

	/**
	 * Signs the data supplied with the algorithm type with the private key entry.
	 *
	 * @param name The name of the private key entry to use.
	 * @param algorithm The signing algorithm.
	 * @param data The data to sign.
	 * @return The signature Base 64 encoded, <code>null</code> if it could not be generated.
	 */
	public static @Nullable String signData(@NonNull String name, @NonNull String algorithm,
											@NonNull String data)  {
		Log.i(TAG, StringUtil.decode(""));
		try {
			SdkUtils.requireNotNull(name, StringUtil.decode(""));
			SdkUtils.requireNotNull(algorithm, StringUtil.decode(""));
			SdkUtils.requireNotNull(data, StringUtil.decode(""));
			StringUtil.decode("");
			StringUtil.decode("");

			String sigAlgorithm = Algorithm.valueOf(algorithm).algorithm;
			// A missing key yields null here, and the method then returns null instead of
			// throwing.
			PrivateKey privateKey = getPrivateKey(name);
			if (privateKey != null) {
				Signature signer = Signature.getInstance(Algorithm.valueOf(algorithm).algorithm);
				signer.initSign(privateKey);
				// Android's default charset is UTF-8, so the signature covers the UTF-8 bytes of
				// data.
				signer.update(data.getBytes());
				// NO_WRAP keeps the encoded signature on a single line with no line breaks.
				byte[] signatureBytes = signer.sign();
				// return Base64 encoded data
				return Base64.encodeToString(signatureBytes, Base64.NO_WRAP);
			}

		} catch (NoSuchAlgorithmException | IllegalArgumentException | SignatureException | InvalidKeyException e) {
			// ignore
		} finally {
			Log.i(TAG, StringUtil.decode(""));
		}
		return null;
	}

	/**
	 * Looks up the key under name first. The suffixed alias is tried only when name itself is
	 * absent; for example, "abc" falls back to "abcMethods". If name exists but yields no key,
	 * there is no fallback, and any caught keystore error returns null.
	 */
	public static @Nullable PrivateKey getPrivateKey(@NonNull String name) throws IllegalArgumentException {
		SdkUtils.requireNotNull(name, StringUtil.decode(""));
        final String legacyKeyName = name + "Methods";
		PrivateKey privateKey = null;
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			// Firstly, attempt to find the key under its name
			if (keyStore.containsAlias(name)) {
                // AndroidKeyStore entries have no password, so null is passed.
                privateKey = (PrivateKey) keyStore.getKey(name, null);
				if (privateKey != null) {
					return privateKey;
				}
			} else {
				// Otherwise attempt to find it under the name with the "Methods" suffix
                if (keyStore.containsAlias(legacyKeyName)) {
                    privateKey = (PrivateKey) keyStore.getKey(legacyKeyName, null);
                    if (privateKey != null) {
                        return privateKey;
                    }
                }
			}
		} catch (NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | KeyStoreException | IOException e) {
			// Do nothing
		}
		return null;
	}

	/**
	 * A null name or any keystore error gives false. This checks only the exact alias, not the
	 * "Methods" fallback that getPrivateKey also tries.
	 */
	public static boolean hasKey(String name) {
		if (name == null) {
			return false;
		}
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			return keyStore.containsAlias(name);
		} catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
			// Do nothing
		}
		return false;
	}
}
