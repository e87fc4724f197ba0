/*
 * Persists authenticators in SQLite and protects their secrets. OTP secrets, enrolled TOTP secrets
 * and OAuth tokens are stored as hex text of AES-CBC ciphertext under a 256-bit AES key, and that
 * key is kept in shared preferences, wrapped by an RSA pair in the Android keystore. The
 * constructor recovers or creates that key, and getInstance builds the one shared instance and
 * opens the static database handle that the static helpers and most queries use, so it must run
 * before them. Saves upsert the parent authenticators row by identifier inside a transaction, then
 * write its child rows in the mfa, otp, method and theme tables. Loads run a left join, rebuild
 * each row as JSON and hand it to the SDK authenticator constructors; rows whose secrets or tokens
 * fail to decrypt are counted per identifier and end up hidden with view order 666.
 */
package com.ibm.security.verifyapp.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifysdk.AuthenticationMethod;
import com.ibm.security.verifysdk.CloudAuthenticator;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.KeyStoreHelper;
import com.ibm.security.verifysdk.MethodType;
import com.ibm.security.verifysdk.OAuthToken;
import com.ibm.security.verifysdk.OnPremiseAuthenticator;
import com.ibm.security.verifysdk.OtpAuthenticator;
import com.ibm.security.verifysdk.RegistrationAttributes;
import com.ibm.security.verifysdk.SignatureAuthenticationMethod;
import com.ibm.security.verifysdk.TotpAuthenticationMethod;
import com.ibm.security.verifysdk.VerifySdkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppComponents;
import unnamed.PreferenceStore;
import unnamed.NoOpResultCallback;

/**
 * Data storage using SQLLite database, to store all the authenticator info and settings
 * Singleton, so only one instance is alive at a given time
 */
public final class DataStore extends SQLiteOpenHelper {

    /**
     * Supported types of authenticator.
     */
    public enum AuthenticatorType {
        /**
         * Each constant's toString() is the text written to and compared against the
         * authenticator_type column, so renaming a constant leaves existing rows matching none of
         * the branches that test for it.
         */
        otp,
        onprem,
        cloud,
        unknown
    }

    // Log tag including a version string.
    public final String logTag =  DataStore.class.getSimpleName() + "(v" +"2.6.7" + ")";

    /**
     * The AES key used by encrypt and decrypt. The constructor ends by replacing it with the key
     * unwrapped from preferences, so it is null whenever that stored value fails to unwrap. It
     * keeps a key generated in the same call only when the stored value can't be read back at all.
     */
    public SecretKey secretKey;

    /**
     * Set only by getInstance, which creates it on first call; nothing in this class resets it,
     * close included.
     */
    public static DataStore instance;
    /**
     * The open handle used by the finds, deleteAuthenticator, getMethods, getTheme,
     * getAllAuthenticators and the static helpers. The constructor sets it first when a new
     * storage key forces the tables to be cleared; otherwise getInstance sets it. Static methods
     * such as clearAllTables, markAuthenticatorInvalid and countAuthenticators read it directly,
     * so they depend on getInstance having run.
     */
    public static SQLiteDatabase database;
    /**
     * Monitor held by findAuthenticator, findAuthenticatorsByName, saveAuthenticator and
     * getAllAuthenticators around their database work. getInstance synchronizes on the class
     * instead, and deleteAuthenticator, markAuthenticatorInvalid and countAuthenticators use the
     * database without it.
     */
    public static final Object lock = new Object();

    /**
     * Serves two roles: the Android keystore alias of the RSA pair and the preference key holding
     * the wrapped AES secret. If the device identifier changes, neither is found under the new
     * alias, so the constructor creates a new pair and key and empties every table.
     */
    public final String keyAlias;
    private final static String DATABASE_NAME = "com.ibm.security.verifyapp.db";
    /**
     * onUpgrade acts only when the stored version is 6, so raising this number without extending
     * onUpgrade changes nothing in an existing file.
     */
    private final static int DATABASE_VERSION = 7;

