/*
 * Runs whole card payments through ZendavanSecureSession against a BackendStandIn that is started
 * before each test and stopped after it, with all work driven on Robolectric's main looper. Each
 * payment builds fresh pan, expiry and CVV fields in the activity and types into them one key at a
 * time. It then either presses a SecurePayButton or calls processPayment directly. The pay helper
 * collects every result the callback delivers and pumps the looper until one arrives that is not
 * Pending, and it can act on a 3DS challenge dialog first. The tests expect particular card
 * numbers and expiries to end in particular results.
 */
package cz.zendavan.sdk

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cz.zendavan.sdk.ui.SecureCardDataCollector
import cz.zendavan.sdk.ui.SecureCvvField
import cz.zendavan.sdk.ui.SecureExpiryField
import cz.zendavan.sdk.ui.SecurePanField
import cz.zendavan.sdk.ui.SecurePayButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendStandIn
import java.time.Duration

/** Card payments against the backend stand-in, with its test cards. */
@RunWith(RobolectricTestRunner::class)
class CardPaymentTest {
    private lateinit var backend: BackendStandIn
    private lateinit var activity: FragmentActivity
    private lateinit var session: ZendavanSecureSession

    /**
     * The order matters: the session's dev server URL comes from the running backend. readySession
     * blocks until initialize succeeds, so every test starts with a Ready session.
     */
    @Before fun start() {
        backend = BackendStandIn.start(0, null)
        activity = newActivity()
        session = readySession(backend, activity)
    }

    @After fun stop() { backend.stop() }

    /**
     * Every payment is 100 CZK. Only fullName and preauth vary; an empty fullName is used to reach
     * MissingCardholderName.
     */
    private fun params(fullName: String = "Jan Novak", preauth: Boolean? = null) =
        PaymentParams(email = "jan@example.com", price = 100, curr = "CZK", label = "Order", refId = "ref-1", fullName = fullName, preauth = preauth)

    /**
     * Each call replaces the activity's content with three new fields, so repeated payments in one
     * test never reuse a filled field. The expiry is typed as four digits, and any slash is
     * written by the field itself.
     */
    private fun card(pan: String, expiry: String = "1230"): SecureCardDataCollector {
        val fields = Triple(SecurePanField(activity), SecureExpiryField(activity), SecureCvvField(activity))
        activity.setContentView(LinearLayout(activity).apply { addView(fields.first); addView(fields.second); addView(fields.third) })
        typeInto(fields.first, pan)
        typeInto(fields.second, expiry)
        typeInto(fields.third, "123")
        return SecureCardDataCollector(fields.first, fields.second, fields.third)
    }

