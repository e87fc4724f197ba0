/*
 * Hands its map and callback straight to session.performSignIn on invocation, so the sign-in
 * behaviour depends only on the map's contents.
 */
package io.zalmelia.zalmelia_core

import kotlinx.coroutines.CoroutineScope

import unnamed.SignInCallback
import unnamed.ZalmeLiaSession

internal class ZalmeLiaSessionSignInClosure(
    private val session: ZalmeLiaSession,
    private val map: Map<String, String>,
    private val callback: SignInCallback
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    session.performSignIn(map, callback)
  }
}
