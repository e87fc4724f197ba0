/*
 * Keeps one process-wide EC key pair as the device identity and stores it through SecureStore as a
 * Java-serialized KeyPair under a fixed key. Call loadup before the accessors. It restores the
 * stored pair, or calls regenerate when nothing is stored. regenerate makes a fresh secp256r1 pair
 * through Crypto and saves it under the same key. The Base64 accessors return null while keyPair
 * is still unset.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.userdatastore

import android.content.Context
import android.util.Base64

import io.zalmelia.zalmelia_sdk.wavelynx.utilities.Crypto
import io.zalmelia.zalmelia_sdk.wavelynx.utilities.SecureStore
import io.zalmelia.zalmelia_sdk.wavelynx.utilities.Tree
import io.zalmelia.zalmelia_sdk.wavelynx.utilities.sha256

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.security.KeyPair

import unnamed.Logger

object Identity {

    private val tree = Tree(this)

    private const val KEYPAIR_KEY = "io.zalmelia.mobile.sample.identity.keypair"

    /**
     * Set by loadup or regenerate. While it is null, both key accessors return null.
     */
    var keyPair: KeyPair? = null

    fun loadup(context: Context) {
        Logger.tag("[Identity]")
        Logger.log("loadup")

        val existingEntry: ByteArray? = SecureStore.loadBytes(context, KEYPAIR_KEY)
        if (existingEntry !=  null) {
            Logger.tag("[Identity]")
            Logger.log("loadup identity exist")
            val byteStream = ByteArrayInputStream(existingEntry)
            // Reads back what regenerate wrote. A stored entry that is not a KeyPair makes this
            // cast throw ClassCastException.
            keyPair = ObjectInputStream(byteStream).readObject() as KeyPair
        } else {
            Logger.tag("[Identity]")
            Logger.log("loadup generating new identity")
            regenerate(context)
        }
    }

    /**
     * Replaces the in-memory pair and saves the new one under the key that loadup reads.
     */
    fun regenerate(context: Context) {
        keyPair = Crypto.generateEcPair()

        tree.i("save identity")
        val byteStream = ByteArrayOutputStream()
        // Serializes the whole KeyPair, private key included, so that the ObjectInputStream read
        // in loadup can rebuild it.
        ObjectOutputStream(byteStream).writeObject(keyPair)

        SecureStore.saveBytes(context, KEYPAIR_KEY, byteStream.toByteArray())
    }

    /**
     * Encodes the X.509 bytes of the public key. Base64.DEFAULT wraps lines and appends a newline,
     * so a 91-byte P-256 key gives 124 characters over two lines.
     */
    fun base64PublicKey() = keyPair?.let {
        val pubKey = it.public.encoded
        Base64.encodeToString(pubKey, Base64.DEFAULT)
    }

    /**
     * Hashes the same encoded public key with SHA-256 and encodes the 32-byte digest as 44
     * characters plus a trailing newline.
     */
    fun publicKeyHash() = keyPair?.let {
        val pubKey = it.public.encoded
        Base64.encodeToString(pubKey.sha256(), Base64.DEFAULT)
    }

}
