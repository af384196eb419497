/*
 * Runs a real card payment against BackendStandIn with a Czech session and watches the loading
 * view, the SecureLoadingOverlay dialog and the status view through it. It then checks the status
 * view's texts and colours on their own. The language checks resolve each supported code to a
 * string bundle through secureFieldsStrings and check that overrides in a Translation replace
 * single texts. Progress is driven either by a payment or directly by notifyPaymentProgress, and
 * ShadowDialog.getLatestDialog is how the tests see the overlay. The remaining tests cover a
 * custom loading text under a later translation, overlays bound to finishing or replaced
 * activities, and the font scaling of an XML loading text size.
 */
package cz.zendavan.sdk.ui

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cz.zendavan.sdk.PaymentParams
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.R
import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.ZendavanSecureSession
import cz.zendavan.sdk.awaitMain
import cz.zendavan.sdk.findView
import cz.zendavan.sdk.i18n.Translation
import cz.zendavan.sdk.i18n.cs.CzechTexts
import cz.zendavan.sdk.i18n.en.EnStrings
import cz.zendavan.sdk.i18n.secureFieldsStrings
import cz.zendavan.sdk.newActivity
import cz.zendavan.sdk.threeds.ThreeDSConfig
import cz.zendavan.sdk.typeInto
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendStandIn
import java.util.Locale

/** The loading view and overlay, the payment status view, and the 26 languages. */
@RunWith(RobolectricTestRunner::class)
class ProgressStatusLanguagesTest {
    private lateinit var backend: BackendStandIn
    /**
     * The English messages, which the other bundles are compared against.
     */
    private val en = EnStrings.messages

    @Before fun start() { backend = BackendStandIn.start(0, null) }

    @After fun stop() { backend.stop() }

    /**
     * Gives the text of the TextView that findView finds in the view; the test fails if there is
     * none.
     */
    private fun shownText(view: View): String = findView(view, TextView::class.java)!!.text.toString()

    @Test fun realPaymentShowsAndHidesTheSpinnerAndShowsItsStatusInTheSessionLanguage() {
        val activity = newActivity()
        val session = ZendavanSecureSession.forDevelopment(
            "checkout-1", activity, devServerUrl = backend.baseUrl(), threeDSConfig = ThreeDSConfig(),
            translation = Translation.Czech, lifecycleOwner = activity,
        )
        val pan = SecurePanField(activity)
        val expiry = SecureExpiryField(activity)
        val cvv = SecureCvvField(activity)
        val button = SecurePayButton(activity)
        val loading = SecureLoadingView(activity)
        val status = SecurePaymentStatusView(activity)
        activity.setContentView(LinearLayout(activity).apply { listOf(pan, expiry, cvv, button, loading, status).forEach { addView(it) } })
        // The loading view and the overlay are set up before the progress listener below is added.
        loading.setup(session)
        SecureLoadingOverlay().setup(session, activity)
        status.translation = session.translation
        val shownWhileProcessing = mutableListOf<Boolean>()
        // Records, each time progress starts, whether the loading view is visible and the latest
        // dialog is showing.
        session.addPaymentProgressListener { on ->
            if (on) shownWhileProcessing += loading.visibility == View.VISIBLE && ShadowDialog.getLatestDialog()?.isShowing == true
        }
        var result: PaymentResult? = null
        // The result callback also shows the result in the status view, so its Czech text can be
        // checked at the end.
        button.setup(session, activity, SecureCardDataCollector(pan, expiry, cvv), { result = it; status.showStatus(it) },
            PaymentParams(email = "jan@example.com", price = 100, curr = "CZK", label = "Order", refId = "ref-8", fullName = "Jan Novák"))
        var init: Result<Unit>? = null
        session.initialize { init = it }
        awaitMain { init }
        typeInto(pan, "4111111111111111")
        typeInto(expiry, "1230")
        typeInto(cvv, "123")
        // Before any tap, the pay button already shows the Czech text from the session's
        // translation.
        assertEquals(CzechTexts.strings.payButtonText, shownText(button))
        button.performClick()
        assertTrue(awaitMain { result } is PaymentResult.Paid)
        // Progress started exactly once, and the spinner and overlay were both up at that moment.
        assertEquals(listOf(true), shownWhileProcessing)
        // After the payment both are hidden again.
        assertEquals(View.GONE, loading.visibility)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(CzechTexts.strings.statusPaid, shownText(status))
    }

