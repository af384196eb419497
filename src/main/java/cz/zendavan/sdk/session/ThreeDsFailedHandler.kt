/*
 * Reports a ThreeDSFailed failure to the given callback on each invoke, with no event logged.
 */
package cz.zendavan.sdk.session

import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.PaymentResult

internal class ThreeDsFailedHandler(private val onResult: (PaymentResult) -> Unit) {
    suspend operator fun invoke() {
        onResult(PaymentResult.Failed(ZendavanError.ThreeDSFailed))
    }
}
