package cz.zendavan.sdk

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import cz.zendavan.sdk.threeds.ThreeDSConfig
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/** Runs the main looper until [get] gives a value, as an app's main thread would. */
fun <T> awaitMain(timeoutMs: Long = 20_000, get: () -> T?): T {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        if (System.currentTimeMillis() > deadline) fail("timed out waiting on the main looper")
        Thread.sleep(10)
    }
}

fun newActivity(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

/** A dev-build session against the backend stand-in, initialized and Ready. */
fun readySession(
    backend: BackendStandIn,
    activity: FragmentActivity,
    devMode: Boolean = true,
    checkoutId: String = "checkout-1",
): ZendavanSecureSession {
    val session = ZendavanSecureSession.forDevelopment(
        checkoutId = checkoutId,
        context = activity,
        devServerUrl = backend.baseUrl(),
        devMode = devMode,
        threeDSConfig = ThreeDSConfig(),
        lifecycleOwner = activity,
    )
    var result: Result<Unit>? = null
    session.initialize { result = it }
    awaitMain { result }.getOrThrow()
    return session
}
