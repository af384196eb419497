package cz.zendavan.sdk.session

import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.PaymentResult

internal class FailureNotifier(private val callback: ((PaymentResult) -> Unit)?, private val error: ZendavanError) {
    fun report() { callback?.invoke(PaymentResult.Failed(error)) }
}
