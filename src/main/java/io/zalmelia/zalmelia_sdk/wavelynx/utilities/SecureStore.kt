/*
 * Keeps byte values in private SharedPreferences as hex strings, each encrypted with either a
 * password-derived user key or the key held under a fixed keystore alias. initializeStore wipes
 * the preferences, generates the alias keys, derives the user key and writes a known marker under
 * SETUP_KEY. unlock later derives the key again and keeps it only if that marker decrypts back to
 * the same bytes. userKey is shared state: saveBytes and removeEntry refuse to act while it is
 * null, so initializeStore or a successful unlock must come first, even for non-user entries.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.utilities

import android.content.Context

import java.security.SecureRandom

object SecureStore {
    private const val PREFS_NAME = "io.zalmelia.mobile.sample.securestore"
    private const val SETUP_KEY = "$PREFS_NAME.exists"
    private val SETUP_VAL = "zalmelia".toByteArray()
    private const val SECURE_STORAGE_ALIAS = "$PREFS_NAME.key"
    /**
     * Null until initializeStore or a successful unlock runs; a failed unlock sets it back to
     * null.
     */
    private var userKey: ByteArray? = null
    private const val NULL_STRING = ""
    private const val NONCE_SIZE = 12

    private val tree: Tree = Tree(this)

    /**
     * The password's SHA-256 hash is encrypted with the alias key, and the first 32 bytes of the
     * result become userKey, so the key depends on both the password and the alias key.
     */
    private fun deriveUserKey(pass: ByteArray) {
        val secretKey = Crypto(SECURE_STORAGE_ALIAS).encrypt(pass.sha256())
        userKey = secretKey.take(32).toByteArray()
        tree.d("datakey: $userKey")
    }

    fun clear(ctx: Context): Boolean {
        tree.i("clear store")
        val editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        editor.clear().apply()
        return true
    }

    fun exists(ctx: Context): Boolean {
        val exists =
            ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(SETUP_KEY, NULL_STRING) != NULL_STRING
        tree.i("store exists: $exists")
        return exists
    }

    fun initializeStore(context: Context, password: ByteArray) {
        tree.i("initialize store")
        // Clearing first means no entry written under an earlier key survives initialization.
        clear(context)
        Crypto(SECURE_STORAGE_ALIAS).generateKeys()
        deriveUserKey(password)
        // The marker is saved as a user entry, which is how validate decrypts it later.
        saveBytes(context, SETUP_KEY, SETUP_VAL)
    }

    fun loadBytes(context: Context, key: String, user: Boolean = true): ByteArray? {
        val string = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, NULL_STRING)
        // A missing key and a stored empty string both lead to null.
        if (string == NULL_STRING) {
            tree.e( "not in secure store $key")
            return null
        }
        try {
            tree.i("loaded $key")
            // User entries use the derived userKey; others use the keystore alias key directly,
            // with the random nonce that saveBytes wrote before the cipher text.
            val value = when (user) {

                true -> {
                    val inner = userKey
                    if (inner != null) {
                        Crypto.externalDecrypt(string!!.toHexByteArray(), inner)
                    } else {
                        tree.e("failed to save $key. store not unlocked")
                        null
                    }
                }
                false -> string!!.toHexByteArray().let {
                    Crypto(SECURE_STORAGE_ALIAS).decrypt(it.copyOfRange(NONCE_SIZE, it.size), it.copyOfRange(0, NONCE_SIZE))
                }
            }
            return value
        } catch (e: Exception) {
            tree.e("error decrypting loaded data")
            e.localizedMessage?.let {tree.e(it)}

        }
        return null
    }

    /**
     * Removal needs an unlocked store, even though nothing is decrypted.
     */
    fun removeEntry(context: Context, key: String): Boolean {
        return userKey?.let {
            val editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.remove(key).apply()
            tree.i("remove store entry $key")
            true
        } ?: run {
            tree.e("failed to remove store entry $key")
            false
        }
    }

    fun saveBytes(context: Context, key: String, value: ByteArray, user: Boolean = true): Boolean {

        userKey?.let {
            val cipherText = when (user) {
                true -> Crypto.externalEncrypt(value, it).toHexString()
                // A fresh 12-byte nonce goes in front of the cipher text, so N cipher bytes are
                // stored as 2*(12+N) hex characters, which loadBytes splits again at NONCE_SIZE.
                false -> ByteArray(NONCE_SIZE).also(SecureRandom()::nextBytes)
                    .let { nonce -> nonce + Crypto(SECURE_STORAGE_ALIAS).encrypt(value, nonce) }.toHexString()
            }
            val editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString(key, cipherText).apply()
            tree.i("saved $key")
            return true
        } ?: run {
            tree.e("failed to save $key. store not unlocked")
            return false
        }
    }

    fun unlock(context: Context, pass: ByteArray): Boolean {
        tree.i("unlock store")
        // The key is set before validation and cleared again when validation fails.
        deriveUserKey(pass)
        val validated = validate(context)
        if (!validated) userKey = null
        return validated
    }

    fun validate(context: Context): Boolean {
        val validationPt = loadBytes(context, SETUP_KEY)
        // A null from loadBytes, whether from a wrong key or a missing marker, counts as not
        // validated.
        val validated = validationPt?.contentEquals(SETUP_VAL) == true
        tree.i("store validated: $validated")
        return validated
    }
}
