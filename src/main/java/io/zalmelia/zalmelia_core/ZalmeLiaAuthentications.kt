/*
 * Runs sign-in flows and a user-profile fetch through one ZalmeLiaSession, with the subclass
 * supplying the configuration that gives the session its base URL through onConfigurationReady.
 * Each network sign-in first clears the stored token with signOut. It then builds an
 * insertion-ordered map of credentials tagged with a login_type, wraps the caller's callback in a
 * class that forwards every result unchanged, and launches the matching session method on an IO
 * coroutine. signInJWT makes no request: it decodes the token locally, compares its issuer, stores
 * it and posts the outcome on the session's handler. sessionToken reads whatever token the session
 * store currently holds.
 */
package io.zalmelia.zalmelia_core

import com.auth0.android.jwt.DecodeException
import com.auth0.android.jwt.JWT
import io.zalmelia.zalmelia_core.models.LoginResponse
import io.zalmelia.zalmelia_core.models.ZalmeLiaUserProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.ApiError
import unnamed.CallbackRunner
import unnamed.LoginResultCallback
import unnamed.Logger
import unnamed.ServiceConfiguration
import unnamed.ZalmeLiaSession
import unnamed.Token
import unnamed.UserProfileResultCallback

abstract class ZalmeLiaAuthentications {

    /**
     * Copy of configuration.baseUrl taken in onConfigurationReady; null until that method runs,
     * and read only inside it.
     */
    private var baseUrl: String? = null

    /**
     * This [ZalmeLiaSession] will be used to handle the login.
     */
    private val session = ZalmeLiaSession()

    /**
     * This is used by implementations to provide the configuration data.
     */
    abstract val configuration: ServiceConfiguration?

    /**
     * Performs no checks.
     */
    fun isConfigurationValid() {
    }

    /**
     * When configuration is null nothing happens and nothing is logged; when its baseUrl is null a
     * warning is logged and setBaseUrl is skipped, so the session keeps whatever base URL it
     * already had.
     */
    fun onConfigurationReady() {
        configuration?.let { configuration ->
            baseUrl = configuration.baseUrl
            baseUrl?.let { baseUrl ->
                session.setBaseUrl(baseUrl)
            } ?: run {
                Logger.warn("[ZalmeLiaAuthentications] can't start session because base url is null")
            }
        }
    }

    /**
     * This function will call the getUserProfile API at the backend and return a [ZalmeLiaUserProfile] object.
     *
     * @param callback This callback will be triggered when we have a user profile or an error from the backend.
     */
    fun getUserProfile(callback: UserProfileResultCallback) {
        // The wrapper adds no behaviour: the caller's callback receives exactly the profile or
        // ApiError the session reports.
        val localCallback: UserProfileResultCallback = UserProfileCallback(callback)
        session.run {
            // session.run makes the session the receiver, so loadUserProfile resolves on it; the
            // launch returns at once, and the callback fires from whatever thread the session
            // uses.
            GlobalScope.launch(Dispatchers.IO) {
                loadUserProfile(
                    localCallback
                )
            }
        }
    }

    /**
     * Forwards both outcomes to the wrapped callback, passing null values through as they are.
     */
    internal class UserProfileCallback @JvmOverloads constructor(private val callback: UserProfileResultCallback) :
        UserProfileResultCallback {
        override fun onSuccess(userProfile: ZalmeLiaUserProfile?) {
            callback.onSuccess(userProfile)
        }

        override fun onError(apiError: ApiError?) {
            callback.onError(apiError)
        }
    }

