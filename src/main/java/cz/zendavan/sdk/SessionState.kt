/*
 * Lifecycle states of a secure session; Failed carries the error.
 */
package cz.zendavan.sdk

sealed class SessionState {
    data object NotInitialized : SessionState()
    data object Initializing : SessionState()
    data object Ready : SessionState()
    data class Failed(val error: ZendavanError) : SessionState()
}
