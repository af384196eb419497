package cz.zendavan.sdk.session

import android.content.Context
import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.ZendavanException
import cz.zendavan.sdk.i18n.SecureFieldsStrings
import cz.zendavan.sdk.network.DefaultHttpClient
import cz.zendavan.sdk.network.NetworkMarker
import cz.zendavan.sdk.security.RootDetector
import cz.zendavan.sdk.threeds.ChallengeHandler
import cz.zendavan.sdk.threeds.MockThreeDsHandler
import cz.zendavan.sdk.threeds.ThreeDSConfig
import cz.zendavan.sdk.threeds.ThreeDsServiceHolder
import cz.zendavan.sdk.threeds.ThreeDsTransactionHandler
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Authenticates against /mobile/load, parses the configuration block and
 * builds the ChallengeHandler used for 3-DS challenges (mock or SDK-backed,
 * depending on testMode).
 */
internal class ThreeDsSessionInitializer(
    private val httpClient: NetworkMarker,
    private val testMode: Boolean,
    private val threeDSConfig: ThreeDSConfig,
    private val strings: SecureFieldsStrings,
) {

    /**
     * Optional factory replacing the default challenge handler. It is null,
     * so the initializer chooses the SDK service holder + handler (or the
     * mock for testMode).
     */
    internal val challengeHandlerFactory: ((Context) -> ChallengeHandler)? = null

    fun initialize(
        baseUrl: String,
        checkoutId: String,
        appContext: Context,
        userAgent: String,
    ): Result<InitResult> {
        // Refuse to run on a rooted device; skipped under testMode.
        if (!testMode && RootDetector.isRooted(appContext)) {
            return Result.failure(ZendavanException(ZendavanError.DeviceRooted))
        }
        val packageName = appContext.packageName
        val loadUrl = "$baseUrl/mobile/load?packageName=${URLEncoder.encode(packageName, "UTF-8")}"
        val headers = mapOf(
            "User-Agent" to userAgent,
            "Authorization" to "Bearer $checkoutId",
            "Accept" to "application/json",
        )
        val response = (httpClient as DefaultHttpClient).get(loadUrl, headers, 15000)
        return when (response.code) {
            200 -> {
                val body = JSONObject(response.body.trim())
                // Allowed by default when the field is missing.
                if (!body.optBoolean("applicationAllowed", true)) {
                    return Result.failure(ZendavanException(ZendavanError.ApplicationNotAllowed))
                }
                var messageVersion: String? = body.optString("messageVersion", "").trim()
                if (messageVersion.isNullOrEmpty()) {
                    messageVersion = null
                }
                val threeDsTypesArr = body.optJSONArray("3dsTypes")
                var threeDsTypes: MutableList<String>? = null
                if (threeDsTypesArr != null && threeDsTypesArr.length() > 0) {
                    threeDsTypes = mutableListOf()
                    for (i in 0 until threeDsTypesArr.length()) {
                        val v = threeDsTypesArr.optString(i, "").trim()
                        if (v.isNotEmpty()) threeDsTypes.add(v)
                    }
                    if (threeDsTypes.isEmpty()) threeDsTypes = null
                }
                var googlePayGateway: String? = body.optString("googlePayGateway", "").trim()
                googlePayGateway = if (googlePayGateway.isNullOrEmpty()) null else googlePayGateway
                var googlePayGatewayMerchantId: String? = body.optString("googlePayGatewayMerchantId", "").trim()
                googlePayGatewayMerchantId = if (googlePayGatewayMerchantId.isNullOrEmpty()) null else googlePayGatewayMerchantId
                // Configuration block fields; missing or out-of-range values become null
                val serverPollingIntervalMs = body.optLong("pollingIntervalMs", -1L).takeIf { it > 0 }
                val serverPollingTimeoutMs = body.optLong("pollingTimeoutMs", -1L).takeIf { it > 0 }
                val serverPaymentTimeoutMs = body.optInt("paymentRequestTimeoutMs", -1).takeIf { it > 0 }
                val serverStatusTimeoutMs = body.optInt("statusRequestTimeoutMs", -1).takeIf { it > 0 }
                val serverChallengeTimeoutMinutes = body.optInt("challengeTimeoutMinutes", -1).takeIf { it in 1..30 }
                val challengeHandler: ChallengeHandler = try {
                    val handler = challengeHandlerFactory?.invoke(appContext) ?: if (testMode) {
                        MockThreeDsHandler(threeDSConfig, strings)
                    } else {
                        val holder = ThreeDsServiceHolder()
                        val service = holder.getOrInitService(
                            appContext, threeDSConfig, strings.mock3dsCancelButton,
                        )
                        ThreeDsTransactionHandler(service = service, holder = holder, config = threeDSConfig)
                    }
                    // Pass the already-resolved server value.
                    serverChallengeTimeoutMinutes?.let { handler.setTimeout(it) }
                    handler
                } catch (_: Exception) {
                    return Result.failure(ZendavanException(ZendavanError.InitFailed))
                }
                Result.success(InitResult(messageVersion, threeDsTypes, googlePayGateway, googlePayGatewayMerchantId, serverPollingIntervalMs, serverPollingTimeoutMs, serverPaymentTimeoutMs, serverStatusTimeoutMs, serverChallengeTimeoutMinutes, challengeHandler))
            }
            401 -> Result.failure(ZendavanException(ZendavanError.InitUnauthorized))
            else -> Result.failure(ZendavanException(ZendavanError.InitNetworkError))
        }
    }
}
