/*
 * Runs one Google Pay payment through the session. It first builds 3-D Secure data if a challenge
 * handler is present, then posts the token and card details to the payment endpoint. A 2xx
 * response goes either to the session's 3-D Secure handling or to its payment status check. Each
 * failure path logs a critical event, delivers an error through session.deliverError with
 * onResult, and returns early.
 */
package cz.zendavan.sdk.session

import android.app.Activity

import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.PaymentParams
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.network.DefaultHttpClient
import cz.zendavan.sdk.threeds.ChallengeHandler
import cz.zendavan.sdk.threeds.ThreeDSConfig

import org.json.JSONObject

internal class PaymentProcessor(
    private val challengeHandler: ChallengeHandler?,
    private val session: PaymentSession,
    private val cardNetwork: String,
    private val threeDsConfig: ThreeDSConfig,
    private val transId: String,
    private val onResult: (PaymentResult) -> Unit,
    private val googlePayToken: String,
    private val maskedNumber: String,
    private val paymentParams: PaymentParams,
    private val activity: Activity?
) {
    /**
     * An exception not caught by an inner handler ends in the outer catch with a GooglePayFailed
     * result, for example one thrown by the HTTP post.
     */
    suspend fun process() {
        try {
            var threeDsData: String? = null
            // Without a challenge handler the status is sent with a null 3-D Secure data.
            if (challengeHandler != null) {
                try {
                    // A failure here stops the flow before any request is sent and is reported as
                    // ThreeDSFailed, not as the outer GooglePayFailed.
                    threeDsData = session.buildThreeDsData(challengeHandler, cardNetwork, threeDsConfig)
                } catch (e: Exception) {
                    session.eventLogger.reportCritical(transId, "THREE_DS_TRANSACTION_CREATE_FAILED")
                    session.deliverError(ZendavanError.ThreeDSFailed, onResult)
                    return
                }
            }

            // require3ds is sent only in test mode (devMode), as in the card flow, otherwise null.
            val requestBody = session.buildAuthBodyJson(
                transId = transId,
                payload = googlePayToken,
                maskedNumber = maskedNumber,
                network = cardNetwork,
                threeDsData = threeDsData,
                require3ds = if (session.config.devMode) paymentParams.require3ds else null,
                errorReason = paymentParams.errorReason,
                includeErrorReason = session.config.devMode
            )

            val client = session.httpClient as DefaultHttpClient
            val response = client.post(
                url = "${session.config.baseUrl}/mobile/paymentProcess",
                body = requestBody,
                headers = session.buildHeaders(
                    "Content-Type" to "application/json; charset=UTF-8",
                    "Authorization" to "Bearer ${session.config.token}"
                ),
                timeoutMs = session.config.paymentRequestTimeoutMs
            )

            // Only 2xx counts as success. For example, a 502 is logged as PAYMENT_HTTP_502 and
            // reported as PaymentNetworkError without the body being read.
            if (response.code !in 200..299) {
                session.eventLogger.reportCritical(transId, "PAYMENT_HTTP_${response.code}")
                session.deliverError(ZendavanError.PaymentNetworkError, onResult)
                return
            }

            if (challengeHandler != null) {
                // The body is parsed here for the 3-D Secure step and again below for the status
                // check. If it isn't JSON, the handler's transaction is ended before the error is
                // delivered.
                val statusJson = try { JSONObject(response.body) } catch (_: Exception) { null }
                if (statusJson == null) {
                    session.eventLogger.reportCritical(transId, "THREE_DS_RESPONSE_PARSE_FAILED")
                    challengeHandler.endTransaction()
                    session.deliverError(ZendavanError.ThreeDSFailed, onResult)
                    return
                }

                // When handleThreeDsResult returns true the flow stops here. On false it falls
                // through to the same status check used when there is no handler.
                if (session.handleThreeDsResult(challengeHandler, activity, statusJson, transId, onResult)) return
            }

            // A body that isn't JSON is passed on as null, so checkPaymentStatus decides the
            // outcome for it.
            val responseJson = try { JSONObject(response.body) } catch (_: Exception) { null }
            session.checkPaymentStatus(responseJson, transId, onResult)
        } catch (e: Exception) {
            // Unlike the other critical reports in this method, this event carries no transaction
            // id.
            session.eventLogger.reportCritical(null, "GOOGLE_PAY_PROCESSING_EXCEPTION")
            session.deliverError(ZendavanError.GooglePayFailed, onResult)
        }
    }
}
