/*
 * Gathers helpers for Base64 and JSON conversion, expiry checks on epoch-second or Date
 * timestamps, and date formatting. It also sends ZalmeLiaMessage values through Android
 * Messengers. The messaging helpers turn a message's concrete class into the Message.what code,
 * which is its index among the nested classes of ZalmeLiaMessage, so those codes follow that class
 * list.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.utilities

import android.os.Message
import android.os.Messenger
import android.util.Base64

import io.zalmelia.zalmelia_sdk.wavelynx.service.ZalmeLiaMessage

import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

import com.google.gson.GsonBuilder

// Position of the receiver's class among the nested classes of T
inline fun <reified T : Any> T.ordinal(): Int =
    T::class.java.classes.indexOfFirst { it == this::class.java }

/**
 * Trims first so a trailing newline does not matter; DEFAULT decoding also accepts line breaks
 * inside the text.
 */
fun String.fromBase64() = Base64.decode(this.trim(), Base64.DEFAULT)

/**
 * Strips the line breaks that Base64.DEFAULT inserts, leaving one unbroken line; 3 bytes become 4
 * characters.
 */
fun ByteArray.toBase64() = Base64.encodeToString(this,Base64.DEFAULT).replace("\n", "").trim()


fun <T>String.fromJson(classOf: Class<T>): T = GsonBuilder().create().fromJson(this, classOf)

/**
 * Reads timestamp as epoch seconds. Null becomes 0, which is in the past, so a missing value
 * counts as expired.
 */
fun isExpired(timestamp: Long?): Boolean {
    val expirationTime = timestamp ?: 0
    return expirationTime < System.currentTimeMillis() / 1000
}

/**
 * Produces pretty-printed Gson JSON; a null object gives the literal text null.
 */
fun toJson(obj: Any?) = obj?.let { GsonBuilder().also { builder ->
    builder.setPrettyPrinting()
}.create().toJson(obj)} ?: "null"

fun toFormattedDate(timestamp: Long, ms: Boolean = false): String {
    // Seconds are scaled to milliseconds unless ms is true; in a UTC zone 86400 formats as
    // 1970-01-02 00:00:00.
    val timestampLong = if (!ms) timestamp * 1000 else timestamp
    val formatter = SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss",
        Locale.getDefault()
    )
    return formatter.format(Date(timestampLong))
}

@Suppress("UNCHECKED_CAST")
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { key ->
    when (val value = get(key)) {
        is JSONObject -> value.toMap()
        is JSONArray -> {
            // Rebuilds the array as an object keyed "0", "1" and so on, so nested values convert
            // recursively, then keeps only the values.
            val map = (0 until value.length()).associate { Pair(it.toString(), value[it]) }
            JSONObject(map).toMap().values.toList()
        }
        // JSONObject.NULL becomes Kotlin null instead of the sentinel object.
        JSONObject.NULL -> null
        else            -> value
    }
}

/**
 * Base64.decode runs outside the try, so malformed input throws IllegalArgumentException instead
 * of returning null. Bytes become text in the platform default charset.
 */
fun String.decode(): String? {
    val base64Bytes = Base64.decode(this.trim(), Base64.NO_WRAP)
    try {
        return String(base64Bytes)
    } catch (e: UnsupportedEncodingException) {
        // This exception will probably never occur because the bytes are decoded as UTF-8
        e.printStackTrace()
    }
    return null
}

/**
 * Single-line Base64, the NO_WRAP form that String.decode reads back.
 */
fun ByteArray.encode(): String {
    val base64Bytes = Base64.encodeToString(this, Base64.NO_WRAP)
    return base64Bytes.trim()
}

fun Date.beforeNow(): Boolean {
    return this.before(Date())
}

fun isExpired(timestamp: Date?): Boolean {
    // a missing timestamp counts as expired
    return timestamp?.beforeNow() ?: true
}

/**
 * The extension and the top-level broadcast share one JVM signature, so this one needs a distinct
 * JVM name.
 */
@JvmName("broadcastTo")
fun Messenger?.broadcast(message: ZalmeLiaMessage, inboxMessenger: Messenger? = null) =
    broadcast(this, message, inboxMessenger)

fun broadcast(
    messenger: Messenger?, message: ZalmeLiaMessage, replyTo: Messenger? = null
) {
    var deliver_message: Message? = null
    // Stays -1 when the message's class is not nested in ZalmeLiaMessage, and that -1 is sent as
    // the what code.
    var msg_index = -1
    // When obj is present it travels as Message.obj alongside the class index.
    if (message.obj != null) {
        for ((index, class_name) in ZalmeLiaMessage::class.java.classes.withIndex()) {
            if (class_name == message::class.java) {
                msg_index = index
                break
            }
        }
        deliver_message = Message.obtain(null, msg_index, message.obj)
    }
    // Reached only when message.obj is null, so just the what code is sent.
    if (deliver_message == null) {
        for ((index, class_name) in ZalmeLiaMessage::class.java.classes.withIndex()) {
            if (class_name == message::class.java) {
                msg_index = index
                break
            }
        }
        deliver_message = Message.obtain(null, msg_index)
    }
    // replyTo gives the receiver a Messenger to answer on; a null messenger means nothing is sent.
    if (replyTo != null) deliver_message?.replyTo = replyTo
    messenger?.send(deliver_message)
}
