package cz.zendavan.sdk.threeds

import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrivan.threedsecure.sdk.android.emvco.customization.UiCustomization
import com.dalrivan.threedsecure.sdk.android.ui.ChallengeActivity
import com.dalrivan.threedsecure.sdk.android.ui.TextChallengeActivity
import cz.zendavan.sdk.PaymentParams
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.ZendavanSecureSession
import cz.zendavan.sdk.awaitMain
import cz.zendavan.sdk.newActivity
import cz.zendavan.sdk.readySession
import cz.zendavan.sdk.typeInto
import cz.zendavan.sdk.ui.SecureCardDataCollector
import cz.zendavan.sdk.ui.SecureCvvField
import cz.zendavan.sdk.ui.SecureExpiryField
import cz.zendavan.sdk.ui.SecurePanField
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/** 3-D Secure outside devMode, through the 3DS SDK stand-in's challenge screens. */
@RunWith(RobolectricTestRunner::class)
class ThreeDsSdkTest {
    private lateinit var backend: BackendStandIn

    @Before fun start() { backend = BackendStandIn.start(0, null) }

    @After fun stop() { backend.stop() }

    /**
     * Header text and a 12 dp window corner radius, both read back from the challenge screen in
     * challengeScreenSubmittedEndsPaid.
     */
    private val config = ThreeDSConfig(
        uiCustomization = ThreeDSUiCustomization(toolbarStyle = ThreeDSToolbarStyle(headerText = "Bank check")),
        challengeWindowCornerRadiusDp = 12,
    )

    /** Pays with the challenge card; returns the challenge screen and the results list. */
    private fun challenge(): Pair<ChallengeActivity, MutableList<PaymentResult>> {
        val activity = newActivity()
        val session: ZendavanSecureSession = readySession(backend, activity, devMode = false, threeDSConfig = config)
        // With devMode off, the session must hold a ThreeDsTransactionHandler.
        assertTrue(session.challengeHandler is ThreeDsTransactionHandler)
        val pan = SecurePanField(activity)
        val expiry = SecureExpiryField(activity)
        val cvv = SecureCvvField(activity)
        activity.setContentView(LinearLayout(activity).apply { addView(pan); addView(expiry); addView(cvv) })
        typeInto(pan, "5555555555554444")
        typeInto(expiry, "1230")
        typeInto(cvv, "123")
        // Every callback is kept, not only the last; the submit test skips Pending entries while
        // it waits.
        val results = mutableListOf<PaymentResult>()
        val params = PaymentParams(email = "jan@example.com", price = 100, curr = "CZK", label = "Order", refId = "ref-3", fullName = "Jan Novak")
        session.processPayment(activity, SecureCardDataCollector(pan, expiry, cvv), params) { results += it }
        // Waits for the activity the payment starts and checks that it is the text challenge
        // screen before building that screen from the same intent.
        val intent = awaitMain { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(TextChallengeActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(TextChallengeActivity::class.java, intent).setup().get() to results
    }

    @Test fun challengeScreenSubmittedEndsPaid() {
        val (screen, results) = challenge()
        // TAG_TITLE finds the header view, which must show the configured header text.
        assertEquals("Bank check", screen.window.decorView.findViewWithTag<TextView>(ChallengeActivity.TAG_TITLE).text.toString())
        val background = screen.window.decorView.background as GradientDrawable
        // The radius is in pixels: 12 dp times the display density, so 24 at a density of 2.
        assertEquals(12 * screen.resources.displayMetrics.density, background.cornerRadius)
        // A plain activity's window background is not a GradientDrawable, so the rounded
        // background belongs to the challenge screen.
        assertFalse(newActivity().window.decorView.background is GradientDrawable)

        screen.window.decorView.findViewWithTag<TextView>(ChallengeActivity.TAG_SUBMIT).performClick()
        // Pending results are turned into null, so the wait goes on past them to the final result,
        // which must be Paid.
        assertTrue(awaitMain { results.lastOrNull()?.takeIf { it !is PaymentResult.Pending } } is PaymentResult.Paid)
    }

    @Test fun challengeScreenCancelledEndsCancelled() {
        val (screen, results) = challenge()
        screen.window.decorView.findViewWithTag<TextView>(ChallengeActivity.TAG_CANCEL).performClick()
        // Cancelling on the screen ends the payment as Cancelled.
        assertTrue(awaitMain { results.lastOrNull() } is PaymentResult.Cancelled)
    }

    @Test fun uiCustomizationMapsToTheSdkAndIsValidated() {
        val sdk = ThreeDSUiCustomization(
            buttons = mapOf(ThreeDSButtonType.SUBMIT to ThreeDSButtonStyle(backgroundColor = "#112233", cornerRadius = 8)),
            textBoxStyle = ThreeDSTextBoxStyle(borderWidth = 2, borderColor = "#80FF0000"),
        ).toSdkUiCustomization("Zrušit")
        // The style set for SUBMIT reaches the SDK, while CANCEL, left unset, gets #4287f5.
        assertEquals("#112233", sdk.getButtonCustomization(UiCustomization.ButtonType.SUBMIT).backgroundColor)
        assertEquals("#4287f5", sdk.getButtonCustomization(UiCustomization.ButtonType.CANCEL).backgroundColor)
        assertEquals(2, sdk.textBoxCustomization.borderWidth)
        // Without a toolbar buttonText, the argument of toSdkUiCustomization is used. The next
        // line shows that a set buttonText, Close, wins over it.
        assertEquals("Zrušit", sdk.toolbarCustomization.buttonText)
        assertEquals("Close", ThreeDSUiCustomization(toolbarStyle = ThreeDSToolbarStyle(buttonText = "Close")).toSdkUiCustomization("Zrušit").toolbarCustomization.buttonText)

        // Each style checks its values when built: a three-digit colour, font size 49, corner
        // radius 65 and border width 17 are each refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { ThreeDSToolbarStyle(backgroundColor = "#FFF") }
        assertThrows(IllegalArgumentException::class.java) { ThreeDSLabelStyle(textFontSize = 49) }
        assertThrows(IllegalArgumentException::class.java) { ThreeDSButtonStyle(cornerRadius = 65) }
        assertThrows(IllegalArgumentException::class.java) { ThreeDSTextBoxStyle(borderWidth = 17) }
        // Font size 8 and an eight-digit colour with alpha are accepted without throwing.
        ThreeDSLabelStyle(textFontSize = 8, headingTextColor = "#80FF0000")
    }
}