    /**
     * This function will handle the login process. It will also create a new ZalmeLia session using the
     * credentials provided.
     *
     * @param email This is the e-mail that is registered with the user's ZalmeLiaCore account.
     * @param password This is the password associated with the ZalmeLiaCore account.
     */
    fun signIn(email: String, password: String, callback: LoginResultCallback) {
        // Clearing first means a failed or rejected sign-in leaves no earlier token in the store.
        signOut()
        val localCallback: LoginResultCallback =
            SignInCallback(callback)
        // LinkedHashMap iterates in insertion order, so this request is email, password,
        // login_type in that order.
        val request: MutableMap<String, String> = LinkedHashMap()
        request["email"] = email
        request["password"] = password
        // login_type tells the backend which credentials the map holds; each sign-in method sets
        // its own value.
        request["login_type"] = "email_password"
        // The request goes to startSignIn off the calling thread; results reach the caller only
        // through localCallback.
        session.run { GlobalScope.launch(Dispatchers.IO) { startSignIn(request, localCallback) } }
    }

    /**
     * Forwards success, failure and error unchanged to the caller's callback.
     */
    internal class SignInCallback @JvmOverloads constructor(private val callback: LoginResultCallback) :
        LoginResultCallback {
        override fun onSuccess(loginResponse: LoginResponse?) {
            callback.onSuccess(loginResponse)
        }

        override fun onFailure(token: String?) {
            callback.onFailure(token)
        }

        override fun onError(apiError: ApiError?) {
            callback.onError(apiError)
        }
    }

    /**
     * Overload for an OpenID identity token: the map holds only the token and login_type "openid".
     */
    fun signIn(idToken: String, callback: LoginResultCallback) {
        signOut()
        val localCallback: LoginResultCallback =
            OpenIdSignInCallback(callback)
        val request: MutableMap<String, String> = LinkedHashMap()
        request["token"] = idToken
        request["login_type"] = "openid"
        session.run {
            GlobalScope.launch(Dispatchers.IO) {
                startOpenIdSignIn(
                    request,
                    localCallback
                )
            }
        }
    }

    /**
     * Forwards success, failure and error unchanged to the caller's callback.
     */
    internal class OpenIdSignInCallback @JvmOverloads constructor(private val callback: LoginResultCallback) :
        LoginResultCallback {
        override fun onSuccess(loginResponse: LoginResponse?) {
            callback.onSuccess(loginResponse)
        }

        override fun onFailure(token: String?) {
            callback.onFailure(token)
        }

        override fun onError(apiError: ApiError?) {
            callback.onError(apiError)
        }
    }

    /**
     * This function will handle Jwt login process. It checks the token's issuer and, if it is valid,
     * sets the jwt token in the store.
     *
     * @param jwt This is passed as jwt token.
     */
    fun signInJWT(jwt: String, callback: LoginResultCallback) {
        // Runs before validation, so a rejected token still leaves the session without a token.
        signOut()
        // Valid only when the token decodes and its iss claim reads exactly "core". A token with
        // no iss claim yields a null string, which compares false.
        val isValid: Boolean = try {
            val decodedJWT = JWT(jwt)
            decodedJWT.getClaim("iss").asString() == "core"
        } catch (exception: DecodeException) {
            Logger.tag("ZalmeLiaTokenValidate")
            Logger.error("Error=$exception")
            false
        }

        // The result is posted through the session's handler rather than called directly, even
        // though no request is made.
        val mainHandler = session.handler
        val localCallback = JwtSignInCallback(callback)

        // Variant 0 is posted for an accepted token, variant 1 for a rejected one
        if (isValid) {
            // The current token object, if any, gets the new value, and then the store receives a
            // fresh Token; with a null sessionStore both writes are skipped, yet variant 0 is
            // still posted.
            session.sessionStore?.getToken()?.value = jwt
            session.sessionStore?.setToken(Token(jwt))
            mainHandler.post(CallbackRunner(localCallback, 0))
        } else {
            Logger.tag("[ZalmeLiaSession]")
            Logger.debug(" signInJWT invalid jwt token")
            mainHandler.post(CallbackRunner(localCallback, 1))
        }
    }

