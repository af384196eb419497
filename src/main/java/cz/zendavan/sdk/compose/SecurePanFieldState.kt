package cz.zendavan.sdk.compose

import android.content.Context

import cz.zendavan.sdk.ui.SecurePanField

/**
 * State holder for a secure PAN input field.
 *
 * Obtain via [rememberSecurePanFieldState].
 *
 * @see rememberSecurePanFieldState
 */
class SecurePanFieldState internal constructor(context: Context) {

    internal val view: SecurePanField = SecurePanField(context)

    val isValid: Boolean get() = view.isFieldValid
    /**
     * Only the last four digits are public; the view itself stays internal to the module.
     */
    val last4: String get() = view.getLast4()
}
