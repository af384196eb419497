/*
 * Passes a Pending result for the stored transaction id to a callback that, unlike the other
 * notifiers, is non-null.
 */
package cz.zendavan.sdk.network

import cz.zendavan.sdk.PaymentResult

/**
 * Notify [onResult] with [PaymentResult.Pending].
 */
internal class NotifyPending(
    private val onResult: (PaymentResult) -> Unit,
    private val transactionId: String,
) {
    fun dispatch() {
        onResult(PaymentResult.Pending(transId = transactionId))
    }
}
