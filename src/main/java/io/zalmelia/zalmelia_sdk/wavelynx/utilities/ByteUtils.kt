/*
 * Converts between byte arrays and uppercase hexadecimal text, two characters per byte.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.utilities

private val hexArray = "0123456789ABCDEF".toCharArray()
fun ByteArray.toHexString(): String {
    val hexChars = CharArray(this.size * 2)
    this.indices.forEach { j ->
        val v = this[j].toInt() and 0xFF
        hexChars[j * 2] = hexArray[v ushr 4]
        hexChars[j * 2 + 1] = hexArray[v and 0x0F]
    }
    return String(hexChars)
}

fun String.toHexByteArray(): ByteArray {
    val len = this.length
    // Each pair of characters becomes one byte, high digit first, so "0aFF" gives 0x0A, 0xFF. An
    // odd length throws when the last pair reads past the end. Character.digit gives -1 for a
    // non-hex character.
    val data = ByteArray(len / 2)

    (0 until len step 2).forEach { i ->
        data[i / 2] = (Character.digit(this[i], 16) shl 4).plus (
                Character.digit(this[i + 1], 16)
            ).toByte()
    }
    return data
}
