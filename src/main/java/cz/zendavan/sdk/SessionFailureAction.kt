/*
 * Suspend action, invoked with a coroutine scope, that marks the session failed and reports the
 * exception through its completion callback.
 */
package cz.zendavan.sdk

import kotlinx.coroutines.CoroutineScope

/**
 * Marks the session failed and reports the failure.
 */
internal class SessionFailureAction(
    private val session: ZendavanSecureSession,
    private val error: ZendavanError,
    private val completion: (Result<Unit>) -> Unit,
    private val exception: Throwable,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // State is set before the callback runs, so the callback already sees Failed.
        session.sessionState = SessionState.Failed(error)
        completion(Result.failure(exception))
    }
}
