package cz.zendavan.sdk.compose

import android.content.Context
import cz.zendavan.sdk.ui.SecureCvvField

/**
 * State holder for the secure CVV input field View.
 *
 * Wraps [SecureCvvField] for use in Jetpack Compose environments.
 */
class SecureCvvFieldState internal constructor(context: Context) {
    /**
     * One CVV view per state, created from the context at construction.
     */
    internal val view: SecureCvvField = SecureCvvField(context)

    /**
     * Asked of the view on every read, never cached.
     */
    val isValid: Boolean get() = view.isFieldValid

    fun requestFocus() {
        view.requestFocus()
    }
}
