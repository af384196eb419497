package cz.zendavan.sdk.session

internal class ThreeDsNotInitializedNotifier(private val owner: PaymentSession) {
    fun report() { owner.eventLogger.log(null, "THREE_DS_NOT_INITIALIZED") }
}
