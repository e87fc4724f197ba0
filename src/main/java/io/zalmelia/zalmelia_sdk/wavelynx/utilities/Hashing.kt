@file:JvmName("CryptoKt")

package io.zalmelia.zalmelia_sdk.wavelynx.utilities

import java.security.MessageDigest

fun ByteArray.sha256(): ByteArray {
    val bytes = this
    val digest = MessageDigest.getInstance("SHA-256")
    return digest.digest(bytes)
}
