/*
 * Fetches the user profile when invoked as a suspend block and reports the result to a
 * UserProfileCallback. There are four outcomes: a missing API, a successful response, an HTTP
 * error status, or a thrown exception. Each one is wrapped in a Runnable and posted to the
 * session's handler, so the callback runs on that handler's thread rather than inside the
 * coroutine. Every error outcome reaches callback.onError as an ApiError built from a
 * ZalmeLiaCoreErrors value.
 */
package io.zalmelia.zalmelia_core

import android.util.Log

import io.zalmelia.zalmelia_core.error.ZalmeLiaCoreErrors
import io.zalmelia.zalmelia_core.models.ZalmeLiaUserProfile

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

import unnamed.ApiError
import unnamed.SessionLogger
import unnamed.ZalmeLiaSession
import unnamed.UserProfileCallback
import unnamed.stackTraceOf

internal class ZalmeLiaSessionGetUserProfileClosure(
    private val session: ZalmeLiaSession,
    private val callback: UserProfileCallback
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {

    // A null apiProvider and a null api both lead to the init-error branch below.
    val api = session.apiProvider?.api

    if (api == null) {

      SessionLogger.tag("[ZalmeLiaSession]")
      SessionLogger.log("authenticate api null")

      val error = ZalmeLiaCoreErrors.Unable_To_Initialize_Login

      session.handler.post(
          onUserProfileInitError(callback, error)
      )
    } else {

      try {

        // Retrofit's execute() is a blocking call, so it holds the coroutine's thread until a
        // response arrives or an exception is thrown.
        val profileResponse = api.getUserProfile().execute()

        if (profileResponse.raw().isSuccessful) {

          SessionLogger.tag("[ZalmeLiaSession]")
          SessionLogger.log("getUserProfile success")

          session.handler.post(onUserProfileLoaded(callback, profileResponse))
        } else {

          // Any non-2xx status, such as 401 or 500, is turned into a ZalmeLiaCoreErrors value by
          // findByCode.
          val error = ZalmeLiaCoreErrors.findByCode(profileResponse.raw().code)

          session.handler.post(onUserProfileApiError(callback, error))
        }
      } catch (e: Exception) {

        // Every exception from the request or from reading the response is reported as
        // Authentication_Error, whatever its real cause, including network IOExceptions.
        val error = ZalmeLiaCoreErrors.Authentication_Error

        SessionLogger.tag("[ZalmeLiaSession]")
        SessionLogger.log("getUser exception $error${e.stackTraceOf()}")
        Log.e("[ZalmeLiaSession]", "getUser exception $error${e.stackTraceOf()}")

        session.handler.post(onUserProfileFailure(callback, error))
      }

    }

  }

  private fun onUserProfileLoaded(
      callback: UserProfileCallback,
      profile: Response<ZalmeLiaUserProfile>
  ): Runnable = Runnable {
    // The cast assumes a successful response body is a ZalmeLiaUserProfile; any other type
    // throws inside the posted Runnable.
    callback.onSuccess(profile.body() as ZalmeLiaUserProfile)
  }

  private fun onUserProfileApiError(
      callback: UserProfileCallback,
      errorStatus: ZalmeLiaCoreErrors
  ): Runnable = Runnable {

    // The ApiError carries the error's code and its string form, and the two error Runnables below
    // build it the same way.
    callback.onError(ApiError(errorStatus.code, "$errorStatus"))

  }

  private fun onUserProfileFailure(
      callback: UserProfileCallback,
      errorStatus: ZalmeLiaCoreErrors
  ): Runnable = Runnable {

    callback.onError(ApiError(errorStatus.code, "$errorStatus"))

  }

  private fun onUserProfileInitError(
      callback: UserProfileCallback,
      errorStatus: ZalmeLiaCoreErrors
  ): Runnable = Runnable {

    callback.onError(ApiError(errorStatus.code, "$errorStatus"))

  }
}
