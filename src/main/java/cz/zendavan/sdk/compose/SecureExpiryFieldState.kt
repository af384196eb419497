package cz.zendavan.sdk.compose

import android.content.Context
import cz.zendavan.sdk.ui.SecureExpiryField

/**
 * State holder for the secure expiry date input field View.
 *
 * Wraps [SecureExpiryField] for use in Jetpack Compose environments.
 */
class SecureExpiryFieldState internal constructor(context: Context) {
    /**
     * One expiry view per state, created from the context at construction.
     */
    internal val view: SecureExpiryField = SecureExpiryField(context)

    /**
     * Each read asks the view again, so the value tracks the current input.
     */
    val isValid: Boolean get() = view.isFieldValid

    fun requestFocus() {
        view.requestFocus()
    }
}
