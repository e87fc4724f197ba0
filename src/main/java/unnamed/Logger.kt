package unnamed

import android.util.Log

/**
 * The ZalmeLia SDKs' log: each line goes to logcat under the current tag.
 */
object Logger {
    /**
     * One tag for the whole process: tag() changes it for every later line, whichever alias or
     * holder (AppLog, ApiLogger) wrote it.
     */
    var tag: String = "ZalmeLia"

    fun tag(tag: String) {
        this.tag = tag
    }

    fun debug(message: String) {
        Log.d(tag, message)
    }

    fun info(message: String) {
        Log.i(tag, message)
    }

    fun warn(message: String) {
        Log.w(tag, message)
    }

    fun error(message: String) {
        Log.e(tag, message)
    }

    fun log(message: String) {
        // Writes at debug level, the same as debug().
        Log.d(tag, message)
    }
}

typealias AppLogger = Logger

typealias SessionLogger = Logger

object AppLog {
    val logger = Logger
}

object ApiLogger {
    val instance = Logger
}

fun Throwable.stackTraceOf(): String = Log.getStackTraceString(this)

/** A single view id as the list the wallet callback takes */
fun String.toViewIds(): List<String> = listOf(this)
