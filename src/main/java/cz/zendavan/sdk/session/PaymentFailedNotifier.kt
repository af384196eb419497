package cz.zendavan.sdk.session

import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.PaymentResult

internal class PaymentFailedNotifier(private val callback: (PaymentResult) -> Unit) {
    fun report() { callback(PaymentResult.Failed(ZendavanError.PaymentFailed)) }
}
