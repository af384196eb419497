/*
 * Sends the missing-cardholder-name code to session.eventLogger as a critical event with no
 * transaction id, and gives no result to any callback.
 */
package cz.zendavan.sdk.session

import cz.zendavan.sdk.ZendavanError

/**
 * Reports [ZendavanError.MissingCardholderName] as a critical event.
 */
internal class MissingCardholderNameReporter(private val session: PaymentSession) {
    suspend fun report() {
        session.eventLogger.reportCritical(
            transId = null,
            reason = ZendavanError.MissingCardholderName.code,
        )
    }
}
