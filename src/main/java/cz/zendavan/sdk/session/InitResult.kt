/*
 * Holds the init settings, all nullable, together with the required ChallengeHandler that
 * ParsedInit does not carry.
 */
package cz.zendavan.sdk.session

import cz.zendavan.sdk.threeds.ChallengeHandler

internal data class InitResult(
    val messageVersion: String?,
    val threeDsTypes: List<String>?,
    val googlePayGateway: String?,
    val googlePayGatewayMerchantId: String?,
    val pollingIntervalMs: Long?,
    val pollingTimeoutMs: Long?,
    val paymentRequestTimeoutMs: Int?,
    val statusRequestTimeoutMs: Int?,
    val challengeTimeoutMinutes: Int?,
    val challengeHandler: ChallengeHandler,
)
