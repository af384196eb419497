package cz.zendavan.sdk.network

import cz.zendavan.sdk.PaymentResult

/**
 * Notify [onResult] with [PaymentResult.Authorized], if a callback is set.
 */
internal class NotifyAuthorized(
    private val onResult: ((PaymentResult) -> Unit)?,
    private val transactionId: String,
) {
    /**
     * A null callback makes this a no-op, and transactionId is passed through unchanged.
     */
    fun dispatch() {
        onResult?.invoke(PaymentResult.Authorized(transId = transactionId))
    }
}