    /**
     * Forwards success, failure and error unchanged; CallbackRunner invokes it for the JWT result.
     */
    internal class JwtSignInCallback @JvmOverloads constructor(private val callback: LoginResultCallback) :
        LoginResultCallback {
        override fun onSuccess(loginResponse: LoginResponse?) {
            callback.onSuccess(loginResponse)
        }

        override fun onFailure(token: String?) {
            callback.onFailure(token)
        }

        override fun onError(apiError: ApiError?) {
            callback.onError(apiError)
        }
    }

    /**
     * Sends the token together with the code, tagged "multi_factor", to startMultiFactorSignIn.
     */
    fun signInMultiFactor(token: String, code: String, callback: LoginResultCallback) {
        signOut()
        val localCallback: LoginResultCallback =
            MultiFactorSignInCallback(callback)
        val request: MutableMap<String, String> = LinkedHashMap()
        request["token"] = token
        request["code"] = code
        request["login_type"] = "multi_factor"
        session.run {
            GlobalScope.launch(Dispatchers.IO) {
                startMultiFactorSignIn(
                    request,
                    localCallback
                )
            }
        }
    }

    internal class MultiFactorSignInCallback @JvmOverloads constructor(private val callback: LoginResultCallback) :
        LoginResultCallback {
        override fun onSuccess(loginResponse: LoginResponse?) {
            callback.onSuccess(loginResponse)
        }

        override fun onFailure(token: String?) {
            callback.onFailure(token)
        }

        override fun onError(apiError: ApiError?) {
            callback.onError(apiError)
        }
    }

    /**
     * Sends a single token tagged "single_use_token" to startSingleUseTokenSignIn.
     */
    fun signInSingleUSeToken(token: String, callback: LoginResultCallback) {
        signOut()
        val localCallback: LoginResultCallback =
            SingleUseTokenSignInCallback(callback)

        val request: MutableMap<String, String> = LinkedHashMap()
        request["token"] = token
        request["login_type"] = "single_use_token"
        session.run {
            GlobalScope.launch(Dispatchers.IO) {
                startSingleUseTokenSignIn(
                    request,
                    localCallback
                )
            }
        }
    }

    internal class SingleUseTokenSignInCallback @JvmOverloads constructor(private val callback: LoginResultCallback) :
        LoginResultCallback {
        override fun onSuccess(loginResponse: LoginResponse?) {
            callback.onSuccess(loginResponse)
        }

        override fun onFailure(token: String?) {
            callback.onFailure(token)
        }

        override fun onError(apiError: ApiError?) {
            callback.onError(apiError)
        }
    }

    /**
     * Request order is token, login_type, then identifier, since identifier is put last.
     */
    fun signInWithProxy(identifier: String, token: String, callback: LoginResultCallback) {
        signOut()
        val localCallback: LoginResultCallback =
            ProxySignInCallback(callback)
        val request: MutableMap<String, String> = LinkedHashMap()
        request["token"] = token
        request["login_type"] = "proxy_login"
        request["identifier"] = identifier
        session.run { GlobalScope.launch(Dispatchers.IO) { startProxySignIn(request, localCallback) } }
    }

    internal class ProxySignInCallback @JvmOverloads constructor(private val callback: LoginResultCallback) :
        LoginResultCallback {
        override fun onSuccess(loginResponse: LoginResponse?) {
            callback.onSuccess(loginResponse)
        }

        override fun onFailure(token: String?) {
            callback.onFailure(token)
        }

        override fun onError(apiError: ApiError?) {
            callback.onError(apiError)
        }
    }

    /**
     * This function clears the current session token.
     */
    open fun signOut() {
        // Open, and every sign-in method calls it first, so an override also runs at the start of
        // each sign-in.
        this.session.sessionStore?.setToken(null)
    }

    /**
     * This method gets the current session token from the session store.
     */
    val sessionToken: String?
        get() = this.session.sessionStore?.getToken()?.value
}
