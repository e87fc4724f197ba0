/*
 * When invoked as a suspend block, passes its parameter map and SignInCallback unchanged to
 * session.performSignIn and ignores the given scope.
 */
package io.zalmelia.zalmelia_core

import kotlinx.coroutines.CoroutineScope

import unnamed.SignInCallback
import unnamed.ZalmeLiaSession

internal class ZalmeLiaSessionOpenIdSignInClosure(
    private val session: ZalmeLiaSession,
    private val map: Map<String, String>,
    private val callback: SignInCallback
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    session.performSignIn(map, callback)
  }
}
