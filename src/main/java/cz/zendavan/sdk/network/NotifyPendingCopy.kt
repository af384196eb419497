package cz.zendavan.sdk.network

import cz.zendavan.sdk.PaymentResult

/**
 * Notify [onResult] with [PaymentResult.Pending]; same behaviour as [NotifyPending].
 */
internal class NotifyPendingCopy(
    private val onResult: (PaymentResult) -> Unit,
    private val transactionId: String,
) {
    /**
     * This behaves identically to NotifyPending.dispatch, always invoking the callback on the
     * calling thread.
     */
    fun dispatch() {
        onResult(PaymentResult.Pending(transId = transactionId))
    }
}
