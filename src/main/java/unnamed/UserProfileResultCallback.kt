package unnamed

import io.zalmelia.zalmelia_core.models.ZalmeLiaUserProfile

/**
 * Result of reading the signed-in user's profile, delivered on the main thread.
 */
interface UserProfileResultCallback {
    /**
     * The profile may be null even on success.
     */
    fun onSuccess(userProfile: ZalmeLiaUserProfile?)
    fun onError(apiError: ApiError?)
}

typealias UserProfileCallback = UserProfileResultCallback
