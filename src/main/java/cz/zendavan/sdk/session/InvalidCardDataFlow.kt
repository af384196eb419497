/*
 * Reports the invalid-card error code through session.eventLogger with no transaction id, then
 * fails the payment through the callback.
 */
package cz.zendavan.sdk.session

import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.PaymentResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles [ZendavanError.InvalidCardData]: reports a crit event
 * and dispatches [PaymentResult.Failed] on Main.
 */
internal class InvalidCardDataFlow(
    private val session: PaymentSession,
    private val callback: (PaymentResult) -> Unit,
) {
    suspend fun execute() {
        session.eventLogger.reportCritical(
            transId = null,
            reason = ZendavanError.InvalidCardData.code,
        )
        // The callback runs on the Main dispatcher, and only after reportCritical has returned.
        withContext(Dispatchers.Main) {
            callback(PaymentResult.Failed(ZendavanError.InvalidCardData))
        }
    }
}
