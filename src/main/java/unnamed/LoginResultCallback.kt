package unnamed

import io.zalmelia.zalmelia_core.models.LoginResponse

/**
 * Result of a ZalmeLia sign-in, delivered on the main thread: the tokens on success, the token of
 * the second step in [onFailure] when the server asks for a second factor, an [ApiError] otherwise.
 */
interface LoginResultCallback {
    fun onSuccess(loginResponse: LoginResponse?)
    /**
     * Not an error: the token passed here starts the second-factor step.
     */
    fun onFailure(token: String?)
    fun onError(apiError: ApiError?)
}

typealias SignInCallback = LoginResultCallback
