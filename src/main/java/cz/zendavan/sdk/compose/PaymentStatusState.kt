package cz.zendavan.sdk.compose

import android.content.Context
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.i18n.Translation
import cz.zendavan.sdk.ui.SecurePaymentStatusView

/**
 * State holder for the secure payment status View.
 *
 * Wraps [SecurePaymentStatusView] for use in Jetpack Compose environments.
 * Allows displaying payment results in a Compose layout.
 */
class PaymentStatusState(context: Context) {

    /**
     * Built once from the given context; every member below delegates to this single view.
     */
    internal val view: SecurePaymentStatusView = SecurePaymentStatusView(context)

    /** Translation for the status UI strings. */
    var translation: Translation
        get() = view.translation
        set(value) { view.translation = value }

    /** Show the given payment result. */
    fun showStatus(result: PaymentResult) = view.showStatus(result)

    /** Show an error message. */
    fun showError(message: String) = view.showError(message)

    /** Clear the displayed status and error. */
    fun clear() = view.clear()
}
