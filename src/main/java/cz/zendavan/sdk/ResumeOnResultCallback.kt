/*
 * Bridges a result callback into a suspended coroutine by resuming it with the first non-Pending
 * result, if it is still active.
 */
package cz.zendavan.sdk

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class ResumeOnResultCallback(
    private val continuation: CancellableContinuation<PaymentResult>,
) : (PaymentResult) -> Unit {
    override fun invoke(result: PaymentResult) {
        if (result !is PaymentResult.Pending && continuation.isActive) {
            continuation.resume(result)
        }
    }
}