    @Test fun statusViewShowsEachResultKindInItsColours() {
        val view = SecurePaymentStatusView(newActivity())
        val text = findView(view, TextView::class.java)!!
        fun shows(result: PaymentResult, expected: String, colour: Int) {
            view.showStatus(result)
            assertEquals(expected, text.text.toString())
            assertEquals(colour, text.currentTextColor)
        }
        // Paid and Authorized use the success colours, Pending the warning colours, and every
        // other kind checked here the error colours.
        shows(PaymentResult.Paid("t"), en.statusPaid, SuccessColors.text)
        shows(PaymentResult.Authorized("t"), en.statusAuthorized, SuccessColors.text)
        shows(PaymentResult.Pending("t"), en.statusPending, WarningColors.text)
        shows(PaymentResult.ThreeDSDenied, en.errorThreeDSDenied, ErrorColors.text)
        // A Cancelled text follows errorReason: 3DS_CHALLENGE_CANCELLED and ACS_TIMEOUT get their
        // own messages, while CUSTOMER_CLICK gets the general one.
        shows(PaymentResult.Cancelled("3DS_CHALLENGE_CANCELLED", "t"), en.errorThreeDSChallengeCancelled, ErrorColors.text)
        shows(PaymentResult.Cancelled("ACS_TIMEOUT", "t"), en.errorThreeDSChallengeTimedOut, ErrorColors.text)
        shows(PaymentResult.Cancelled("CUSTOMER_CLICK", "t"), en.errorCancelled, ErrorColors.text)
        // A Failed result shows its error's own message.
        shows(PaymentResult.Failed(ZendavanError.PaymentNetworkError), ZendavanError.PaymentNetworkError.message, ErrorColors.text)
        view.showError("Backend unreachable")
        assertEquals("Backend unreachable", text.text.toString())
        view.clear()
        // clear hides the whole view.
        assertEquals(View.GONE, view.visibility)
    }

    @Test fun everySupportedCodeResolvesToItsOwnBundle() {
        val bundles = ZendavanSecureSession.supportedLanguageCodes.associateWith { secureFieldsStrings(Translation.forLanguageCode(it)) }
        // With 26 distinct bundles, no two supported codes resolve to the same one.
        assertEquals(26, bundles.values.toSet().size)
        // No language other than en reuses the English invalid-card text.
        bundles.filterKeys { it != "en" }.values.forEach { assertNotEquals(en.panInvalidError, it.panInvalidError) }
        // A Translation with only payButtonText set changes that text.
        assertEquals("Go", secureFieldsStrings(Translation(payButtonText = "Go")).payButtonText)
        val german = secureFieldsStrings(Translation.German.copy(payButtonText = "Kaufen"))
        assertEquals("Kaufen", german.payButtonText)
        // Copying German with a new button text keeps its other texts.
        assertEquals(secureFieldsStrings(Translation.German).errorThreeDSDenied, german.errorThreeDSDenied)
        // The nb locale and the nn code both give the same Norwegian instance.
        assertSame(Translation.Norwegian, Translation.forLocale(Locale("nb")))
        assertSame(Translation.Norwegian, Translation.forLanguageCode("nn"))
    }

    @Test fun customLoadingTextStaysOverATranslationAndAFinishingActivityGetsNoOverlay() {
        val activity = newActivity()
        val session = ZendavanSecureSession.forDevelopment(
            "checkout-1", activity, devServerUrl = backend.baseUrl(), threeDSConfig = ThreeDSConfig(), lifecycleOwner = activity,
        )
        val loading = SecureLoadingView(activity)
        loading.setup(session)
        loading.setLoadingText("Moment, please")
        // Text set through setLoadingText outlasts a translation set later.
        loading.translation = Translation.Polish
        // The label is the second child of the view's first child.
        assertEquals("Moment, please", ((loading.getChildAt(0) as ViewGroup).getChildAt(1) as TextView).text.toString())

        val finishing = newActivity()
        SecureLoadingOverlay().setup(session, finishing)
        // The activity finishes after the overlay has been set up on it.
        finishing.finish()
        val before = ShadowDialog.getLatestDialog()
        session.notifyPaymentProgress(true)
        awaitMain { true }
        // No new dialog appeared, so a finishing activity gets no overlay.
        assertEquals(before, ShadowDialog.getLatestDialog())
        session.notifyPaymentProgress(false)
    }

    @Test fun overlayFollowsItsLatestActivityAndAlwaysClosesAtTheEnd() {
        val first = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val second = newActivity()
        val session = ZendavanSecureSession.forDevelopment(
            "checkout-1", second, devServerUrl = backend.baseUrl(), threeDSConfig = ThreeDSConfig(), lifecycleOwner = second,
        )
        val overlay = SecureLoadingOverlay()
        // Set up on two activities in turn. The first is then destroyed, yet starting progress
        // still shows a dialog.
        overlay.setup(session, first.get())
        overlay.setup(session, second)
        first.pause().stop().destroy()
        session.notifyPaymentProgress(true)
        val dialog = awaitMain { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // Turning loading off while the dialog is up must not stop the end of progress from
        // closing it.
        overlay.isLoadingEnabled = false
        session.notifyPaymentProgress(false)
        assertFalse(dialog.isShowing)
    }

    @Test fun xmlLoadingTextSizeIsScaledByTheFontScaleOnce() {
        // A font scale of 2 doubles sizes given in sp.
        RuntimeEnvironment.setFontScale(2f)
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.loadingTextSize, "10sp").build()
        val loading = SecureLoadingView(newActivity(), attrs)
        val label = (loading.getChildAt(0) as ViewGroup).getChildAt(1) as TextView
        // 10sp at scale 2 gives 20 times the density in pixels; scaling twice would give 40.
        assertEquals(20f * loading.resources.displayMetrics.density, label.textSize)
    }
}
