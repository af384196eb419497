/*
 * Suspend action that marks the session initialized and Ready, runs the queued init-ready
 * listeners, then the Google Pay listeners if configured, then reports success.
 */
package cz.zendavan.sdk

import kotlinx.coroutines.CoroutineScope

/**
 * Marks the session ready, runs the queued actions and reports success.
 */
internal class SessionReadyAction(
    private val session: ZendavanSecureSession,
    private val completion: (Result<Unit>) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        session.isInitialized = true
        session.sessionState = SessionState.Ready
        val readyListeners: List<() -> Unit>
        // Copy and clear under the lock, so listeners run outside it and this batch is not run
        // again from the list.
        synchronized(session.listeners.lock) {
            @Suppress("UNCHECKED_CAST")
            readyListeners = session.listeners.initReadyListeners.toList() as List<() -> Unit>
            session.listeners.initReadyListeners.clear()
        }
        readyListeners.forEach { it() }
        if (session.isGooglePayConfigured) {
            session.listeners.runGooglePayReadyListeners()
        }
        completion(Result.success(Unit))
    }
}