    /** Pays with [pan]; returns every result delivered, the final one last. */
    private fun pay(pan: String, params: PaymentParams = params(), expiry: String = "1230", onDialog: ((Dialog) -> Unit)? = null): List<PaymentResult> {
        val results = mutableListOf<PaymentResult>()
        // The dialog already showing is remembered, so the wait below accepts only a dialog opened
        // by this payment. When onDialog is null, no dialog is awaited at all.
        val before = ShadowDialog.getLatestDialog()
        session.processPayment(activity, card(pan, expiry), params) { results += it }
        // The dialog is handled before waiting for the result, because for the challenge card the
        // final result depends on what is done to the dialog.
        onDialog?.invoke(awaitMain { ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing } })
        // Pending is passed over because a preauth payment delivers Pending first and its final
        // result later. The whole list, such as Pending followed by Authorized, is returned.
        awaitMain { results.lastOrNull()?.takeIf { it !is PaymentResult.Pending } }
        return results
    }

    /**
     * Lists a view and all its descendants depth first, with each parent before its children. It
     * is used to find the controls inside the challenge dialog.
     */
    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    /**
     * The button stays disabled while the fields are empty and enables once all three hold valid
     * input. The click then runs the payment, and the result arrives through the callback given to
     * setup.
     */
    @Test fun payButtonPressedWithAValidCardIsPaid() {
        val pan = SecurePanField(activity)
        val expiry = SecureExpiryField(activity)
        val cvv = SecureCvvField(activity)
        val button = SecurePayButton(activity)
        activity.setContentView(LinearLayout(activity).apply { listOf(pan, expiry, cvv, button).forEach { addView(it) } })
        var result: PaymentResult? = null
        button.setup(session, activity, SecureCardDataCollector(pan, expiry, cvv), { result = it }, params())
        assertTrue(!button.isEnabled)
        typeInto(pan, "4111111111111111")
        typeInto(expiry, "1230")
        typeInto(cvv, "123")
        assertTrue(button.isEnabled)
        button.performClick()
        assertTrue(awaitMain { result } is PaymentResult.Paid)
    }

    @Test fun backendAnswersEndInTheirResults() {
        // 4000000000000002 is expected to end Cancelled with reason 3DS_AUTH_FAIL.
        assertEquals("3DS_AUTH_FAIL", (pay("4000000000000002").last() as PaymentResult.Cancelled).errorReason)
        val preauth = pay("4242424242424242", params(preauth = true))
        assertTrue(preauth.first() is PaymentResult.Pending)
        assertTrue(preauth.last() is PaymentResult.Authorized)
        // A valid card number with expiry 1249 is expected to fail with PaymentNetworkError.
        assertEquals(PaymentResult.Failed(ZendavanError.PaymentNetworkError), pay("4111111111111111", expiry = "1249").last())
    }

    @Test fun devModeChallengeSubmittedCancelledOrUnanswered() {
        // In all three cases 5555555555554444 opens a challenge dialog. Here the first Button in
        // its view tree submits the challenge, and the payment ends Paid.
        val submitted = pay("5555555555554444") { dialog -> views(dialog.window!!.decorView).first { it is Button }.performClick() }
        assertTrue(submitted.last() is PaymentResult.Paid)
        // Cancelling goes through a clickable TextView. Button extends TextView, so buttons must
        // be excluded explicitly.
        val cancelled = pay("5555555555554444") { dialog ->
            views(dialog.window!!.decorView).first { it is TextView && it !is Button && it.hasOnClickListeners() }.performClick()
        }
        assertEquals("3DS_CHALLENGE_CANCELLED", (cancelled.last() as PaymentResult.Cancelled).errorReason)
        // The main looper clock is moved 31 minutes ahead without answering, so the challenge
        // times out with ACS_TIMEOUT.
        val unanswered = pay("5555555555554444") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31)) }
        assertEquals("ACS_TIMEOUT", (unanswered.last() as PaymentResult.Cancelled).errorReason)
    }

    @Test fun earlyFailuresAsCoded() {
        assertEquals(PaymentResult.Failed(ZendavanError.InvalidCardData), pay("4111111111111112").last())
        assertEquals(PaymentResult.Failed(ZendavanError.MissingCardholderName), pay("4111111111111111", params(fullName = "")).last())
        // This session is never initialized, so paying with it fails with SessionNotInitialized.
        session = ZendavanSecureSession.forDevelopment(
            "checkout-1", activity, devServerUrl = backend.baseUrl(), threeDSConfig = cz.zendavan.sdk.threeds.ThreeDSConfig(), lifecycleOwner = activity,
        )
        assertEquals(PaymentResult.Failed(ZendavanError.SessionNotInitialized), pay("4111111111111111").last())
    }

    @Test fun suspendFormReturnsTheFinalResultAfterPending() {
        val collector = card("4242424242424242")
        var result: PaymentResult? = null
        // The suspend overload returns one result, which is expected to be the final Paid rather
        // than an intermediate Pending. Dispatchers.Main runs on the looper that awaitMain pumps.
        CoroutineScope(Dispatchers.Main).launch { result = session.processPayment(activity, collector, params()) }
        assertTrue(awaitMain { result } is PaymentResult.Paid)
    }

    /**
     * This test uses its own controller so the owner can be destroyed while the challenge dialog
     * is showing. Exactly one Failed(PaymentNetworkError) must then be delivered, and the session
     * must fall back to NotInitialized.
     */
    @Test fun destroyingTheOwnerFailsAPaymentInProgress() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        activity = controller.get()
        session = readySession(backend, activity)
        val results = mutableListOf<PaymentResult>()
        session.processPayment(activity, card("5555555555554444"), params()) { results += it }
        awaitMain { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        controller.pause().stop().destroy()
        assertEquals(listOf(PaymentResult.Failed(ZendavanError.PaymentNetworkError)), results)
        assertEquals(SessionState.NotInitialized, session.sessionState)
    }

    @Test fun disposingWhileStatusPollingReportsNoFailure() {
        val results = mutableListOf<PaymentResult>()
        session.processPayment(activity, card("4242424242424242"), params(preauth = true)) { results += it }
        awaitMain { results.firstOrNull() }
        // The poller's next answer now waits for the main thread, which the dispose cancels.
        Thread.sleep(1000)
        session.dispose()
        // Pumping the looper once runs whatever the dispose posted to the main thread.
        awaitMain { true }
        // The second sleep leaves time for any late report to reach the backend before its events
        // are read.
        Thread.sleep(1000)
        // Disposing must not cause the backend to log any event containing EXCEPTION.
        assertEquals(listOf<String>(), backend.events().filter { it.contains("EXCEPTION") })
    }
}
