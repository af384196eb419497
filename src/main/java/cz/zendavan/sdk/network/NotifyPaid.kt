package cz.zendavan.sdk.network

import cz.zendavan.sdk.PaymentResult

/**
 * Notify [onResult] with [PaymentResult.Paid], if a callback is set.
 */
internal class NotifyPaid(
    private val onResult: ((PaymentResult) -> Unit)?,
    private val transactionId: String,
) {
    /**
     * This does nothing when onResult is null. The callback runs on the caller's thread.
     */
    fun dispatch() {
        onResult?.invoke(PaymentResult.Paid(transId = transactionId))
    }
}
