/*
 * Lets tests run the SDK's asynchronous work to completion on Robolectric's main looper. awaitMain
 * idles the looper and polls a getter until it returns non-null, and readySession and the tests
 * block on it. typeInto finds the SecureEditText inside a field and inserts text at the cursor one
 * character at a time, so the field's input filter sees each key.
 */
package cz.zendavan.sdk

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import cz.zendavan.sdk.threeds.ThreeDSConfig
import cz.zendavan.sdk.ui.SecureEditText
import cz.zendavan.sdk.ui.SecureTextField
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/** Runs the main looper until [get] gives a value, as an app's main thread would. */
fun <T> awaitMain(timeoutMs: Long = 20_000, get: () -> T?): T {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling first runs any posted callbacks, so a value they set is seen on the same pass.
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        // The deadline is checked only after an empty get, so a value that is ready at the
        // deadline still counts.
        if (System.currentTimeMillis() > deadline) fail("timed out waiting on the main looper")
        // The sleep gives background threads time to post their results to the looper.
        Thread.sleep(10)
    }
}

/**
 * setup() moves the activity through create, start and resume.
 */
fun newActivity(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

/** A dev-build session against the backend stand-in, initialized and Ready. */
fun readySession(
    backend: BackendStandIn,
    activity: FragmentActivity,
    devMode: Boolean = true,
    checkoutId: String = "checkout-1",
    threeDSConfig: ThreeDSConfig = ThreeDSConfig(),
): ZendavanSecureSession {
    val session = ZendavanSecureSession.forDevelopment(
        checkoutId = checkoutId,
        context = activity,
        devServerUrl = backend.baseUrl(),
        devMode = devMode,
        threeDSConfig = threeDSConfig,
        lifecycleOwner = activity,
    )
    var result: Result<Unit>? = null
    session.initialize { result = it }
    // getOrThrow makes a failed init throw here, so the calling test fails during setup.
    awaitMain { result }.getOrThrow()
    return session
}

/**
 * Searches depth first, checking the view itself before its children in order, and returns the
 * first match, or null if there is none.
 */
fun <T : View> findView(view: View, type: Class<T>): T? {
    if (type.isInstance(view)) return type.cast(view)
    if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), type)?.let { return it }
    return null
}

fun editOf(field: SecureTextField): SecureEditText = findView(field, SecureEditText::class.java)!!

/** Focuses the field and types [text] into its edit text, one key at a time. */
fun typeInto(field: SecureTextField, text: String) {
    val edit = editOf(field)
    if (!edit.hasFocus()) edit.requestFocus()
    // Each character is inserted at selectionEnd, clamped to 0 for the case where there is no
    // selection, so typing follows the cursor after the field reformats.
    text.forEach { edit.text.insert(edit.selectionEnd.coerceAtLeast(0), it.toString()) }
    // Idling runs the field's follow-up work before the caller checks state such as the button's
    // enabled flag.
    shadowOf(Looper.getMainLooper()).idle()
}