    /**
     * Create (or open) the database.
     * @param context context passed to the open helper
     */
    public DataStore(Context context) {
        // Opening is lazy: the file is not opened or created until getWritableDatabase is called,
        // which happens here only when a new key is generated, and otherwise in getInstance.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Key alias derived from the device identifier
        AppComponents components = AppComponents.Holder.instance;
        // For a device identifier of abc the alias is abc.storage.
        keyAlias = RegistrationAttributes.getAttributeValue(components.getContext(),RegistrationAttributes.DEVICE_IDENTIFIER) + ".storage";
        try {
            SharedPreferences preferences = PreferenceStore.getPreferences();
            // Either the Base64 text of the RSA-wrapped AES key saved by an earlier run, or null
            // on first use.
            String secret = preferences.getString(keyAlias, null);

            // Open the Android keystore.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore is loaded with a null parameter, as it reads no stream or
            // password.
            keyStore.load(null);

            // Remembered before any change so the same locale can be restored once the key pair
            // exists.
            Locale currentLocale = Locale.getDefault();

            Context appContext = components.getContext();

            // Without the RSA pair any stored secret can't be unwrapped, so this branch rebuilds
            // the pair and forces a new AES key below.
            if (!keyStore.containsAlias(keyAlias)) {

                // Create new key pair with the locale temporarily set to ENGLISH.
                Locale.setDefault(Locale.ENGLISH);
                // The locale stays English until it is restored below; an exception during key
                // generation skips the restore and leaves the process locale as English.
                Configuration config = appContext.getResources().getConfiguration();
                config.setLocale(Locale.ENGLISH);
                Resources resources = appContext.getResources();
                resources.updateConfiguration(config, resources.getDisplayMetrics());
                // The pair is created inside the keystore under keyAlias and allows encryption and
                // decryption with PKCS#1 padding. rsaEncrypt and the unwrap below use
                // RSA/NONE/PKCS1Padding, which must stay in step with the paddings allowed here.
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                keyPairGenerator.initialize(
                        new KeyGenParameterSpec.Builder(
                                keyAlias,
                                KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                                .setDigests(KeyProperties.DIGEST_SHA256)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                .setRandomizedEncryptionRequired(false)
                                .build());
                keyPairGenerator.generateKeyPair();

                // Use the default locale
                Locale.setDefault(currentLocale);
                config = appContext.getResources().getConfiguration();
                config.setLocale(currentLocale);
                resources = appContext.getResources();
                resources.updateConfiguration(config, resources.getDisplayMetrics());

                if (secret != null) {
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(components.getContext().getString(R.string.existing_storage_key_found)));
                    CommonBase.setCustomCrashPendingFlag();
                    // A stored secret without its keystore key can't be decrypted anymore;
                    // a new key is generated below.
                }
                secret = null; // To generate a new key
            }


            // Reached on first use or after the block above. A fresh key replaces whatever was
            // stored, and the stored rows are discarded, since they were encrypted under the
            // previous key and would not decrypt under the new one.
            if (secret == null) {

                // Generate an AES secret to use going forward.
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                // 256 bits gives a 32-byte key, the length that the Base64 round trip below must
                // preserve.
                keyGenerator.init(256);

                secretKey = keyGenerator.generateKey();

                // Store the key.
                secret = Base64.encodeToString(secretKey.getEncoded(),Base64.DEFAULT);
                // rsaEncrypt decodes this Base64 back to the 32 raw bytes, wraps them with the
                // public key and returns new Base64, or null on failure; that result is what gets
                // stored under keyAlias.
                secret = rsaEncrypt(secret);
                PreferenceStore.putString(keyAlias,secret);

                // Delete the database.
                database = getWritableDatabase();
                clearAllTables();
            }

        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            CommonBase.setCustomCrashPendingFlag();
            Log.e(logTag, e.toString());
        } catch (NullPointerException e) {
            // The recorded exception carries a fixed message from resources, not the caught
            // exception or its stack.
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.npe_in_generateStorageKey_error)));
            CommonBase.setCustomCrashPendingFlag();
        }

        // Find secret in SharedPreferences
        SharedPreferences preferences = PreferenceStore.getPreferences();
        // The wrapped key is read back from preferences rather than reused from above, so a new
        // key and an existing key take the same unwrap path.
        String preferenceSecret = preferences.getString(keyAlias, null);
        // On a missing or empty value secretKey is left as it is: null unless a key was generated
        // above and its stored copy could not be read back.
        if (preferenceSecret == null || preferenceSecret.isEmpty()) {
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.storage_key_not_found)));
            CommonBase.setCustomCrashPendingFlag();
        } else {
            // Reset so that a failed unwrap leaves no key at all, rather than a key generated
            // earlier in this call.
            secretKey = null;
            // Stays at this initial value when no private key is found or the unwrap throws, which
            // leads to the zero-length branch below.
            String secret = "";

            // Decode RSA with keystore
            try {
                // getPrivateKey records the missing key and returns null when the alias has no
                // usable private key.
                PrivateKey privateKey = getPrivateKey(keyAlias);
                if (privateKey != null) {
                    // The same transformation rsaEncrypt used to wrap the key.
                    Cipher outputCipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
                    outputCipher.init(Cipher.DECRYPT_MODE, privateKey);
                    // The unwrap returns the raw key bytes, which are re-encoded to Base64 only to
                    // be decoded again below.
                    secret = Base64.encodeToString(outputCipher.doFinal(Base64.decode(preferenceSecret,Base64.DEFAULT)),Base64.DEFAULT);
                }
            } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                CommonBase.setCustomCrashPendingFlag();
                Log.e(logTag, e.toString());
            }

            // Convert stored secret to key
            byte[] decodedKey = Base64.decode(secret, Base64.DEFAULT);
            // For a key made by this class the unwrap yields 32 bytes, so the rebuilt AES key is
            // 256 bits.
            int secretLength = decodedKey.length;
            if (secretLength > 0) {
                // Create the AES key from the decrypted bytes.
                secretKey = new SecretKeySpec(decodedKey, 0, secretLength, "AES");
            } else {
                // An empty result means the unwrap produced nothing, and secretKey stays null.
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.storage_key_length_is_zero)));
                CommonBase.setCustomCrashPendingFlag();
            }
        }
    }

    /**
     * Runs only when the database file is first created. It builds the parent authenticators table
     * and the child tables, whose foreignkey_authenticators column refers to authenticators._id
     * with ON DELETE CASCADE, so removing a parent row removes its children once foreign keys are
     * on (see onOpen). Each statement uses IF NOT EXISTS, so running it against existing tables
     * leaves them and their rows untouched.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // identifier is the key for upserts and lookups; view_order is written as 999 for new rows
        // and 666 for hidden ones.
        db.execSQL("CREATE TABLE IF NOT EXISTS authenticators( _id INTEGER PRIMARY KEY AUTOINCREMENT, identifier TEXT NOT NULL, view_order INTEGER NOT NULL, account_name TEXT NOT NULL, authenticator_type TEXT NOT NULL, name TEXT NOT NULL);");
        // One row per MFA authenticator; oauth_token holds the hex text of the encrypted token
        // JSON.
        db.execSQL("CREATE TABLE IF NOT EXISTS mfa( _id INTEGER PRIMARY KEY AUTOINCREMENT, foreignkey_authenticators integer, client_identifier TEXT, oauth_token TEXT, registration_uri TEXT, transcations_uri TEXT, " +
                "ignore_ssl INTEGER, qrlogin_uri TEXT, details_uri TEXT, FOREIGN KEY (foreignkey_authenticators) REFERENCES authenticators(_id) ON DELETE CASCADE);");
        // One row per OTP authenticator; secret holds the hex text of IV plus AES ciphertext, as
        // written by saveOtpAuthenticator.
        db.execSQL("CREATE TABLE IF NOT EXISTS otp( _id INTEGER PRIMARY KEY AUTOINCREMENT, foreignkey_authenticators integer, secret TEXT, otp_type INTEGER, digits INTEGER, algorithm INTEGER, counter INTEGER , period INTEGER , FOREIGN KEY (foreignkey_authenticators) REFERENCES authenticators(_id) ON DELETE CASCADE);");
        // value holds the theme map as JSON text, one row per authenticator as kept by saveTheme.
        db.execSQL("CREATE TABLE IF NOT EXISTS themes( _id INTEGER PRIMARY KEY AUTOINCREMENT, foreignkey_authenticators integer, name TEXT, value TEXT, FOREIGN KEY (foreignkey_authenticators) REFERENCES authenticators(_id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_attributes( _id INTEGER PRIMARY KEY AUTOINCREMENT, foreignkey_authenticators integer, name TEXT, value TEXT, FOREIGN KEY (foreignkey_authenticators) REFERENCES authenticators(_id) ON DELETE CASCADE);");
        // The two method tables share one layout. support_algorithm and additional_data hold the
        // text forms that signatureMethodToJson parses back, and saveAuthMethods fills secret only
        // in the enrolled table.
        db.execSQL("CREATE TABLE IF NOT EXISTS authmethods_available( _id INTEGER PRIMARY KEY AUTOINCREMENT, foreignkey_authenticators integer, " +
                "identifier TEXT, enabled INTEGER, enrollment_uri TEXT, algorithm TEXT, support_algorithm TEXT, method_type TEXT, subtype TEXT, digits INTEGER, secret TEXT, period INTEGER, counter INTEGER, additional_data TEXT, FOREIGN KEY (foreignkey_authenticators) REFERENCES authenticators(_id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS authmethods_enrolled( _id INTEGER PRIMARY KEY AUTOINCREMENT, foreignkey_authenticators integer, " +
                "identifier TEXT, enabled INTEGER, enrollment_uri TEXT, algorithm TEXT, support_algorithm TEXT, method_type TEXT, subtype TEXT, digits INTEGER, secret TEXT, period INTEGER, counter INTEGER, additional_data TEXT, FOREIGN KEY (foreignkey_authenticators) REFERENCES authenticators(_id) ON DELETE CASCADE);");
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    /**
     * Only an upgrade from version 6 does any work, and it changes no schema. Each non-OTP row
     * gets the preference identifier.face_support set to false, so for identifier x1 the key is
     * x1.face_support. Upgrades from any other version leave data and preferences alone.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(DataStore.class.getSimpleName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
        if (oldVersion == 6) {
            // Walks all authenticator rows in _id order; the null projection returns every column,
            // and each is then read by name.
            Cursor cursor = db.query("authenticators", null,null, null, null, null, "_id");
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String identifier = cursor.getString(cursor.getColumnIndexOrThrow("identifier"));
                        // Compared with the text of the otp constant, the same text
                        // upsertAuthenticator writes.
                        if (!cursor.getString(cursor.getColumnIndexOrThrow("authenticator_type")).equals(AuthenticatorType.otp.toString())) {
                            String preferenceName = identifier + ".face_support";
                            PreferenceStore.putBoolean(preferenceName, false);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Inserts or updates the parent row keyed by identifier and returns its _id, which callers use
     * as the foreign key for child rows. It tries an update first: no match inserts a new row, one
     * match looks the _id up again because update reports only a count, and two or more matches
     * return 0. Callers save child rows and commit only when the result is above 0, so a duplicate
     * identifier, or an insert returning -1, leaves the whole save uncommitted.
     */
    public static long upsertAuthenticator(IAuthenticator authenticator, SQLiteDatabase db) {
        long authenticator_id = 0;
        Cursor c = null;
        try {
            ContentValues values = new ContentValues();
            values.put("identifier", authenticator.getIdentifier());
            values.put("account_name", authenticator.getAccountName());
            // The stored type later decides which cursor converter rebuilds the row; anything that
            // is not one of these three is stored as unknown.
            if (authenticator instanceof OtpAuthenticator) {
                values.put("authenticator_type", AuthenticatorType.otp.toString());
            } else if (authenticator instanceof OnPremiseAuthenticator) {
                values.put("authenticator_type", AuthenticatorType.onprem.toString());
            } else if (authenticator instanceof CloudAuthenticator) {
                values.put("authenticator_type", AuthenticatorType.cloud.toString());
            } else {
                values.put("authenticator_type", AuthenticatorType.unknown.toString());
            }
            // An empty name falls back to the text after the last @ of the account name, so
            // user@host becomes host. An account name with no @ is used whole.
            if (authenticator.getName().isEmpty()) {
                int index = authenticator.getAccountName().lastIndexOf('@');
                if (index == -1) {
                    values.put("name", authenticator.getAccountName());
                } else {
                    values.put("name", authenticator.getAccountName().substring(index + 1));
                }
            } else {
                values.put("name", authenticator.getName());
            }
            // An update leaves view_order untouched, so a row already hidden with 666 stays hidden
            // after it is saved again.
            int update = db.update("authenticators", values, "identifier = ?", new String[]{authenticator.getIdentifier()});
            if (update == 0) {
                // Set only on insert; every new row starts at 999.
                values.put("view_order", 999);
                authenticator_id = db.insert("authenticators", null, values);
            } else if (update == 1) {
                // The update result gives a count only, so the _id is fetched with a second query
                // on the same identifier.
                c = db.query("authenticators", new String[]{"_id"}, "identifier = ?", new String[]{authenticator.getIdentifier()}, null, null, null);
                if (c.moveToFirst()) {
                    authenticator_id = c.getLong(0);
                }
                c.close();
            } else {
                // Only MFA authenticators are reported; an OTP duplicate just returns 0.
                if (authenticator instanceof IMfaAuthenticator) {
                    // Multiple rows updated; record tenant details
                    FirebaseCrashlytics.getInstance().setCustomKey("tenant", ((IMfaAuthenticator) authenticator).getRegistrationUri());
                    FirebaseCrashlytics.getInstance().setCustomKey("counter", update);
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.too_many_lines_updated)));
                    CommonBase.setCustomCrashPendingFlag();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return authenticator_id;
    }

    /**
     * Keeps one theme row per authenticator: it updates the row with that foreign key, or inserts
     * one when none exists. The map is stored as JSON text, which getTheme parses back. The name
     * column is set to theme followed by the id, for example theme 12 for _id 12.
     */
    public static void saveTheme(long authenticator_id, Map theme, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("name", "theme " + authenticator_id);
        values.put("value", new JSONObject(theme).toString());
        values.put("foreignkey_authenticators", authenticator_id);

        int update = db.update("themes", values, "foreignkey_authenticators = ?", new String[]{String.valueOf(authenticator_id)});
        if (update == 0) {
            db.insert("themes", null, values);
        }
    }

    /**
     * Synchronized so the constructor, with its key setup, runs once; unless the constructor made a
     * new key, database is assigned only after instance, so another thread reading the static field
     * without the lock can see instance set while database is still null.
     */
    public static synchronized DataStore getInstance() {
        // Construction may already have opened the database when it made a new key; the helper
        // keeps one open handle, so this call then returns that same handle.
        if (instance == null) {
            instance = new DataStore(AppComponents.Holder.instance.getContext());
            database = instance.getWritableDatabase();
        }
        return instance;
    }

    /**
     * Decides whether saveMfaAuthenticator should overwrite the stored token with the incoming
     * one. authenticator is the copy read from the database and retrievedAuthenticator is the one
     * being saved; the latter must not be null. The result is true when nothing is stored, when
     * either token is null, or when the stored token lacks an access or refresh token. It is false
     * when both strings match, or when the stored token was created later, which is also reported.
     * Every other case, equal creation times included, returns true.
     */
    public static boolean shouldUpdateToken(IMfaAuthenticator authenticator, IMfaAuthenticator retrievedAuthenticator) {
        // No stored authenticator
        if (authenticator == null) {
            return true;
        }

        OAuthToken existingToken = authenticator.getOauthToken();
        OAuthToken tokenToBeAdded = retrievedAuthenticator.getOauthToken();

        // Update if either token is missing
        if (existingToken ==  null || tokenToBeAdded == null) {
            return true;
        } else if (existingToken.getAccessToken().isEmpty() || existingToken.getRefreshToken().isEmpty()) {
            // A stored token with an empty access or refresh token is always replaced.
            return true;
        } else  {
            if (existingToken.getAccessToken().equals(tokenToBeAdded.getAccessToken()) && (existingToken.getRefreshToken().equals(tokenToBeAdded.getRefreshToken()))) {
                return false;
            } else if (existingToken.getCreatedOn().after(tokenToBeAdded.getCreatedOn())) {
                // The fixed pattern and Locale.US keep the crash keys below in the same format
                // whatever the device locale is.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
                // Worked case: the stored token was created at 10:00:05.000 and the incoming one
                // at 10:00:00.000, so the stored token is newer. The difference is -5000 ms,
                // timeDiff is recorded as -5.0 seconds, and the stored token is kept.
                long differenceInMilliSeconds = tokenToBeAdded.getCreatedOn().getTime() - existingToken.getCreatedOn().getTime();
                double differenceInSeconds = differenceInMilliSeconds/1000.0;
                // Record tenant details
                FirebaseCrashlytics.getInstance().setCustomKey("tokenNew", dateFormat.format(tokenToBeAdded.getCreatedOn()));
                FirebaseCrashlytics.getInstance().setCustomKey("tokenOld", dateFormat.format(existingToken.getCreatedOn()));
                FirebaseCrashlytics.getInstance().setCustomKey("timeStamp", dateFormat.format(new Date()));
                FirebaseCrashlytics.getInstance().setCustomKey("timeDiff", differenceInSeconds);
                FirebaseCrashlytics.getInstance().setCustomKey("tenant", retrievedAuthenticator.getRegistrationUri());
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.stored_token_newer)));
                CommonBase.setCustomCrashPendingFlag();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first; masking with 0xFF stops
     * negative bytes from sign-extending. The bytes 0x3A and (byte) 0xFF give 3AFF, and an empty
     * array gives an empty string. fromHex reverses this.
     */
    public static String toHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Rebuilds a signature method's JSON from its row. additional_data is expected in the braced
     * form {a=1, b=2}: the outer braces are stripped, entries are split on commas followed by
     * spaces, and each entry is split on =, giving a mapped to 1 and b to 2, all as strings.
     * Entries without = are dropped, and a value containing = keeps only the text up to the next
     * =. The resulting object is wrapped in a one-element array.
     */
    public static JSONObject signatureMethodToJson(Cursor cursor) throws JSONException {
        JSONObject additionalDataObjectResult = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        String additionalData = cursor.getString(cursor.getColumnIndexOrThrow("additional_data"));
        HashMap<String, String> additionalDataMap = new HashMap<>();

        if (additionalData != null) {
            additionalData = additionalData.replaceAll("^\\{|\\}$", "");
            String[] parts = additionalData.split(", *");
            for (String part : parts) {
                String[] keyValue = part.split("=");
                if (keyValue.length > 1) {
                    additionalDataMap.put(keyValue[0], keyValue[1]);
                }
            }
        }

        for (Map.Entry<String, String> entry : additionalDataMap.entrySet()) {
            additionalDataObjectResult.put(entry.getKey(), entry.getValue());
        }

        JSONObject attributes = new JSONObject();
        attributes.put("additionalData", new JSONArray().put(additionalDataObjectResult));
        attributes.put("algorithm", cursor.getString(cursor.getColumnIndexOrThrow("algorithm")));

        String supportedAlgorithms = cursor.getString(cursor.getColumnIndexOrThrow("support_algorithm"));
        // support_algorithm is expected as [x, y]; the brackets are removed and the rest is split
        // on commas and the spaces after them, giving the array x, y.
        supportedAlgorithms = supportedAlgorithms.replaceAll("[\\[\\]]", "");
        String[] algoList = supportedAlgorithms.split(", *");
        attributes.put("supportedAlgorithms", new JSONArray(Arrays.asList(algoList)));
        jsonObject.put("attributes", attributes);
        jsonObject.put("id", cursor.getString(cursor.getColumnIndexOrThrow("identifier")));
        // enabled is emitted as the string true or false, not as a JSON boolean.
        jsonObject.put("enabled", cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1 ? "true" : "false");
        jsonObject.put("subType", cursor.getString(cursor.getColumnIndexOrThrow("subtype")));
        jsonObject.put("type", cursor.getString(cursor.getColumnIndexOrThrow("method_type")));
        jsonObject.put("enrollmentUri", cursor.getString(cursor.getColumnIndexOrThrow("enrollment_uri")));

        return jsonObject;
    }

    /**
     * Builds a TOTP method's JSON from its row, decrypting the hex secret column when present. A
     * secret that fails to decrypt is left out, counted against the row's identifier with
     * incrementAttempts and reported, so repeated failures eventually hide the authenticator. A
     * null column, as in rows of the available table, adds no secret and counts nothing.
     */
    public final JSONObject totpMethodToJson(Cursor cursor) throws JSONException, UnsupportedEncodingException {
        JSONObject attributes = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        attributes.put("digits", cursor.getInt(cursor.getColumnIndexOrThrow("digits")));
        attributes.put("period", cursor.getInt(cursor.getColumnIndexOrThrow("period")));
        attributes.put("algorithm", cursor.getString(cursor.getColumnIndexOrThrow("algorithm")));

        if (cursor.getString(cursor.getColumnIndexOrThrow("secret")) != null) {
            // The column holds hex of IV plus ciphertext; fromHex restores the bytes and decrypt
            // returns the UTF-8 secret, or null.
            byte[] secret = decrypt(fromHex(cursor.getString(cursor.getColumnIndexOrThrow("secret"))));
            if (secret != null) {
                attributes.put("secret", new String(secret, "UTF-8"));
            } else {
                FirebaseCrashlytics.getInstance().setCustomKey("counter", incrementAttempts(cursor.getString(cursor.getColumnIndexOrThrow("identifier"))));
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.otp_secret_could_not_be_decrypted_error)));
                CommonBase.setCustomCrashPendingFlag();
            }
        }

        jsonObject.put("attributes", attributes);
        jsonObject.put("id", cursor.getString(cursor.getColumnIndexOrThrow("identifier")));
        jsonObject.put("enabled", cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1 ? "true" : "false");
        jsonObject.put("subType", cursor.getString(cursor.getColumnIndexOrThrow("subtype")));
        jsonObject.put("type", cursor.getString(cursor.getColumnIndexOrThrow("method_type")));
        jsonObject.put("enrollmentUri", cursor.getString(cursor.getColumnIndexOrThrow("enrollment_uri")));

        return jsonObject;
    }

    /**
     * Saves an OTP authenticator in one transaction: first the parent row through
     * upsertAuthenticator, then its single otp row keyed by the foreign key. The transaction
     * commits only when the parent _id is above 0, and an encoding failure rolls it back. The
     * result is the update count when an otp row existed, otherwise the row id from insert: 1
     * after updating an existing row, 7 after inserting row 7, -1 from a failed insert, and 0 when
     * nothing was written.
     */
    public final long saveOtpAuthenticator(OtpAuthenticator authenticator, SQLiteDatabase db) {
        int update = 0;
        long rowId = 0;
        db.beginTransaction();
        try {
            long authenticator_id = upsertAuthenticator(authenticator, db);
            if (authenticator_id > 0) {
                ContentValues values = new ContentValues();
                byte[] enc = encrypt(authenticator.getSecret().getBytes("UTF-8"));
                // When encryption fails the secret column is simply left out. An update then keeps
                // the old secret and an insert leaves it null, which cursorToOtpAuthenticator
                // later turns into no authenticator.
                if (enc == null) {
                    FirebaseCrashlytics.getInstance().setCustomKey("tenant",authenticator.getAccountName());
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.encrypted_otp_secret_is_null_error)));
                    CommonBase.setCustomCrashPendingFlag();
                } else {
                    values.put("secret", toHex(enc));
                }
                values.put("digits", authenticator.getDigits());
                values.put("period", authenticator.getPeriod());
                values.put("algorithm", authenticator.getAlgorithm());
                values.put("counter", authenticator.getCounter());
                values.put("otp_type", authenticator.getOtpType().toString());

                values.put("foreignkey_authenticators", authenticator_id);

                update = db.update("otp", values, "foreignkey_authenticators = ?", new String[]{String.valueOf(authenticator_id)});
                if (update == 0) {
                    rowId = db.insert("otp", null, values);
                }
                // Reached only with a parent id above 0, so nothing is committed when
                // upsertAuthenticator returned 0 or less.
                db.setTransactionSuccessful();
            }
        } catch (UnsupportedEncodingException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            CommonBase.setCustomCrashPendingFlag();
            Log.e(logTag, e.toString());
        } finally {
            db.endTransaction();
        }
        // Number of updated rows, else the inserted row id
        return update != 0 ? update : rowId;
    }

    /**
     * Reverses toHex, reading two characters per byte and accepting either letter case through
     * Character.digit; 3aff gives 0x3A and (byte) 0xFF. An odd-length string drops its last
     * character because the length is halved with integer division. Any non-hex character throws
     * IllegalArgumentException.
     */
    public static byte[] fromHex(String hex) {
        char[] chars = hex.toCharArray();
        byte[] data = new byte[chars.length / 2];
        for (int i = 0, index = 0; i < data.length; i++, index += 2) {
            int high = Character.digit(chars[index], 16);
            int low = Character.digit(chars[index + 1], 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException();
            }
            data[i] = (byte) (high << 4 | low);
        }
        return data;
    }

    /**
     * The authenticator is looked up before the delete because its available methods are needed
     * afterwards to remove the matching keystore keys. One delete of the parent row removes its
     * child rows through the cascade enabled in onOpen. Key removal sits in finally, so it runs
     * even if the delete throws. A row hidden with 666 is not returned by findAuthenticator, so
     * for such a row only the database rows are removed.
     */
    public final void deleteAuthenticator(String identifier) {
        IAuthenticator authenticator = findAuthenticator(identifier);

        database.beginTransaction();
        try {
            database.delete("authenticators", "identifier = ?", new String[]{identifier});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            if (authenticator instanceof IMfaAuthenticator) {
                for (AuthenticationMethod method : ((IMfaAuthenticator) authenticator).getAvailableMethods()) {
                    // One key is deleted per available method, under the name the authenticator
                    // gives for that method's sub type.
                    KeyStoreHelper.deleteKey(authenticator.getKeyName(method.getSubType()), new NoOpResultCallback(29));
                }
            }
        }
    }

    /**
     * Hide an authenticator from all queries by setting its view order to 666.
     */
    public static void markAuthenticatorInvalid(String id) {
        // A null id is ignored.
        if (id == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("view_order", 666);

        // LIKE makes % and _ in the id match any text, and SQLite's LIKE ignores ASCII case, so
        // more than one row can be hidden. The row stays in the table; countAuthenticators, the
        // finds and getAllAuthenticators filter it out by view_order.
        database.update("authenticators", values, "identifier LIKE ?", new String[]{id});
    }

    /**
     * Goes through getInstance, so calling it before any instance exists first builds one and
     * opens the database, then closes it. Only the shared handle is closed, and instance stays
     * assigned.
     */
    @Override
    public final synchronized void close() {
        if (getInstance() != null) {
            database.close();
        }
    }

    /**
     * Encrypts with AES-CBC and PKCS5 padding under secretKey and returns the 16-byte IV followed
     * by the ciphertext, or null on any caught failure. Padding always adds 1 to 16 bytes, so a
     * 20-byte message gives 32 bytes of ciphertext and 48 bytes in all, which is 96 characters
     * once toHex encodes it.
     */
    public final byte[] encrypt(byte[] message) {
        byte[] encrypted = null;
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            // Generate an IV for this encryption.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A fresh random IV for each call makes two encryptions of the same text differ, so
            // stored values can't be compared to detect equal secrets.
            SecureRandom random = new SecureRandom();
            byte ivBytes[] = new byte[16];
            random.nextBytes(ivBytes);
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            encrypted = cipher.doFinal(message);
            // The IV comes first and the ciphertext second; decrypt depends on this exact layout.
            outputStream.write(ivBytes);
            outputStream.write(encrypted);
            outputStream.flush();
            encrypted = outputStream.toByteArray();
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException | IOException e) {
            encrypted = null;
            FirebaseCrashlytics.getInstance().recordException(e);
            CommonBase.setCustomCrashPendingFlag();
            Log.e(logTag, e.toString());
        }
        return encrypted;
    }

    /**
     * Splits the input into the 16-byte IV written by encrypt and the ciphertext after it, then
     * decrypts under secretKey. The input must hold at least 16 bytes; for 48 input bytes the IV
     * is bytes 0 to 15 and the ciphertext is the other 32. A wrong key or damaged data usually
     * fails the padding check, which is recorded and returns null.
     */
    public final byte[] decrypt(byte[] messageCombined) {
        byte[] decrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte ivBytes[] = new byte[16];
            System.arraycopy(messageCombined, 0, ivBytes, 0, 16);
            byte[] code = new byte[messageCombined.length - 16];
            System.arraycopy(messageCombined, 16, code, 0, code.length);
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            decrypted = cipher.doFinal(code);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            CommonBase.setCustomCrashPendingFlag();
            Log.e(logTag, e.toString());
        }
        return decrypted;
    }

    /**
     * Get the private key for a particular alias.
     *
     * @param keyName the key alias to return.
     * @return the private key.
     */
    public static PrivateKey getPrivateKey(String keyName) {
        // Unlike getPublicKey, a null alias throws here instead of being recorded.
        if (keyName == null) {
            throw new IllegalArgumentException("keyName == null");
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (keyStore.containsAlias(keyName)) {
                // Android keystore entries take no password, hence the null.
                PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyName, null);
                if (privateKey != null) {
                    return privateKey;
                }
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | UnrecoverableEntryException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        //Adding keyName to Crashlytics
        FirebaseCrashlytics.getInstance().setCustomKey("keyName", keyName);
        FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.private_key_not_found)));
        CommonBase.setCustomCrashPendingFlag();
        return null;
    }

    /**
     * Get the public key for a particular alias.
     *
     * @param keyName the key alias to attempt to find.
     * @return the public key, if any.
     */
    public static PublicKey getPublicKey(String keyName) {
        // Returns the public key from the alias's certificate. When the alias is missing or the
        // keystore throws, it records the problem and returns null.
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (keyStore.containsAlias(keyName)) {
                Certificate certificate = keyStore.getCertificate(keyName);
                PublicKey publicKey = certificate.getPublicKey();
                if (publicKey != null) {
                    return publicKey;
                }
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        //Adding keyName to Crashlytics and the corresponding exception
        FirebaseCrashlytics.getInstance().setCustomKey("keyName", keyName);
        FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.public_key_not_found)));
        CommonBase.setCustomCrashPendingFlag();
        return null;
    }

    /**
     * RSA-encrypt a Base64 secret with the public key of the keystore entry referenced by keyAlias.
     *
     * @return the Base64 encrypted secret, or null on failure.
     */
    public final String rsaEncrypt(String secret) {
        // The input is Base64, which is decoded before the RSA step, and the output is Base64 of
        // the RSA ciphertext. The constructor stores that text and later reverses it with the
        // private key. A missing public key or a cipher failure returns null.
        try {
            PublicKey publicKey = getPublicKey(keyAlias);
            if (publicKey != null) {
                Cipher inputCipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
                inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);
                return Base64.encodeToString(inputCipher.doFinal(Base64.decode(secret, Base64.DEFAULT)), Base64.DEFAULT);
            }
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            CommonBase.setCustomCrashPendingFlag();
            Log.e(logTag, e.toString());
        }
        return null;
    }

    /**
     * Delete the content of every table in the database.
     */
    public static void clearAllTables() {
        // Empties every table listed in sqlite_master, including SQLite's own sqlite_sequence,
        // whose rows hold the AUTOINCREMENT counters, so new rows number from 1 again. Table
        // definitions are kept.
        SQLiteDatabase db = database;
        // Does nothing while database has not been opened yet.
        if (db == null) {
            return;
        }
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        ArrayList<String> tables = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                tables.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        // The names are copied into a list and the cursor is closed before any delete, so no table
        // is changed while it is being listed.
        cursor.close();
        for (String table : tables) {
            database.delete(table, null, null);
        }
    }

    /**
     * Counts per identifier, in the preference identifier.attempts, how often a stored secret or
     * token failed to load, and returns the new count. The check uses the value from before the
     * increment, so the row is first hidden on the 52nd call, which reads 51, the first value
     * above 50. Nothing in this class resets the count, so every later call hides the row again.
     */
    public static int incrementAttempts(String identifier) {
        String key = identifier + ".attempts";
        int attempts = PreferenceStore.getInt(key, 0);
        if (attempts > 50) {
            markAuthenticatorInvalid(identifier);
        }
        attempts++;
        PreferenceStore.putInt(attempts, key);
        return attempts;
    }

    /**
     * Return the authenticator count
     * @return the number of visible authenticators
     */
    public static long countAuthenticators() {
        // Counts rows not hidden with 666. That includes OTP rows with no secret, which
        // getAllAuthenticators leaves out, so this count can exceed the size of that list.
        long count;
        try (Cursor c = database.rawQuery("SELECT authenticators._id FROM authenticators WHERE view_order <> 666", null)) {
            count = c.getCount();
        }
        return count;
    }

    /**
     * Returns the first visible row whose identifier matches with LIKE. queryAuthenticators keeps
     * only on-premise and cloud rows, so an OTP identifier returns null here, as does no match.
     */
    public final IAuthenticator findAuthenticator(String identifier) {
        synchronized (lock) {
            ArrayList<IAuthenticator> authenticators = queryAuthenticators("SELECT authenticators._id,identifier,view_order,account_name,name,authenticator_type,client_identifier,oauth_token,registration_uri,transcations_uri,ignore_ssl,qrlogin_uri, details_uri, secret,otp_type,digits,identifier,algorithm,counter,period FROM authenticators LEFT JOIN mfa ON authenticators._id=mfa.foreignkey_authenticators LEFT JOIN otp ON authenticators._id=otp.foreignkey_authenticators WHERE view_order <> 666 AND identifier LIKE ?", new String[]{identifier}, database);
            return authenticators.size() == 0 ? null : authenticators.get(0);
        }
    }

    /**
     * Matches the name column with LIKE, so a caller can pass % wildcards. Only on-premise and
     * cloud authenticators are returned, and a null name yields an empty list without running a
     * query.
     */
    public final ArrayList<IAuthenticator> findAuthenticatorsByName(String name) {
        if (name == null) {
            return new ArrayList<>();
        }
        synchronized (lock) {
            return queryAuthenticators("SELECT authenticators._id, identifier, view_order, account_name, name, authenticator_type, client_identifier, oauth_token, registration_uri, transcations_uri, ignore_ssl, qrlogin_uri, details_uri, secret, otp_type, digits, identifier, algorithm, counter, period FROM authenticators LEFT JOIN mfa ON authenticators._id=mfa.foreignkey_authenticators LEFT JOIN otp ON authenticators._id=otp.foreignkey_authenticators WHERE view_order <> 666 AND name LIKE ?", new String[]{name}, database);
        }
    }

    /**
     * Runs the given query and converts each on-premise or cloud row with
     * cursorToMfaAuthenticator, skipping other types and rows that convert to null. A row that
     * throws JSONException or UnsupportedEncodingException is logged and skipped. An
     * SQLiteException ends the loop and returns the rows converted so far.
     */
    public final ArrayList<IAuthenticator> queryAuthenticators(String sql, String[] args, SQLiteDatabase db) {
        ArrayList<IAuthenticator> authenticators = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(cursor.getColumnIndexOrThrow("authenticator_type")).equals(AuthenticatorType.onprem.toString()) || cursor.getString(cursor.getColumnIndexOrThrow("authenticator_type")).equals(AuthenticatorType.cloud.toString())) {
                        IMfaAuthenticator authenticator;
                        try {
                            authenticator = cursorToMfaAuthenticator(cursor);
                            if (authenticator != null) {
                                authenticators.add(authenticator);
                            }
                        } catch (JSONException | UnsupportedEncodingException e) {
                            Log.e(logTag, e.toString());
                        }
                    } else {
                        // continue in a do-while jumps to the loop condition, so moveToNext still
                        // advances past this row.
                        continue;
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e1) {
            FirebaseCrashlytics.getInstance().recordException(e1);
            CommonBase.setCustomCrashPendingFlag();
        }
        return authenticators;
    }

    /**
     * Rebuilds an MFA authenticator from a joined row by filling a JSONObject with the keys the
     * SDK constructors read, then choosing OnPremiseAuthenticator or CloudAuthenticator from the
     * type column; any other type gives null. Token problems don't stop the build: the token is
     * set to an empty string and the failure is counted through incrementAttempts. Theme and
     * methods come from separate queries on the static database.
     */
    public final IMfaAuthenticator cursorToMfaAuthenticator(Cursor cursor) throws JSONException, UnsupportedEncodingException {
        try {
            JSONObject data = new JSONObject();
            data.put("accountName", cursor.getString(cursor.getColumnIndexOrThrow("account_name")));
            data.put("clientId", cursor.getString(cursor.getColumnIndexOrThrow("client_identifier")));
            data.put("identifier", cursor.getString(cursor.getColumnIndexOrThrow("identifier")));
            data.put("name", cursor.getString(cursor.getColumnIndexOrThrow("name")));

            data.put("registrationUri", cursor.getString(cursor.getColumnIndexOrThrow("registration_uri")));
            data.put("transactionUri", cursor.getString(cursor.getColumnIndexOrThrow("transcations_uri")));
            data.put("qrLoginUri", cursor.getString(cursor.getColumnIndexOrThrow("qrlogin_uri")));
            data.put("detailsUri", cursor.getString(cursor.getColumnIndexOrThrow("details_uri")));

            byte[] token = null;
            // An empty-string token first sets "token" to "" here; then, because token is still
            // null, the check below runs and counts a second failed attempt for the same
            // row.
            if (cursor.getString(cursor.getColumnIndexOrThrow("oauth_token")) != null) {
                if (cursor.getString(cursor.getColumnIndexOrThrow("oauth_token")).length() > 0) {
                    // A null result from decrypt falls through to the not-decrypted branch below.
                    token = decrypt(fromHex(cursor.getString(cursor.getColumnIndexOrThrow("oauth_token"))));
                } else {
                    FirebaseCrashlytics.getInstance().setCustomKey("counter", incrementAttempts(data.getString("identifier")));
                    FirebaseCrashlytics.getInstance().setCustomKey("tenant", data.get("registrationUri").toString());
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.token_empty_in_database)));
                    data.put("token", "");
                }
            } else {
                //Column Token not found in database.
                FirebaseCrashlytics.getInstance().setCustomKey("counter", incrementAttempts(data.getString("identifier")));
                FirebaseCrashlytics.getInstance().setCustomKey("tenant", data.get("registrationUri").toString());
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.token_column_not_found_in_db)));
                data.put("token", "");
            }

            if (token != null) {
                // The decrypted bytes must be the text of a JSON object; anything else throws
                // JSONException, which the catch below turns into hiding the row.
                data.put("token", new JSONObject(new String(token, "UTF-8")));
            } else {
                //Token could not be decrypted from database.
                FirebaseCrashlytics.getInstance().setCustomKey("counter", incrementAttempts(data.getString("identifier")));
                FirebaseCrashlytics.getInstance().setCustomKey("tenant", data.get("registrationUri").toString());
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.token_could_not_be_decrypted_error)));
                data.put("token", "");
            }
            // The _id from the joined row is the key for the theme and both method lists.
            data.put("theme", getTheme(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))));
            data.put("availableMethods", getMethods(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), "authmethods_available"));
            data.put("enrolledMethods", getMethods(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), "authmethods_enrolled"));
            CommonBase.setCustomCrashPendingFlag();
            if (cursor.getString(cursor.getColumnIndexOrThrow("authenticator_type")).equals(AuthenticatorType.onprem.toString())) {
                data.put("ignoreSSL", cursor.getInt(cursor.getColumnIndexOrThrow("ignore_ssl")) > 0);
                // Android's org.json writes / as \/ in toString, and this replace turns each such
                // pair back into / before the SDK parses the text.
                return new OnPremiseAuthenticator(data.toString().replace("\\/", "/"));
            } else if (cursor.getString(cursor.getColumnIndexOrThrow("authenticator_type")).equals(AuthenticatorType.cloud.toString())) {
                return new CloudAuthenticator(data.toString().replace("\\/", "/"));
            } else {
                // Reached for the unknown type, which getAllAuthenticators passes here and then
                // reports as a null authenticator.
                return null;
            }
        } catch (VerifySdkException e) {
            // An SDK constructor rejecting the data is recorded, and the method returns null.
            FirebaseCrashlytics.getInstance().recordException(e);
            CommonBase.setCustomCrashPendingFlag();
            Log.e(logTag, e.toString());
        } catch (JSONException e){
            // The row is hidden before rethrowing, so the next load skips it. queryAuthenticators
            // catches the rethrow for each row, but getAllAuthenticators catches it outside its
            // loop, so in that call the rows after this one are not returned.
            markAuthenticatorInvalid(cursor.getString(cursor.getColumnIndexOrThrow("identifier")));
            throw e;
        }
        return null;
    }

    /**
     * Upserts one row per method into the given table, matching an existing row by authenticator
     * and by method type and sub type with LIKE, so each type and sub type pair keeps one row per
     * authenticator. Rows for methods no longer in the list are left as they are. Unknown method
     * classes are only logged.
     */
    public final void saveAuthMethods(String table, long authenticator_id, List<AuthenticationMethod> methods, SQLiteDatabase db) throws UnsupportedEncodingException {
        for (AuthenticationMethod method : methods) {
            if (method instanceof TotpAuthenticationMethod) {
                ContentValues values = new ContentValues();
                values.put("identifier", ((TotpAuthenticationMethod) method).id);
                values.put("enabled", ((TotpAuthenticationMethod) method).isEnabled() ? 1 : 0);
                values.put("enrollment_uri", ((TotpAuthenticationMethod) method).getEnrollmentUri());
                values.put("algorithm", ((TotpAuthenticationMethod) method).getAlgorithm());
                values.put("support_algorithm", ((TotpAuthenticationMethod) method).getSupportedAlgorithms().toString());
                values.put("method_type", ((TotpAuthenticationMethod) method).getMethodType().toString());
                values.put("subtype", ((TotpAuthenticationMethod) method).getSubType().toString());
                values.put("digits", ((TotpAuthenticationMethod) method).digits);

                // Only enrolled TOTP methods store their secret, encrypted and hex-encoded;
                // available methods leave the column out.
                if (table.equalsIgnoreCase("authmethods_enrolled")) {
                    byte[] enc = encrypt(((TotpAuthenticationMethod) method).secret.getBytes("UTF-8"));
                    if (enc == null) {
                        FirebaseCrashlytics.getInstance().setCustomKey("tenant", ((TotpAuthenticationMethod) method).getEnrollmentUri());
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.encrypted_otp_secret_is_null_error)));
                        CommonBase.setCustomCrashPendingFlag();
                    } else {
                        values.put("secret", toHex(enc));
                    }
                }
                values.put("period", ((TotpAuthenticationMethod) method).period);
                // TOTP rows get counter 0 on every save.
                values.put("counter", 0);
                // Stored as the object's toString text. signatureMethodToJson parses this form
                // back for signature rows, while totpMethodToJson does not read it.
                values.put("additional_data", ((TotpAuthenticationMethod) method).getAdditionalData().toString());

                values.put("foreignkey_authenticators", authenticator_id);
                int update = db.update(table, values, "foreignkey_authenticators = ?" +
                                " AND method_type LIKE ? AND subtype LIKE ? ",
                        new String[]{String.valueOf(authenticator_id), ((TotpAuthenticationMethod) method).getMethodType().toString(),
                                ((TotpAuthenticationMethod) method).getSubType().toString()});
                if (update == 0) {
                    db.insert(table, null, values);
                }
            } else if (method instanceof SignatureAuthenticationMethod) {
                ContentValues values = new ContentValues();
                values.put("identifier", ((SignatureAuthenticationMethod) method).id);
                values.put("enabled", ((SignatureAuthenticationMethod) method).isEnabled() ? 1 : 0);
                values.put("enrollment_uri", ((SignatureAuthenticationMethod) method).getEnrollmentUri());
                values.put("algorithm", ((SignatureAuthenticationMethod) method).getAlgorithm());
                values.put("support_algorithm", ((SignatureAuthenticationMethod) method).getSupportedAlgorithms().toString());
                values.put("method_type", ((SignatureAuthenticationMethod) method).getMethodType().toString());
                values.put("subtype", ((SignatureAuthenticationMethod) method).getSubType().toString());
                // Signature rows store no digits, period, counter or secret.
                values.put("additional_data", ((SignatureAuthenticationMethod) method).getAdditionalData().toString());

                values.put("foreignkey_authenticators", authenticator_id);

                int update = db.update(table, values, "foreignkey_authenticators = ?" +
                                " AND method_type LIKE ? AND subtype LIKE ? ",
                        new String[]{String.valueOf(authenticator_id), ((SignatureAuthenticationMethod) method).getMethodType().toString(),
                                ((SignatureAuthenticationMethod) method).getSubType().toString()});
                if (update == 0) {
                    db.insert(table, null, values);
                }
            } else {
                Log.i(logTag, "Unknown AuthenticationMethod");
            }
        }
    }

    /**
     * Dispatches by type under lock. An authenticator that is neither OTP nor MFA is ignored, and
     * the save result is dropped.
     */
    public final void saveAuthenticator(IAuthenticator authenticator) {
        synchronized (lock) {
            if (authenticator instanceof OtpAuthenticator) {
                saveOtpAuthenticator((OtpAuthenticator) authenticator, database);
            } else if (authenticator instanceof IMfaAuthenticator) {
                saveMfaAuthenticator((IMfaAuthenticator) authenticator, database);
            }
        }
    }

    /**
     * Reads any stored copy first, outside the transaction, so that shouldUpdateToken can compare
     * tokens; that read counts decryption failures like any other load. Inside the transaction the
     * parent row is upserted, then the mfa row, both method tables and the theme are written. The
     * transaction commits only when the parent id is above 0 and the incoming token is not null;
     * otherwise even the parent upsert is rolled back. The result follows saveOtpAuthenticator's
     * rule: the update count, else the inserted row id.
     */
    public final long saveMfaAuthenticator(IMfaAuthenticator authenticator, SQLiteDatabase db) {

        ArrayList<IAuthenticator> authenticators = queryAuthenticators("SELECT authenticators._id,identifier,view_order,account_name,name,authenticator_type,client_identifier,oauth_token,registration_uri,transcations_uri,ignore_ssl,qrlogin_uri, details_uri, secret,otp_type,digits,identifier,algorithm,counter,period FROM authenticators LEFT JOIN mfa ON authenticators._id=mfa.foreignkey_authenticators LEFT JOIN otp ON authenticators._id=otp.foreignkey_authenticators WHERE view_order <> 666 AND identifier LIKE ?", new String[]{authenticator.getIdentifier()}, db);
        IMfaAuthenticator authenticatorFromDB = null;

        if (authenticators.size() != 0) {
            authenticatorFromDB = (IMfaAuthenticator) authenticators.get(0);
        }

        int update = 0;
        long rowId = 0;
        db.beginTransaction();
        try {
            long authenticator_id = upsertAuthenticator(authenticator, db);

            if (authenticator_id > 0) {
                ContentValues values = new ContentValues();
                // Cloud authenticators store 0 here and no client id, QR login or details URI; on
                // an update those three columns keep their old values.
                values.put("ignore_ssl", 0);
                values.put("registration_uri", authenticator.getRegistrationUri());
                values.put("transcations_uri", authenticator.getTransactionUri());
                if (authenticator instanceof OnPremiseAuthenticator) {
                    values.put("client_identifier", ((OnPremiseAuthenticator) authenticator).getClientId());
                    values.put("ignore_ssl", ((OnPremiseAuthenticator) authenticator).isIgnoreSsl() ? 1 : 0);
                    values.put("qrlogin_uri", ((OnPremiseAuthenticator) authenticator).getQrLoginUri());
                    values.put("details_uri", ((OnPremiseAuthenticator) authenticator).getDetailsUri());
                }

                if (authenticator.getOauthToken() != null) {
                    // When the stored token is kept, oauth_token is left out of the values, so an
                    // update keeps the stored ciphertext.
                    if (shouldUpdateToken(authenticatorFromDB, authenticator)) {
                        byte[] enc = encrypt(authenticator.getOauthToken().serializeToJson().getBytes("UTF-8"));
                        if (enc == null) {
                            FirebaseCrashlytics.getInstance().setCustomKey("tenant", authenticator.getRegistrationUri());
                            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.encrypted_token_is_null_error)));
                            CommonBase.setCustomCrashPendingFlag();
                        } else {
                            values.put("oauth_token", toHex(enc));
                        }
                    }

                    values.put("foreignkey_authenticators", authenticator_id);

                    update = db.update("mfa", values, "foreignkey_authenticators = ?", new String[]{String.valueOf(authenticator_id)});

                    if (update == 0) {
                        rowId = db.insert("mfa", null, values);
                    }

                    saveAuthMethods("authmethods_enrolled", authenticator_id, authenticator.getEnrolledMethods(), db);

                    saveAuthMethods("authmethods_available", authenticator_id, authenticator.getAvailableMethods(), db);

                    saveTheme(authenticator_id, authenticator.getTheme(), db);

                    db.setTransactionSuccessful();
                }

            }
        } catch (VerifySdkException e) {
            // Record tenant details
            FirebaseCrashlytics.getInstance().setCustomKey("tenant", authenticator.getRegistrationUri());
            FirebaseCrashlytics.getInstance().recordException(e);
            CommonBase.setCustomCrashPendingFlag();

        } catch (IOException e) {
            // This catch also takes UnsupportedEncodingException from encoding the token or method
            // secrets, and the transaction is then rolled back.
            Log.e(logTag, e.toString());
            // Record tenant details
            FirebaseCrashlytics.getInstance().setCustomKey("tenant", authenticator.getRegistrationUri());
            FirebaseCrashlytics.getInstance().recordException(e);
            CommonBase.setCustomCrashPendingFlag();
        } finally {
            db.endTransaction();
        }

        // Number of updated rows, else the inserted row id
        return update != 0 ? update : rowId;
    }

    /**
     * Collects one table's method rows for an authenticator as JSON, dispatching on method_type to
     * totpMethodToJson or signatureMethodToJson. Rows of any other type are reported and skipped,
     * and a JSONException ends the loop and returns what was collected. The ? appended to the
     * where clause is bound by whereArgs, which is passed as the query's selection arguments.
     */
    public final JSONArray getMethods(int authenticatorId, String table) throws UnsupportedEncodingException {
        JSONArray methods = new JSONArray();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(table);
        queryBuilder.appendWhere("foreignkey_authenticators = ?");
        String[] whereArgs = new String[]{String.valueOf(authenticatorId)};
        try (Cursor cursor = queryBuilder.query(database, null, null, whereArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    JSONObject method = null;
                    // The text compared here is what saveAuthMethods wrote from
                    // getMethodType().toString().
                    String mehodTypeValue = cursor.getString(cursor.getColumnIndexOrThrow("method_type"));

                    if (mehodTypeValue.equals(MethodType.totp.toString())) {
                        method = totpMethodToJson(cursor);
                    } else if (mehodTypeValue.equals(MethodType.signature.toString())) {
                        method = signatureMethodToJson(cursor);
                    } else {
                        //Adding unknown method type to crashlytics
                        FirebaseCrashlytics.getInstance().setCustomKey("methodType", mehodTypeValue);
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.unknown_method_type_error)));
                        CommonBase.setCustomCrashPendingFlag();
                    }

                    if (method != null) {
                        methods.put(method);
                    }

                } while (cursor.moveToNext());
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            CommonBase.setCustomCrashPendingFlag();
            Log.e(logTag, e.toString());
        }
        return methods;
    }

    /**
     * Returns the first theme row's value parsed as JSON, or an empty object when there is no row
     * or the value isn't valid JSON.
     */
    public final JSONObject getTheme(int authenticatorId) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("themes");
        queryBuilder.appendWhere("foreignkey_authenticators = ?");
        String[] whereArgs = new String[]{String.valueOf(authenticatorId)};
        try (Cursor cursor = queryBuilder.query(database, new String[]{"value"}, null, whereArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                return new JSONObject(value);
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            CommonBase.setCustomCrashPendingFlag();
            Log.e(logTag, e.toString());
        }
        return new JSONObject();
    }

    /**
     * Loads every visible authenticator under lock, OTP rows through cursorToOtpAuthenticator and
     * every other type through cursorToMfaAuthenticator. Rows that convert to null are left out,
     * and an MFA token with an empty access token is reported but kept. The catches sit outside
     * the loop, so an exception from one row ends the listing and returns the authenticators
     * gathered before it.
     */
    public final ArrayList<IAuthenticator> getAllAuthenticators() {
        ArrayList<IAuthenticator> authenticators = new ArrayList<>();
        IAuthenticator authenticator;
        synchronized (lock) {
            try (Cursor cursor = database.rawQuery("SELECT authenticators._id, identifier, view_order, account_name, name, authenticator_type, client_identifier, oauth_token, registration_uri, transcations_uri, ignore_ssl, qrlogin_uri, details_uri, secret, otp_type," +
                    "digits, identifier, algorithm, counter, period " +
                    "FROM authenticators " +
                    "LEFT JOIN mfa ON authenticators._id=mfa.foreignkey_authenticators " +
                    "LEFT JOIN otp ON authenticators._id=otp.foreignkey_authenticators WHERE view_order <> 666", null)) {
                if (cursor.moveToFirst()) {
                    do {
                        authenticator = null;
                        if (cursor.getString(cursor.getColumnIndexOrThrow("authenticator_type")).equals(AuthenticatorType.otp.toString())) {
                            authenticator = cursorToOtpAuthenticator(cursor);
                        } else {
                            authenticator = cursorToMfaAuthenticator(cursor);
                            if (authenticator != null) {
                                if (((IMfaAuthenticator) authenticator).getOauthToken() != null && ((IMfaAuthenticator) authenticator).getOauthToken().getAccessToken().isEmpty()) {
                                    // Stored token has an empty access token
                                    FirebaseCrashlytics.getInstance().setCustomKey("tenant", ((IMfaAuthenticator) authenticator).getRegistrationUri());
                                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.access_token_is_null)));
                                }
                            } else {
                                //Authenticator is null in cursor to MfaAuthenticator
                                String tenant = cursor.getString(cursor.getColumnIndexOrThrow("registration_uri"));
                                FirebaseCrashlytics.getInstance().setCustomKey("tenant", tenant);
                                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.authenticator_is_null)));
                            }
                        }
                        if (authenticator != null)
                            authenticators.add(authenticator);

                    } while (cursor.moveToNext());
                }
                CommonBase.setCustomCrashPendingFlag();
            } catch (SQLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                CommonBase.setCustomCrashPendingFlag();
                //Adding exception to crashlytics
            } catch (UnsupportedEncodingException | JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                CommonBase.setCustomCrashPendingFlag();
                Log.e(logTag, e.toString());
            }
        }
        return authenticators;
    }

    /**
     * Rebuilds an OTP authenticator when its secret decrypts, using the keys the OtpAuthenticator
     * constructor reads. A null secret column returns null with nothing recorded. A secret that
     * fails to decrypt is counted and the row is hidden at once, without waiting for the attempt
     * limit, so it is gone from the next load.
     */
    public final OtpAuthenticator cursorToOtpAuthenticator(Cursor cursor) throws JSONException, UnsupportedEncodingException {
        JSONObject data = new JSONObject();
        byte[] secretEncoded = null;
        OtpAuthenticator otpAuthenticator;
        if (cursor.getString(cursor.getColumnIndexOrThrow("secret")) != null) {
            secretEncoded = decrypt(fromHex(cursor.getString(cursor.getColumnIndexOrThrow("secret"))));
            if (secretEncoded != null) {
                data.put("secret", new String(secretEncoded, "UTF-8"));
                data.put("name", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                data.put("accountName", cursor.getString(cursor.getColumnIndexOrThrow("account_name")));
                data.put("digits", cursor.getInt(cursor.getColumnIndexOrThrow("digits")));
                data.put("period", cursor.getInt(cursor.getColumnIndexOrThrow("period")));
                data.put("algorithm", cursor.getString(cursor.getColumnIndexOrThrow("algorithm")));
                data.put("counter", cursor.getInt(cursor.getColumnIndexOrThrow("counter")));
                data.put("otpType", cursor.getString(cursor.getColumnIndexOrThrow("otp_type")));
                data.put("identifier", cursor.getString(cursor.getColumnIndexOrThrow("identifier")));

                try {
                    // A VerifySdkException from the constructor is recorded, and the method
                    // returns null.
                    otpAuthenticator = new OtpAuthenticator(data.toString());
                } catch (VerifySdkException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    CommonBase.setCustomCrashPendingFlag();
                    //Adding exception to crashlytics
                    return null;
                }
                return otpAuthenticator;
            } else {
                //Otp secret could not be decrypted.
                FirebaseCrashlytics.getInstance().setCustomKey("counter", incrementAttempts(cursor.getString(cursor.getColumnIndexOrThrow("identifier"))));
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.otp_secret_could_not_be_decrypted_error)));
                CommonBase.setCustomCrashPendingFlag();
                markAuthenticatorInvalid(cursor.getString(cursor.getColumnIndexOrThrow("identifier")));
            }
        }
        return null;
    }
}
