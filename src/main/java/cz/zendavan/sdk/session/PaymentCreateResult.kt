package cz.zendavan.sdk.session

/**
 * Outcome of the create-payment HTTP call: the server's transId and the
 * returned RSA public key ("p").
 */
internal data class PaymentCreateResult(
    val transId: String,
    val publicKey: String,
)
