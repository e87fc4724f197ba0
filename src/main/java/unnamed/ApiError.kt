package unnamed

/**
 * An error reported by the ZalmeLia sign-in or wallet API: a core or wallet error code and its text.
 */
data class ApiError(val code: Int, val message: String?)
