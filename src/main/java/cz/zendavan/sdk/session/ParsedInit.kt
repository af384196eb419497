package cz.zendavan.sdk.session

/** Parsed init response fields, without the [InitResult.challengeHandler]. */
internal data class ParsedInit(
    val messageVersion: String?,
    val threeDsTypes: List<String>?,
    val googlePayGateway: String?,
    val googlePayGatewayMerchantId: String?,
    val pollingIntervalMs: Long?,
    val pollingTimeoutMs: Long?,
    val paymentRequestTimeoutMs: Int?,
    val statusRequestTimeoutMs: Int?,
    val challengeTimeoutMinutes: Int?,
)
