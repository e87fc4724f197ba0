/*
 * Has the same body as the other sign-in closures, forwarding map and callback to
 * session.performSignIn, so any multi-factor difference must lie in the map.
 */
package io.zalmelia.zalmelia_core

import kotlinx.coroutines.CoroutineScope

import unnamed.SignInCallback
import unnamed.ZalmeLiaSession

internal class ZalmeLiaSessionSignInMultiFactorClosure(
    private val session: ZalmeLiaSession,
    private val map: Map<String, String>,
    private val callback: SignInCallback
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    session.performSignIn(map, callback)
  }
}
