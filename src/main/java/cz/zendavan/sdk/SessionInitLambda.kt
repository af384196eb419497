/*
 * Runs session initialization through the 3DS client, copies the returned settings onto the
 * session and its runtime config, then completes the callback on the main dispatcher. A thrown
 * non-cancellation exception or a failed result is mapped to a ZendavanError, reported through the
 * security client unless it is DeviceRooted, and passed to SessionFailureAction. Otherwise
 * SessionReadyAction completes the callback once every field has been set.
 */
package cz.zendavan.sdk

import cz.zendavan.sdk.session.InitResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SessionInitLambda(
    private val session: ZendavanSecureSession,
    private val callback: (Result<Unit>) -> Unit,
) {
    suspend fun invoke() {
        val initResult: Result<InitResult> = try {
            session.threeDsClient.initialize(
                baseUrl = session.runtimeConfig.baseUrl,
                checkoutId = session.checkoutId,
                appContext = session.appContext,
                userAgent = session.userAgent,
            )
        } catch (cause: Exception) {
            // Cancellation is rethrown so the coroutine still cancels instead of having it turned
            // into an init failure.
            if (cause is CancellationException) {
                throw cause
            }
            session.securityClient.reportCritical(null, "INIT_EXCEPTION")
            Result.failure(ZendavanException(ZendavanError.InitNetworkError))
        }

        val initError = initResult.exceptionOrNull()
        if (initError != null) {
            // Failures that are not a ZendavanException are reported as InitNetworkError.
            val zendavanError = (initError as? ZendavanException)?.error ?: ZendavanError.InitNetworkError
            // DeviceRooted skips the critical report here, while every other error code is sent
            // with a null transaction id.
            if (zendavanError != ZendavanError.DeviceRooted) {
                session.securityClient.reportCritical(null, zendavanError.code)
            }
            withContext(Dispatchers.Main) {
                SessionFailureAction(
                    session = session,
                    error = zendavanError,
                    completion = callback,
                    exception = initError,
                ).invoke(this)
            }
            return
        }

        val initConfig = initResult.getOrThrow()
        // Null fields in the init result leave the existing runtime config values untouched.
        with(session.runtimeConfig) {
            initConfig.messageVersion?.let { this.messageVersion = it }
            initConfig.threeDsTypes?.let { this.sdkUiTypes = it }
        }
        session.googlePayGateway = initConfig.googlePayGateway
        session.googlePayGatewayMerchantId = initConfig.googlePayGatewayMerchantId
        with(session.runtimeConfig) {
            initConfig.pollingIntervalMs?.let { this.pollIntervalMs = it }
            initConfig.pollingTimeoutMs?.let { this.pollTimeoutMs = it }
            initConfig.paymentRequestTimeoutMs?.let { this.paymentRequestTimeoutMs = it }
            initConfig.statusRequestTimeoutMs?.let { this.statusRequestTimeoutMs = it }
        }
        session.challengeHandler = initConfig.challengeHandler
        session.runtimeConfig.userAgent = session.userAgent

        // This runs only after every setting above is applied, so the ready completion sees the
        // updated session.
        withContext(Dispatchers.Main) {
            SessionReadyAction(session = session, completion = callback).invoke(this)
        }
    }
}
