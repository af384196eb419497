package cz.zendavan.sdk.network

import cz.zendavan.sdk.PaymentResult

/**
 * Notify [onResult] with [PaymentResult.Cancelled], if a callback is set.
 */
internal class NotifyCancelled(
    private val onResult: ((PaymentResult) -> Unit)?,
    private val transactionId: String,
    private val reason: String,
) {
    /**
     * reason is forwarded as given. A null callback silently drops the result.
     */
    fun dispatch() {
        onResult?.invoke(PaymentResult.Cancelled(transId = transactionId, errorReason = reason))
    }
}
