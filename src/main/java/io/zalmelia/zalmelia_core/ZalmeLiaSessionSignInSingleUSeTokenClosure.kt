/*
 * On invocation, delegates entirely to session.performSignIn with the stored map and callback, and
 * the CoroutineScope argument plays no part.
 */
package io.zalmelia.zalmelia_core

import kotlinx.coroutines.CoroutineScope

import unnamed.SignInCallback
import unnamed.ZalmeLiaSession

internal class ZalmeLiaSessionSignInSingleUSeTokenClosure(
    private val session: ZalmeLiaSession,
    private val map: Map<String, String>,
    private val callback: SignInCallback
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    session.performSignIn(map, callback)
  }
}
