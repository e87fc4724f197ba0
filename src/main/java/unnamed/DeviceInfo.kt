package unnamed

/**
 * This device as the wallet server sees it; the service fills it in when a client registers.
 */
object DeviceInfo {
    /**
     * Null until set; deviceId passes it on as is.
     */
    var androidId: String? = null
    var model: String? = null

    /** "Phone", "Tablet" or "Wearable" */
    val deviceType: String
        get() = model ?: ""

    /** The id sent with the user's wallet requests: the device's ANDROID_ID, none without a token. */
    fun deviceId(token: String): String? = if (token.isEmpty()) null else androidId
}
