/*
 * When invoked, logs a critical PAYMENT_OUTER_EXCEPTION event with no transaction id.
 */
package cz.zendavan.sdk.session

internal class OuterErrorReporter(
    private val session: PaymentSession
) {
    operator fun invoke() {
        session.eventLogger.reportCritical(null, "PAYMENT_OUTER_EXCEPTION")
    }
}
