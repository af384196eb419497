package cz.zendavan.example

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cz.zendavan.sdk.PaymentResult
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendStandIn

/**
 * Runs the example in its Android host (Robolectric) against the backend stand-in, plays the user
 * (types the card given by -Dcard, default 4111111111111111, presses Pay and confirms a 3-D
 * Secure dialog if one opens) and prints the
 * result and the status view's text. Started from the README.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutExample {
    @Test fun run() {
        // The finally block stops the backend even when a wait times out or an assertion fails.
        val backend = BackendStandIn.start(0, null)
        try {
            val intent = Intent(RuntimeEnvironment.getApplication(), CheckoutActivity::class.java)
                .putExtra(CheckoutActivity.EXTRA_SERVER, backend.baseUrl())
            // setup() runs the activity through create, start and resume, so onCreate has already
            // built the session.
            val activity = Robolectric.buildActivity(CheckoutActivity::class.java, intent).setup().get()
            await { activity.session.isInitialized }
            val card = System.getProperty("card") ?: "4111111111111111"
            type(activity.panField, card)
            type(activity.expiryField, "1230")
            type(activity.cvvField, "123")
            type(activity.nameField, "Jana Novakova")
            await { activity.payButton.isEnabled }
            activity.payButton.performClick()
            await {
                // A challenge card opens the devMode 3-D Secure dialog: the user confirms it.
                ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { find(it.window!!.decorView, Button::class.java)?.performClick() }
                activity.lastResult?.takeIf { it !is PaymentResult.Pending } != null
            }
            println("Card typed: $card")
            println("PaymentResult: ${activity.lastResult}")
            println("Status view shows: ${texts(activity.statusView).joinToString(" | ")}")
        } finally {
            backend.stop()
        }
    }

    private fun type(field: View, text: String) {
        val edit = find(field, EditText::class.java)!!
        edit.requestFocus()
        // Characters are inserted one at a time at the cursor, so the field's text handling sees
        // each keystroke. coerceAtLeast(0) covers selectionEnd being -1 when there is no
        // selection.
        text.forEach { edit.text.insert(edit.selectionEnd.coerceAtLeast(0), it.toString()) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Searches depth first and also checks the view itself, so it returns the first match in
     * layout order, or null.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /**
     * Collects visible, non-empty TextView texts depth first, in layout order.
     */
    private fun texts(view: View): List<String> = when {
        view is TextView && view.visibility == View.VISIBLE && view.text.isNotEmpty() -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Checks the condition about every 10 ms, idling the main looper each time, and throws
     * IllegalStateException once 30 seconds have passed.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "the example timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
