/*
 * Checks session initialization against a BackendStandIn that is started before each test and
 * stopped after it. The tests cover a successful init that reaches Ready and keeps the settings
 * the backend returned. They also cover how each init failure maps to a ZendavanError, the suspend
 * initialize, and events reported through the security client. One test restarts the backend with
 * a set holding only another package name to provoke a rejection.
 */
package cz.zendavan.sdk

import cz.zendavan.sdk.threeds.MockThreeDsHandler
import cz.zendavan.sdk.threeds.ThreeDSConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private lateinit var backend: BackendStandIn

    @Before fun start() { backend = BackendStandIn.start(0, null) }

    @After fun stop() { backend.stop() }

    /**
     * Runs the callback form of initialize and returns the ZendavanError carried by the failed
     * Result's ZendavanException. It first checks that sessionState became Failed with that same
     * error. If init succeeds, exceptionOrNull is null, the cast throws, and the test fails.
     */
    private fun failure(session: ZendavanSecureSession): ZendavanError {
        var result: Result<Unit>? = null
        session.initialize { result = it }
        val error = (awaitMain { result }.exceptionOrNull() as ZendavanException).error
        assertEquals(SessionState.Failed(error), session.sessionState)
        return error
    }

    /**
     * Builds a session that is not yet initialized, using one new activity as its context and
     * another as its lifecycle owner.
     */
    private fun session(checkoutId: String = "checkout-1", url: String = backend.baseUrl()) =
        ZendavanSecureSession.forDevelopment(
            checkoutId = checkoutId, context = newActivity(), devServerUrl = url,
            threeDSConfig = ThreeDSConfig(), lifecycleOwner = newActivity(),
        )

    /**
     * The listener is added after init has already finished, yet it is called at once without the
     * looper being pumped. The session then holds message version 2.2.0, a 200 ms poll interval,
     * the gateway stubgateway and a MockThreeDsHandler.
     */
    @Test fun initializeReachesReadyAndStoresTheBackendSettings() {
        val activity = newActivity()
        var readyListenerCalled = false
        val session = readySession(backend, activity)
        session.addInitReadyListener { readyListenerCalled = true }
        assertEquals(SessionState.Ready, session.sessionState)
        assertTrue(session.isInitialized && readyListenerCalled)
        assertEquals("2.2.0", session.runtimeConfig.messageVersion)
        assertEquals(200L, session.runtimeConfig.pollIntervalMs)
        assertEquals("stubgateway", session.googlePayGateway)
        assertTrue(session.isGooglePayConfigured)
        assertTrue(session.challengeHandler is MockThreeDsHandler)
    }

    @Test fun initErrorsMapToTheirZendavanError() {
        // A blank checkoutId gives InitUnauthorized, a package outside the allowed set gives
        // ApplicationNotAllowed, and an unreachable dev server URL gives InitNetworkError.
        assertEquals(ZendavanError.InitUnauthorized, failure(session(checkoutId = " ")))
        // The first backend is stopped before the restart, so @After only has the new instance
        // left to stop.
        backend.stop()
        backend = BackendStandIn.start(0, setOf("com.other.app"))
        assertEquals(ZendavanError.ApplicationNotAllowed, failure(session()))
        assertEquals(ZendavanError.InitNetworkError, failure(session(url = "http://127.0.0.1:1")))
    }

    @Test fun suspendInitializeReturnsSuccess() {
        val session = session()
        var result: Result<Unit>? = null
        CoroutineScope(Dispatchers.Main).launch { result = session.initialize() }
        assertTrue(awaitMain { result }.isSuccess)
    }

    /**
     * reportCritical returns nothing, so the test pumps until the backend has logged the event.
     * reportAndCancel passes its callback a Cancelled built from the given code and id.
     */
    @Test fun criticalEventReachesTheBackend() {
        val session = readySession(backend, newActivity())
        session.securityClient.reportCritical("T1", "SOMETHING_FAILED")
        awaitMain { backend.events().firstOrNull { it.contains("SOMETHING_FAILED") } }
        var cancelled: PaymentResult? = null
        CoroutineScope(Dispatchers.Main).launch { session.securityClient.reportAndCancel("T2", "OTHER_FAILED") { cancelled = it } }
        assertEquals(PaymentResult.Cancelled("OTHER_FAILED", "T2"), awaitMain { cancelled })
        assertTrue(backend.events().any { it.contains("OTHER_FAILED") })
    }
}
