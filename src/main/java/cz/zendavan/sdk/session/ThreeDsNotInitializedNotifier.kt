package cz.zendavan.sdk.session

internal class ThreeDsNotInitializedNotifier(private val owner: PaymentSession) {
    fun report() { owner.eventLogger.reportCritical(null, "THREE_DS_NOT_INITIALIZED") }
}
