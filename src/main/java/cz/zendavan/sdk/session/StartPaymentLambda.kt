package cz.zendavan.sdk.session

import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.ZendavanException
import cz.zendavan.sdk.PaymentParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates a payment and delivers the result to [callback] on the main thread.
 *
 * On success, [callback] receives [Result.success] with the transaction ID.
 * On a [ServerMessageException], that exception is forwarded; on any
 * other failure, the failure is reported and a [ZendavanException] with
 * [ZendavanError.PaymentCreateFailed] is delivered.
 *
 * The API call itself is done by [PaymentSession.createPayment].
 */
internal class StartPaymentLambda(
    private val session: PaymentSession,
    private val params: PaymentParams,
    private val resolvedName: String,
    private val callback: (Result<String>) -> Unit
) {
    suspend operator fun invoke() {
        try {
            // Arguments are positional, so their order must match the PaymentCreateRequest
            // constructor. The resolved cardholder name fills the fullName slot.
            val response = session.createPayment(
                PaymentCreateRequest(
                    params.email,
                    params.price,
                    params.curr,
                    PaymentSession.normalizeCountry(params.country),
                    params.label,
                    params.refId,
                    resolvedName,
                    true,
                    session.config.devMode,
                    params.initRecurring,
                    params.preauth,
                    session.config.userAgent,
                    params.account,
                    params.name,
                    params.billingAddrCity,
                    params.billingAddrStreet,
                    params.billingAddrPostalCode,
                    params.billingAddrCountry,
                    params.delivery,
                    params.homeDeliveryCity,
                    params.homeDeliveryStreet,
                    params.homeDeliveryPostalCode,
                    params.homeDeliveryCountry,
                    params.category,
                    session.config.lang
                )
            )
            // The callback always runs on the main dispatcher, whichever dispatcher invoked this.
            withContext(Dispatchers.Main) { callback(Result.success(response.transId)) }
        } catch (e: ServerMessageException) {
            // Placed before the general Exception handler so the server's own exception reaches
            // the caller instead of PaymentCreateFailed.
            withContext(Dispatchers.Main) { callback(Result.failure(e)) }
        } catch (e: Exception) {
            // No payment id is available because creation produced no response. The underlying
            // cause is not passed to the callback.
            session.eventLogger.reportCritical(null, "PAYMENT_CREATE_FAILED")
            withContext(Dispatchers.Main) {
                callback(Result.failure(
                    ZendavanException(ZendavanError.PaymentCreateFailed)
                ))
            }
        }
    }
}
