package cz.zendavan.sdk.session

/**
 * Outcome of the create-payment HTTP call: the server's transId and the
 * returned p value.
 */
internal data class PaymentCreateResult(
    val transId: String,
    val p: String,
)
