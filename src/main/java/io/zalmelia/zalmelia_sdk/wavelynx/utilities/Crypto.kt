/*
 * Provides AES-GCM in two forms. Instances bind to an alias in the Android Keystore and encrypt or
 * decrypt with that stored key. The companion's external functions take raw key bytes instead. The
 * companion also derives ECDH secrets, generates secp256r1 pairs for Identity, and extracts public
 * keys from X.509 certificates. Creating an instance makes sure the alias has a key. Each
 * operation reloads the keystore and looks the key up again, so the instance holds only the alias.
 * Every GCM call uses a 128-bit tag and defaults to a 12-byte all-zero IV.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.utilities

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import java.io.ByteArrayInputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PublicKey
import java.security.cert.CertificateFactory
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec

import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Constructing an instance creates the keystore entry for alias when it is absent.
 */
class Crypto(val alias: String) {

    companion object {
        private val tree = Tree(this)

        private const val ANDROID_KEY_STORE_NAME = "AndroidKeyStore"
        private const val AES_MODE_M_OR_GREATER = "AES/GCM/NoPadding"

        val NULL_GCM_IV = ByteArray(12) { 0x00 }

        fun ecdh(keyPair: KeyPair, otherPublicKey: PublicKey): ByteArray {
            tree.d("perform ecdh")
            tree.d("our keypair ${keyPair.public}")

            tree.d("their public key $otherPublicKey")
            // The cast requires an EC public key; any other key type throws ClassCastException
            // before the agreement starts.
            val key = otherPublicKey as ECPublicKey

            val agreement = KeyAgreement.getInstance("ECDH")
            agreement.init(keyPair.private)
            agreement.doPhase(key, true)

            // Returns the raw shared secret, 32 bytes for secp256r1 keys, with no key-derivation
            // step applied.
            return agreement.generateSecret()
        }

        /**
         * Encrypts with caller-supplied key bytes, which must be 16, 24 or 32 long. The output is
         * the ciphertext followed by the 16-byte tag, so 10 bytes in give 26 out.
         */
        fun externalEncrypt(
            data: ByteArray,
            key: ByteArray,
            iv: ByteArray = NULL_GCM_IV
        ): ByteArray {
            val cipher = Cipher.getInstance(AES_MODE_M_OR_GREATER)
            cipher.init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(key, "AES"),
                GCMParameterSpec(128, iv)
            )

            return cipher.doFinal(data)
        }

        /**
         * Reverses externalEncrypt. It needs the same key and IV, and doFinal throws
         * AEADBadTagException when the tag does not verify.
         */
        fun externalDecrypt(
            data: ByteArray,
            key: ByteArray,
            iv: ByteArray = NULL_GCM_IV
        ): ByteArray {
            val cipher = Cipher.getInstance(AES_MODE_M_OR_GREATER)
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(key, "AES"),
                GCMParameterSpec(128, iv)
            )

            return cipher.doFinal(data)
        }

        /**
         * Generates the pair in software rather than inside the Android Keystore, which is why
         * Identity can serialize the private key.
         */
        fun generateEcPair(): KeyPair {
            val keyGen = KeyPairGenerator.getInstance("EC")
            val genSpec = ECGenParameterSpec("secp256r1")
            keyGen.initialize(genSpec)

            return keyGen.generateKeyPair()
        }

        /**
         * Expects certificate bytes, PEM or DER, and returns the key held in the parsed X.509
         * certificate; bytes that are not a certificate make generateCertificate throw.
         */
        fun publicKeyFromPem(pem: ByteArray): PublicKey {
            val byteStream = ByteArrayInputStream(pem)
            val certificateFactory = CertificateFactory.getInstance("X.509")
            val cert = certificateFactory.generateCertificate(byteStream)
            tree.d("cert $cert")

            return cert.publicKey
        }
    }

    init {
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE_NAME)
        // The AndroidKeyStore must be loaded before it can be queried; it takes no stream or
        // password.
        keyStore.load(null)

        // An existing key is reused, so building another instance with the same alias still
        // decrypts earlier data.
        if (!keyStore.containsAlias(alias)) {
            generateKeys()
        } else {
            tree.i("key exists for alias: $alias")
        }
    }

    /**
     * Fetches the key on every call; after removeKeys the lookup finds nothing and the calling
     * operation throws.
     */
    private fun getSecretKey(): Key {
        tree.d("get secret key: $alias")

        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE_NAME)
        keyStore.load(null)
        return keyStore.getKey(alias, null)
    }

    /**
     * Decrypts output of encrypt made under the same alias and IV; the final 16 bytes must be the
     * GCM tag.
     */
    fun decrypt(data: ByteArray, iv: ByteArray = NULL_GCM_IV): ByteArray {
        tree.d("$alias decrypting: ${data.toHexString()} iv: ${iv.toHexString()}")

        val cipher = Cipher.getInstance(AES_MODE_M_OR_GREATER)
        cipher.init(
            Cipher.DECRYPT_MODE,
            getSecretKey(),
            GCMParameterSpec(128, iv)
        )

        val plainText = cipher.doFinal(data)

        tree.d("plaintext: ${plainText.size} bytes")

        return plainText
    }

    /**
     * The output is the ciphertext with the 16-byte tag appended, 16 bytes longer than data.
     * decrypt must be given the same IV.
     */
    fun encrypt(data: ByteArray, iv: ByteArray = NULL_GCM_IV): ByteArray {
        tree.d("$alias encrypting: ${data.size} bytes iv: ${iv.toHexString()}")

        val cipher = Cipher.getInstance(AES_MODE_M_OR_GREATER)
        cipher.init(
            Cipher.ENCRYPT_MODE,
            getSecretKey(),
            GCMParameterSpec(128, iv)
        )

        val encryptData = cipher.doFinal(data)
        tree.d("cipher: ${encryptData.toHexString()}")

        return encryptData
    }

    /**
     * init calls this when the alias is missing. The resulting AES key is limited to GCM with no
     * padding and to encrypt and decrypt purposes.
     */
    fun generateKeys() {
        tree.i("generating Keystore key: $alias")

        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            ANDROID_KEY_STORE_NAME
        )

        val purposes =  KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        // Turning off randomized encryption is what lets the keystore accept the caller-chosen IV
        // that encrypt and decrypt pass in.
        val keyGenParams = KeyGenParameterSpec.Builder(alias, purposes)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setRandomizedEncryptionRequired(false)
            .build()

        keyGenerator.init(keyGenParams)
        keyGenerator.generateKey()
    }

    /**
     * Deletes the alias entry. Later encrypt or decrypt calls on this instance fail until
     * generateKeys runs again.
     */
    fun removeKeys() {
        tree.d("Remove key value(s) for $alias")

        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE_NAME)
        keyStore.load(null)

        keyStore.deleteEntry(alias)
    }
}
