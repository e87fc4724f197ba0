/*
 * Holds the state a sign-in session shares: a main-looper handler that every result is posted
 * through, a token store, and an API built for one host. setBaseUrl must run before any request,
 * because performSignIn reports an initialization error while apiProvider is null. The start
 * functions hand the session to closure objects inside a coroutine scope. performSignIn stores the
 * access token, and the client's interceptor adds that token to every later request.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import io.zalmelia.zalmelia_core.ZalmeLiaSessionGetUserProfileClosure
import io.zalmelia.zalmelia_core.ZalmeLiaSessionOpenIdSignInClosure
import io.zalmelia.zalmelia_core.ZalmeLiaSessionSignInClosure
import io.zalmelia.zalmelia_core.ZalmeLiaSessionSignInMultiFactorClosure
import io.zalmelia.zalmelia_core.ZalmeLiaSessionSignInSingleUSeTokenClosure
import io.zalmelia.zalmelia_core.ZalmeLiaSessionSignInWithProxyClosure
import io.zalmelia.zalmelia_core.api.ZalmeLiaAPI
import io.zalmelia.zalmelia_core.error.ZalmeLiaCoreErrors
import io.zalmelia.zalmelia_core.models.LoginTwoFactorError
import kotlinx.coroutines.coroutineScope
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A ZalmeLia sign-in session: the API of the configured server, the token store, and the main
 * thread handler that every result is posted to.
 */
class ZalmeLiaSession {

    val handler = Handler(Looper.getMainLooper())

    /**
     * Nullable and replaceable; while it is null, sign-in saves no token and requests go out
     * without an Authorization header.
     */
    var sessionStore: SessionStore? = SessionStore()

    var apiProvider: ApiProvider? = null

    fun setBaseUrl(baseUrl: String) {
        apiProvider = ApiProvider("https://$baseUrl/", this)
    }

    /**
     * coroutineScope suspends until every child the closure launches in the passed scope has
     * finished, and a failure in one child cancels the others.
     */
    suspend fun startSignIn(map: Map<String, String>, callback: SignInCallback) =
        coroutineScope { ZalmeLiaSessionSignInClosure(this@ZalmeLiaSession, map, callback)(this) }

    suspend fun startOpenIdSignIn(map: Map<String, String>, callback: SignInCallback) =
        coroutineScope { ZalmeLiaSessionOpenIdSignInClosure(this@ZalmeLiaSession, map, callback)(this) }

    suspend fun startMultiFactorSignIn(map: Map<String, String>, callback: SignInCallback) =
        coroutineScope { ZalmeLiaSessionSignInMultiFactorClosure(this@ZalmeLiaSession, map, callback)(this) }

    suspend fun startSingleUseTokenSignIn(map: Map<String, String>, callback: SignInCallback) =
        coroutineScope { ZalmeLiaSessionSignInSingleUSeTokenClosure(this@ZalmeLiaSession, map, callback)(this) }

    suspend fun startProxySignIn(map: Map<String, String>, callback: SignInCallback) =
        coroutineScope { ZalmeLiaSessionSignInWithProxyClosure(this@ZalmeLiaSession, map, callback)(this) }

    suspend fun loadUserProfile(callback: UserProfileCallback) =
        coroutineScope { ZalmeLiaSessionGetUserProfileClosure(this@ZalmeLiaSession, callback)(this) }

    /**
     * POST /sessions with the request map. The access token of a successful answer becomes the
     * session token; an answer that carries a second-step token asks for a second factor.
     */
    fun performSignIn(map: Map<String, String>, callback: SignInCallback) {
        val api = apiProvider?.api
        if (api == null) {
            SessionLogger.tag("[ZalmeLiaSession]")
            SessionLogger.log("performSignIn api null")
            val error = ZalmeLiaCoreErrors.Unable_To_Initialize_Login
            handler.post { callback.onError(ApiError(error.code, "$error")) }
            return
        }
        try {
            // execute() blocks the calling thread until the reply arrives; only the callbacks are
            // moved to the main thread.
            val response = api.loginWithBody(map).execute()
            val loginResponse = response.body()
            if (response.isSuccessful && loginResponse != null) {
                // Saved before the success callback is posted, so any request that callback starts
                // already carries the new token.
                sessionStore?.setToken(Token(loginResponse.access_token))
                handler.post { callback.onSuccess(loginResponse) }
                return
            }
            // The error body can be read only once. A body that does not have the two-factor shape
            // makes runCatching return null, so it falls through to the status-code lookup below.
            val twoFactor = response.errorBody()?.string()?.let {
                runCatching { Gson().fromJson(it, LoginTwoFactorError::class.java) }.getOrNull()
            }
            if (twoFactor?.token != null) {
                handler.post { callback.onFailure(twoFactor.token) }
            } else {
                // The HTTP status code, not the body, picks the reported error here.
                val error = ZalmeLiaCoreErrors.findByCode(response.code())
                handler.post { callback.onError(ApiError(error.code, "$error")) }
            }
        } catch (e: Exception) {
            // Network failures and anything thrown while reading or parsing the reply end up here
            // and are reported as an authentication error.
            val error = ZalmeLiaCoreErrors.Authentication_Error
            SessionLogger.tag("[ZalmeLiaSession]")
            SessionLogger.log("performSignIn exception $error${e.stackTraceOf()}")
            handler.post { callback.onError(ApiError(error.code, "$error")) }
        }
    }

    /** Holds the session token */
    class SessionStore {
        /**
         * Volatile because sign-in writes the token on one thread while the interceptor reads it
         * on whichever thread runs a request.
         */
        @Volatile
        private var token: Token? = null

        fun getToken(): Token? = token

        fun setToken(token: Token?) {
            this.token = token
        }
    }

    /** The Retrofit API of one server; requests carry the session token as a Bearer token */
    class ApiProvider(baseUrl: String, session: ZalmeLiaSession) {
        val api: ZalmeLiaAPI = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val token = session.sessionStore?.getToken()?.value
                // The token is read on every request, so a later setToken takes effect without
                // rebuilding the client; header() replaces any Authorization header the request
                // already has.
                val request = chain.request()
                chain.proceed(
                    if (token == null) request
                    else request.newBuilder().header("Authorization", "Bearer $token").build()
                )
            }.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ZalmeLiaAPI::class.java)
    }
}
