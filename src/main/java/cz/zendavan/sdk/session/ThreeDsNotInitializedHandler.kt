/*
 * Logs a critical THREE_DS_NOT_INITIALIZED event with no transaction id, and delivers no result.
 */
package cz.zendavan.sdk.session

internal class ThreeDsNotInitializedHandler(private val session: PaymentSession) {
    suspend operator fun invoke() {
        session.eventLogger.reportCritical(null, "THREE_DS_NOT_INITIALIZED")
    }
}
