/*
 * Computes the 32-byte SHA-256 digest of a byte array, exposed to Java as CryptoKt.
 */
@file:JvmName("CryptoKt")

package io.zalmelia.zalmelia_sdk.wavelynx.utilities

import java.security.MessageDigest

fun ByteArray.sha256(): ByteArray {
    return MessageDigest.getInstance("SHA-256").digest(this)
}
