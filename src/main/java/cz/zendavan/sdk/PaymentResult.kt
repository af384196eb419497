package cz.zendavan.sdk

import kotlin.jvm.JvmStatic

/**
 * Outcome of a payment session.
 */
sealed class PaymentResult {
    data class Paid(val transId: String) : PaymentResult()
    data class Authorized(val transId: String) : PaymentResult()
    data class Pending(val transId: String) : PaymentResult()
    /**
     * errorReason defaults to null, but it comes before transId, so a positional call must pass
     * the reason first.
     */
    data class Cancelled(val errorReason: String? = null, val transId: String) : PaymentResult()
    /** 3DS challenge denied. */
    data object ThreeDSDenied : PaymentResult()
    /** 3DS challenge finished with the given transaction status. */
    data class ThreeDSChallengeCompleted(val transactionStatus: String) : PaymentResult()
    /**
     * Failed carries a ZendavanError and no transaction id.
     */
    data class Failed(val error: ZendavanError) : PaymentResult()

    companion object {
        /**
         * Java-friendly static type checks and casts for [PaymentResult].
         */
        @JvmStatic fun isPaid(result: PaymentResult): Boolean = result is Paid
        @JvmStatic fun isAuthorized(result: PaymentResult): Boolean = result is Authorized
        @JvmStatic fun isPending(result: PaymentResult): Boolean = result is Pending
        @JvmStatic fun isCancelled(result: PaymentResult): Boolean = result is Cancelled
        @JvmStatic fun isFailed(result: PaymentResult): Boolean = result is Failed
        /**
         * Each as* helper returns null when the result is a different subtype, so Java callers can
         * cast without catching exceptions.
         */
        @JvmStatic fun asPaid(result: PaymentResult): Paid? = result as? Paid
        @JvmStatic fun asAuthorized(result: PaymentResult): Authorized? = result as? Authorized
        @JvmStatic fun asCancelled(result: PaymentResult): Cancelled? = result as? Cancelled
        @JvmStatic fun asFailed(result: PaymentResult): Failed? = result as? Failed
    }
}
