/*
 * Builds a checkout screen from the SDK's Compose wrappers inside a started activity with a Ready
 * session, then drives the embedded native views the same way the View tests do. Each remembered
 * state exposes its field as view. The pay button hands out its SecurePayButton through onUpdate,
 * and the test waits for it before acting. Replacing the content with an empty composition
 * disposes the wrappers. After that the session must no longer hold the full-name field, and the
 * button must be disabled.
 */
package cz.zendavan.sdk.compose

import android.view.ContextThemeWrapper
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import cz.zendavan.sdk.PaymentParams
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.awaitMain
import cz.zendavan.sdk.readySession
import cz.zendavan.sdk.typeInto
import cz.zendavan.sdk.ui.SecurePayButton
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStandIn

/** A checkout screen written with the Compose wrappers, composed in an activity. */
@RunWith(RobolectricTestRunner::class)
class ComposeTest {
    private lateinit var backend: BackendStandIn

    @Before fun start() { backend = BackendStandIn.start(0, null) }

    @After fun stop() { backend.stop() }

    @Test fun composedScreenTakesAPaymentAndLetsGoOnDispose() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val session = readySession(backend, activity)
        // These are assigned inside the composition and read only after awaitMain has seen the
        // button, by which point composition has run.
        lateinit var pan: SecurePanFieldState
        lateinit var expiry: SecureExpiryFieldState
        lateinit var cvv: SecureCvvFieldState
        lateinit var name: SecureFullNameFieldState
        var payButton: SecurePayButton? = null
        var result: PaymentResult? = null
        val params = PaymentParams(email = "jan@example.com", price = 500, curr = "CZK", label = "Order", refId = "ref-c")
        activity.setContent {
            pan = rememberSecurePanFieldState()
            expiry = rememberSecureExpiryFieldState()
            cvv = rememberSecureCvvFieldState()
            name = rememberSecureFullNameFieldState()
            // Passing the name state together with the session makes that field the session's
            // fullNameField, as the test asserts below.
            val collector = rememberSecureDataCollector(pan, expiry, cvv, name, session)
            SecurePanField(pan)
            SecureExpiryField(expiry)
            SecureCvvField(cvv)
            SecureFullNameField(name)
            // onUpdate hands over the native SecurePayButton, which the test keeps so it can check
            // whether it is enabled and click it.
            SecurePayButton(session, collector, { result = it }, { params }, onUpdate = { payButton = it })
            SecureGooglePayButton(session, { }, { params })
            SecureLoadingIndicator(rememberLoadingIndicatorState(session))
            SecurePaymentStatusView(rememberPaymentStatusState())
        }
        // Waits until composition has produced the button. Before any typing, it must be disabled.
        val button = awaitMain { payButton }
        assertSame(name.view, session.fullNameField)
        assertFalse(button.isEnabled)

        typeInto(pan.view, "4111111111111111")
        typeInto(expiry.view, "1230")
        typeInto(cvv.view, "123")
        // The button becomes enabled only after all four fields, including this accented full
        // name, have been filled.
        typeInto(name.view, "Jana Nováková")
        assertTrue(button.isEnabled)
        button.performClick()
        assertTrue(awaitMain { result?.takeIf { it !is PaymentResult.Pending } } is PaymentResult.Paid)

        // Setting empty content disposes the earlier composition, and the wait polls until the
        // session has dropped the name field.
        activity.setContent { }
        awaitMain { if (session.fullNameField == null) true else null }
        assertNull(session.fullNameField)
        assertFalse(button.isEnabled)
    }

    /**
     * LocalContext is a ContextThemeWrapper around the activity, not the activity itself. The test
     * passes once the button is reported through onUpdate; otherwise awaitMain fails on its
     * timeout.
     */
    @Test fun payButtonFindsItsActivityBehindAContextWrapper() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val session = readySession(backend, activity)
        var payButton: SecurePayButton? = null
        activity.setContent {
            CompositionLocalProvider(LocalContext provides ContextThemeWrapper(activity, 0)) {
                val collector = rememberSecureDataCollector(rememberSecurePanFieldState(), rememberSecureExpiryFieldState(), rememberSecureCvvFieldState())
                SecurePayButton(session, collector, { }, { PaymentParams(email = "jan@example.com", price = 500, curr = "CZK", label = "Order", refId = "ref-w") }, onUpdate = { payButton = it })
            }
        }
        awaitMain { payButton }
    }
}
