package cz.zendavan.sdk.session

import cz.zendavan.sdk.PaymentResult

/** Fires the paid callback from within a suspended callback chain. */
class NotifyPaidLambda(
    private val callback: ((PaymentResult) -> Unit)?,
    private val transactionId: String?,
    private val fallbackId: String?
) {
    suspend operator fun invoke() {
        // Uses fallbackId only when transactionId is null; does nothing without a callback.
        callback?.invoke(PaymentResult.Paid((transactionId ?: fallbackId).orEmpty()))
    }
}
