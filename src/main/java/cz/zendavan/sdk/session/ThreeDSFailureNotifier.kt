/*
 * When invoked, reports a 3-D Secure failure to the stored callback as a Failed payment result.
 */
package cz.zendavan.sdk.session

import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.PaymentResult

internal class ThreeDSFailureNotifier(
    private val callback: (PaymentResult) -> Unit
) {
    operator fun invoke() {
        callback(PaymentResult.Failed(ZendavanError.ThreeDSFailed))
    }
}
