/*
 * Runs one card payment from creation to final result as a suspend extension on PaymentSession. It
 * creates the payment, encrypts the card buffers with the public key from that response,
 * optionally builds 3-D Secure data, posts the authorization body to /mobile/paymentProcess, then
 * passes the parsed reply to the 3-D Secure handler or the status check. Each failing stage logs
 * its own event code, delivers one error through callback and returns early. The card buffers are
 * zeroed on every exit.
 */
package cz.zendavan.sdk.session

import android.app.Activity
import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.PaymentParams
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.network.DefaultHttpClient
import cz.zendavan.sdk.threeds.ChallengeHandler
import cz.zendavan.sdk.threeds.ThreeDSConfig
import cz.zendavan.sdk.ui.SecureCardDataCollector
import kotlinx.coroutines.CancellationException
import org.json.JSONObject

/**
 * The three CharArray buffers belong to the caller but are zero-filled before this returns, so
 * they cannot be reused afterwards.
 */
internal suspend fun PaymentSession.processPayment(
    params: PaymentParams,
    cardholderName: String,
    callback: (PaymentResult) -> Unit,
    cardDataCollector: SecureCardDataCollector,
    cardNumberBuffer: CharArray,
    cvvBuffer: CharArray,
    expiryBuffer: CharArray,
    challengeHandler: ChallengeHandler?,
    cardNetwork: String,
    threeDSConfig: ThreeDSConfig,
    maskedNumber: String,
    activity: Activity
) {
    try {
        // Creation must come first because its response supplies the transId and publicKey that
        // every later step needs.
        val createResponse = try {
            val createRequest = PaymentCreateRequest(
                email = params.email,
                price = params.price,
                curr = params.curr,
                country = PaymentSession.normalizeCountry(params.country),
                label = params.label,
                refId = params.refId,
                fullName = cardholderName,
                googlepay = false,
                test = config.devMode,
                initRecurring = params.initRecurring,
                preauth = params.preauth,
                sdkUserAgent = config.userAgent,
                account = params.account,
                name = params.name,
                billingAddrCity = params.billingAddrCity,
                billingAddrStreet = params.billingAddrStreet,
                billingAddrPostalCode = params.billingAddrPostalCode,
                billingAddrCountry = params.billingAddrCountry,
                delivery = params.delivery,
                homeDeliveryCity = params.homeDeliveryCity,
                homeDeliveryStreet = params.homeDeliveryStreet,
                homeDeliveryPostalCode = params.homeDeliveryPostalCode,
                homeDeliveryCountry = params.homeDeliveryCountry,
                category = params.category,
                lang = config.lang
            )
            createPayment(createRequest)
        } catch (e: Exception) {
            // A ServerMessageException skips the critical report but still ends the payment with
            // PaymentCreateFailed.
            if (e !is ServerMessageException) {
                // No transId exists yet, so this report carries null; reports after this point
                // carry the created transId.
                eventLogger.reportCritical(null, "PAYMENT_CREATE_FAILED")
            }
            deliverError(ZendavanError.PaymentCreateFailed, callback)
            return
        }

        val currentTransId = createResponse.transId
        val publicKey = createResponse.publicKey

        // Encryption uses the public key just returned by the server, so it cannot run before
        // createPayment succeeds.
        val encryptedCard = try {
            encryptCardFields(publicKey, cardDataCollector, cardNumberBuffer, expiryBuffer, cvvBuffer)
        } catch (e: Exception) {
            eventLogger.reportCritical(currentTransId, "ENCRYPTION_FAILED")
            deliverError(ZendavanError.PaymentFailed, callback)
            return
        }

        // Without a challenge handler, threeDsData stays null and no 3-D Secure data is built or
        // sent.
        val threeDsData: String? = challengeHandler?.let {
            try {
                buildThreeDsData(it, cardNetwork, threeDSConfig)
            } catch (e: Exception) {
                eventLogger.reportCritical(currentTransId, "THREE_DS_TRANSACTION_CREATE_FAILED")
                deliverError(ZendavanError.ThreeDSFailed, callback)
                return
            }
        }

        // The require3ds override is sent only in dev mode. For example, with devMode false it is
        // null whatever params.require3ds holds.
        val require3ds = if (config.devMode) params.require3ds else null
        val processBody = buildAuthBodyJson(
            transId = currentTransId,
            payload = encryptedCard,
            maskedNumber = maskedNumber,
            network = cardNetwork,
            threeDsData = threeDsData,
            require3ds = require3ds,
            errorReason = params.errorReason,
            includeErrorReason = config.devMode
        )

        val processHeaders = buildHeaders(
            "Content-Type" to "application/json; charset=UTF-8",
            "Authorization" to "Bearer ${config.token}"
        )
        // Exceptions thrown by this request are not caught locally and reach the outer catch,
        // which reports PaymentNetworkError.
        val processResponse = (httpClient as DefaultHttpClient).post(
            url = config.baseUrl + "/mobile/paymentProcess",
            body = processBody,
            headers = processHeaders,
            timeoutMs = config.paymentRequestTimeoutMs
        )
        val processBodyStr = processResponse.body
        val processHttpCode = processResponse.code

        // Any status outside 2xx stops the flow. For example, 404 is logged as PAYMENT_HTTP_404
        // and delivered as PaymentNetworkError.
        if (processHttpCode !in 200..299) {
            eventLogger.reportCritical(currentTransId, "PAYMENT_HTTP_$processHttpCode")
            deliverError(ZendavanError.PaymentNetworkError, callback)
            return
        }

        // A body that is not a JSON object yields null here instead of throwing.
        val processResponseJson: JSONObject? = try {
            JSONObject(processBodyStr)
        } catch (_: Exception) {
            null
        }

        if (challengeHandler != null) {
            // With a challenge handler the reply must parse. Without one, a null reply is passed
            // on to checkPaymentStatus.
            if (processResponseJson == null) {
                eventLogger.reportCritical(currentTransId, "THREE_DS_RESPONSE_PARSE_FAILED")
                // endTransaction runs before the error is reported, as in the outer catch.
                challengeHandler.endTransaction()
                deliverError(ZendavanError.ThreeDSFailed, callback)
                return
            }
            // If the 3-D Secure flow did not finish the payment, fall back to the status check
            if (handleThreeDsResult(challengeHandler, activity, processResponseJson, currentTransId, callback)) {
                return
            }
        }
        checkPaymentStatus(processResponseJson, currentTransId, callback)
    } catch (e: Exception) {
        // This runs for every exception, cancellation included, before the rethrow or error
        // delivery below.
        challengeHandler?.endTransaction()
        // A cancelled coroutine (the session disposed) ends here without a report or an error.
        if (e is CancellationException) throw e
        eventLogger.reportCritical(null, "PAYMENT_PROCESSING_EXCEPTION")
        deliverError(ZendavanError.PaymentNetworkError, callback)
    } finally {
        // Wipe the card data from memory
        cardNumberBuffer.fill('\u0000')
        cvvBuffer.fill('\u0000')
        expiryBuffer.fill('\u0000')
    }
}
