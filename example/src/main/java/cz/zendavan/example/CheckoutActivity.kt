/*
 * Builds the whole checkout screen in code and wires it to one development session. The card
 * fields, pay button, spinner and status view go into a vertical layout in the order listed. The
 * session is created with this activity as its lifecycle owner and then shared with the loading
 * view, the status view's translation and the pay button. The pay button's callback stores each
 * result in lastResult and shows it. CheckoutExample reads the public lateinit fields and
 * lastResult to drive the screen and check it.
 */
package cz.zendavan.example

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import cz.zendavan.sdk.PaymentParams
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.ZendavanSecureSession
import cz.zendavan.sdk.threeds.ThreeDSConfig
import cz.zendavan.sdk.ui.SecureCardDataCollector
import cz.zendavan.sdk.ui.SecureCvvField
import cz.zendavan.sdk.ui.SecureExpiryField
import cz.zendavan.sdk.ui.SecureFullNameField
import cz.zendavan.sdk.ui.SecureLoadingView
import cz.zendavan.sdk.ui.SecurePanField
import cz.zendavan.sdk.ui.SecurePayButton
import cz.zendavan.sdk.ui.SecurePaymentStatusView

/**
 * A checkout screen as an app writes it: a dev-build session against the backend given in the
 * intent (EXTRA_SERVER), the card fields, the pay button, a spinner and the payment's status.
 */
class CheckoutActivity : FragmentActivity() {
    lateinit var session: ZendavanSecureSession
    lateinit var panField: SecurePanField
    lateinit var expiryField: SecureExpiryField
    lateinit var cvvField: SecureCvvField
    lateinit var nameField: SecureFullNameField
    lateinit var payButton: SecurePayButton
    lateinit var statusView: SecurePaymentStatusView
    var lastResult: PaymentResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        panField = SecurePanField(this)
        expiryField = SecureExpiryField(this)
        cvvField = SecureCvvField(this)
        nameField = SecureFullNameField(this)
        payButton = SecurePayButton(this)
        statusView = SecurePaymentStatusView(this)
        val loadingView = SecureLoadingView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf(panField, expiryField, cvvField, nameField, payButton, loadingView, statusView).forEach { addView(it) }
        })

        session = ZendavanSecureSession.forDevelopment(
            checkoutId = "example-checkout",
            context = this,
            devServerUrl = intent.getStringExtra(EXTRA_SERVER) ?: "http://127.0.0.1:8080",
            threeDSConfig = ThreeDSConfig(),
            lifecycleOwner = this,
        )
        session.fullNameField = nameField
        loadingView.setup(session)
        statusView.translation = session.translation
        // The collector takes only the number, expiry and CVV fields; the name field reaches the
        // session through fullNameField instead.
        val collector = SecureCardDataCollector(panField, expiryField, cvvField)
        payButton.setup(session, this, collector, { result ->
            lastResult = result
            statusView.showStatus(result)
        }, PaymentParams(email = "buyer@example.com", price = 1990, curr = "CZK", label = "Example order", refId = "order-1"))
        // Only a failure is shown. If the exception has no message, its toString is shown instead.
        session.initialize { result -> result.exceptionOrNull()?.let { statusView.showError(it.message ?: "$it") } }
    }

    companion object {
        const val EXTRA_SERVER = "server"
    }
}
