package cz.zendavan.sdk.compose

import android.content.Context

import cz.zendavan.sdk.ZendavanSecureSession
import cz.zendavan.sdk.ui.SecureFullNameField

/**
 * State holder for the secure full-name input field.
 *
 * Wraps a [SecureFullNameField]. Bind this state to a session via [attachTo].
 *
 * @see cz.zendavan.sdk.ui.SecureFullNameField
 * @see rememberSecureFullNameFieldState
 */
class SecureFullNameFieldState internal constructor(context: Context) {

    /**
     * One view per state instance, created with the state.
     */
    internal val view: SecureFullNameField = SecureFullNameField(context)

    /** Current value of the field. */
    internal val value: String get() = view.value

    /** Whether the current field value is valid. */
    val isValid: Boolean get() = view.isFieldValid

    /**
     * Requests focus on this field.
     */
    fun requestFocus() {
        view.requestFocus()
    }

    /**
     * Triggers validation on this field.
     */
    fun triggerValidation() {
        view.triggerValidation()
    }

    /**
     * Attaches this state to a [ZendavanSecureSession].
     *
     * @param session The session to bind to
     */
    fun attachTo(session: ZendavanSecureSession) {
        // Replaces any full-name field the session held before.
        session.fullNameField = view
    }

    /**
     * Detaches this state from a session. No-op if it isn't currently attached.
     *
     * @param session The session to unbind from
     */
    fun detachFrom(session: ZendavanSecureSession) {
        // Identity check: clears the session only if it still holds this view, leaving a field
        // attached later by another state untouched.
        if (session.fullNameField === view) {
            session.fullNameField = null
        }
    }
}
