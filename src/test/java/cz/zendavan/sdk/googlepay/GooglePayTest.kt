/*
 * Drives the Google Pay button end to end under Robolectric, against a new BackendStandIn for each
 * test. showButton builds a development session, lays out and sets up the button, and waits for
 * the button to appear after initialize. tap clicks the button's inner view. openSheet picks up
 * the IntentSender request and builds the started PaymentSheetActivity. press clicks a tagged view
 * on that sheet and routes the sheet's result back through the activity result registry. Every
 * PaymentResult lands in the shared result field, which the tests read through awaitMain and must
 * reset to null before a later phase uses it.
 */
package cz.zendavan.sdk.googlepay

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentSheetActivity
import cz.zendavan.sdk.PaymentParams
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.ZendavanSecureSession
import cz.zendavan.sdk.awaitMain
import cz.zendavan.sdk.newActivity
import cz.zendavan.sdk.threeds.ThreeDSConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class GooglePayTest {
    private lateinit var backend: BackendStandIn
    private lateinit var activity: FragmentActivity
    private lateinit var session: ZendavanSecureSession
    private lateinit var button: SecureGooglePayButton
    /**
     * Written by the button's result callback and null until a payment ends.
     * failuresBeforeAndAfterTheSheet clears it between phases so an old result is not read again.
     */
    private var result: PaymentResult? = null

    /**
     * Each test gets its own BackendStandIn instance, so events recorded for one test cannot end
     * another test's wait.
     */
    @Before fun start() { backend = BackendStandIn.start(0, null) }

    @After fun stop() { backend.stop() }

    /** The button in an activity, set up before initialize; it shows once Google Pay is ready. */
    private fun showButton(curr: String = "CZK", country: String = "CZ") {
        activity = newActivity()
        session = ZendavanSecureSession.forDevelopment(
            "checkout-gp", activity, devServerUrl = backend.baseUrl(), threeDSConfig = ThreeDSConfig(), lifecycleOwner = activity,
        )
        button = SecureGooglePayButton(activity)
        // The button gets a fixed 400 by 100 layout size inside the content view.
        activity.setContentView(FrameLayout(activity).apply { addView(button, FrameLayout.LayoutParams(400, 100)) })
        // Parameters come from a lambda, so the curr and country given to showButton are captured
        // in it. The result callback only stores into result.
        button.setup(session, activity, { result = it }, {
            PaymentParams(email = "jan@example.com", price = 12345, curr = curr, country = country, label = "Order", refId = "ref-1", fullName = "Jan Novak")
        })
        // Before initialize the button must be GONE.
        assertEquals(View.GONE, button.visibility)
        session.initialize { }
        // awaitMain gets true once the button is VISIBLE and null before that.
        awaitMain { if (button.visibility == View.VISIBLE) true else null }
    }

    /**
     * The click goes to the button's first child, not to the button itself.
     */
    private fun tap() = button.getChildAt(0).performClick()

    private fun openSheet(): Pair<Activity, ShadowActivity.IntentSenderRequest> {
        // Waits for the IntentSender request that Robolectric's ShadowActivity records for the
        // activity. Its requestCode is needed later to route the result back.
        val request = awaitMain { shadowOf(activity).lastIntentSenderRequest }
        // The sheet is built from the intent the application recorded as started next, and is run
        // through the full setup lifecycle.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(PaymentSheetActivity::class.java, intent).setup().get() to request
    }

    private fun press(tag: String, checkSheet: (Activity) -> Unit = {}): PaymentResult {
        val (sheet, request) = openSheet()
        checkSheet(sheet)
        // Taps the sheet view that carries the given tag, such as pay or cancel.
        sheet.window.decorView.findViewWithTag<View>(tag).performClick()
        // Hands the sheet's result code and intent to the activity result registry under the
        // original request code. This is the path by which the launching side receives the outcome
        // in this test.
        activity.activityResultRegistry.dispatchResult(request.requestCode, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
        return awaitMain { result }
    }

    @Test fun readyButtonTappedAndSheetConfirmedIsPaid() {
        // The lower-case country cz is passed so that the check below can see it sent in the
        // request as CZ.
        showButton(country = "cz")
        tap()
        assertTrue(press("pay") { sheet ->
            val request = JSONObject(sheet.intent.getStringExtra(PaymentSheetActivity.EXTRA_REQUEST)!!)
            assertEquals("CZ", request.getJSONObject("transactionInfo").getString("countryCode"))
        } is PaymentResult.Paid)
    }

    @Test fun secondSheetRequestWhileOneIsOpenIsRefused() {
        showButton()
        // appHandler is the default uncaught exception handler before any sheet; sheetHandler is
        // the one in place once the sheet request exists.
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        tap()
        awaitMain { shadowOf(activity).lastIntentSenderRequest }
        val sheetHandler = Thread.getDefaultUncaughtExceptionHandler()
        // single also checks that exactly one GooglePayFragment was added.
        val fragment = activity.supportFragmentManager.fragments.single { it is GooglePayFragment } as GooglePayFragment
        val resolution = PendingIntent.getActivity(activity, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        var second: Result<PaymentData>? = null
        // A task that has already failed with a RESOLUTION_REQUIRED ResolvableApiException, built
        // on an empty immutable PendingIntent, is offered while the first sheet is still open.
        fragment.requestPayment(Tasks.forException(ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, "sheet", resolution)))) { second = it }
        assertTrue(awaitMain { second }.isFailure)
        // The refusal must leave the open sheet's handler in place, and finishing the first sheet
        // must bring back the handler from before the tap.
        assertSame(sheetHandler, Thread.getDefaultUncaughtExceptionHandler())
        assertTrue(press("pay") is PaymentResult.Paid)
        assertSame(appHandler, Thread.getDefaultUncaughtExceptionHandler())
    }

    @Test fun closedSheetIsCancelledAndReported() {
        showButton()
        tap()
        // Closing the sheet through its cancel view gives Cancelled with the reason
        // CUSTOMER_CLICK.
        val cancelled = press("cancel") as PaymentResult.Cancelled
        assertEquals("CUSTOMER_CLICK", cancelled.errorReason)
        // Waits for a backend event that names both GOOGLE_PAY_CANCELLED and this transaction's
        // id. firstOrNull keeps giving null until such an event arrives.
        awaitMain { backend.events().firstOrNull { it.contains("GOOGLE_PAY_CANCELLED") && it.contains(cancelled.transId) } }
    }

    @Test fun failuresBeforeAndAfterTheSheet() {
        // Currency XXX makes payment creation fail, so the result comes before any sheet opens.
        showButton(curr = "XXX")
        tap()
        assertEquals(PaymentResult.Failed(ZendavanError.PaymentCreateFailed), awaitMain { result })

        // Cleared so the next wait sees only the new phase's result.
        result = null
        // showButton builds a new activity, session and button for this phase.
        showButton()
        tap()
        val (_, request) = openSheet()
        val data = Intent()
        // Payment data whose tokenizationData has a type but no token is returned as RESULT_OK,
        // and the payment ends as GooglePayFailed.
        PaymentData.fromJson("""{"apiVersion":2,"paymentMethodData":{"type":"CARD","tokenizationData":{"type":"PAYMENT_GATEWAY"}}}""").putIntoIntent(data)
        activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, data)
        assertEquals(PaymentResult.Failed(ZendavanError.GooglePayFailed), awaitMain { result })

        result = null
        showButton()
        // With the gateway removed after the button is shown, a tap ends in
        // GooglePayNotConfigured.
        session.googlePayGateway = null
        tap()
        awaitMain { result }
        assertEquals(PaymentResult.Failed(ZendavanError.GooglePayNotConfigured), result)
    }
}
