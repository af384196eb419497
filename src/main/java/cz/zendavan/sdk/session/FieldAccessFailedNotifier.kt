package cz.zendavan.sdk.session

internal class FieldAccessFailedNotifier(private val owner: PaymentSession) {
    fun report() { owner.eventLogger.reportCritical(null, "FIELD_ACCESS_FAILED") }
}
