package cz.zendavan.sdk.session

import android.app.Activity
import android.util.Base64
import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.ZendavanException
import cz.zendavan.sdk.ErrorReason
import cz.zendavan.sdk.PaymentParams
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.network.DefaultHttpClient
import cz.zendavan.sdk.network.FlagHolder
import cz.zendavan.sdk.network.NetworkMarker
import cz.zendavan.sdk.network.PaymentStatusPoller
import cz.zendavan.sdk.security.SecurityEventReporter
import cz.zendavan.sdk.threeds.ChallengeHandler
import cz.zendavan.sdk.threeds.ThreeDSConfig
import cz.zendavan.sdk.ui.SecureCardDataCollector
import cz.zendavan.sdk.ui.SecureFullNameField
import java.math.BigInteger
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.RSAPublicKeySpec
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Card payment session: creates the payment, builds the 3DS2 request data and dispatches the
 * 3DS2 authentication result either to the ACS challenge or to the payment status polling.
 */
internal class PaymentSession(
    internal val httpClient: NetworkMarker,
    internal val eventLogger: SecurityEventReporter,
    internal val pollingManager: PaymentStatusPoller,
    internal val scope: CoroutineScope,
    internal val config: SessionConfig
) {

    /** At most one final business-result callback per session. */
    internal val resultDelivered = AtomicBoolean(false)

    /** Pending result callback, cleared once the final result has been delivered. */
    internal val pendingCallback = AtomicReference<((PaymentResult) -> Unit)?>(null)

    /** Request-state flag handed to the status poller. */
    internal val requestState = FlagHolder()

    /** Reset whenever an ACS challenge is launched. */
    internal val challengeCompleted = AtomicBoolean(false)

    /**
     * Wraps a result callback so that [PaymentResult.Pending] always passes through, while any other
     * result is delivered at most once; that delivery also clears [pendingCallback].
     */
    fun wrapResultCallback(callback: (PaymentResult) -> Unit): (PaymentResult) -> Unit =
        { result ->
            if (result is PaymentResult.Pending) {
                // Intermediate signal: never consumes the single delivery slot.
                callback(result)
            } else if (resultDelivered.compareAndSet(false, true)) {
                // The pending callback is cleared before the consumer callback runs, so it is
                // already cleared even if that callback throws. The compareAndSet above lets only
                // one concurrent non-pending result through.
                pendingCallback.set(null)
                callback(result)
            }
        }

    /**
     * Resolve the cardholder name: the app-prefilled `fullName` wins, otherwise the merchant field's
     * trimmed value. With no name left the field is validated and a missing-name failure is returned.
     */
    internal fun resolveCardholderName(
        params: PaymentParams,
        merchantField: SecureFullNameField?
    ): Result<String> {
        // App-prefilled name wins
        val prefilled = params.fullName.trim().takeIf { it.isNotEmpty() }
        if (prefilled != null) {
            // The merchant field is cleared even though its value is unused, so it keeps no typed
            // name once the prefilled one wins.
            merchantField?.clear()
            return Result.success(prefilled)
        }
        if (merchantField != null) {
            val typedName = merchantField.value?.trim()?.takeIf { it.isNotEmpty() }
            if (typedName != null) {
                merchantField.clear()
                return Result.success(typedName)
            }
            // Validation runs only when the field exists but holds no non-blank value, so the
            // field can show its missing-name state.
            merchantField.triggerValidation()
        }
        // The report is launched asynchronously so the failure returns without waiting for the
        // logger.
        scope.launch {
            eventLogger.reportCritical(null, "missing_cardholder_name")
        }
        return Result.failure(ZendavanException(ZendavanError.MissingCardholderName))
    }

    internal fun createPayment(request: PaymentCreateRequest): PaymentCreateResult {
        val body = JSONObject().apply {
            put("price", request.price)
            put("curr", request.curr)
            put("country", request.country)
            put("label", request.label)
            put("refId", request.refId)
            put("email", request.email)
            put("fullName", request.fullName)
            put("method", "CARD_CZ_ZENDAVAN")
            put("googlepay", request.googlepay)
            // `test` is sent only when true. A live payment omits the key.
            if (request.test) put("test", true)
            request.initRecurring?.let { put("initRecurring", it) }
            request.preauth?.let { put("preauth", it) }
            // Blank optional values are left out entirely instead of being sent as empty strings.
            request.sdkUserAgent?.takeIf { it.isNotBlank() }?.let { put("userAgent", it) }
            request.account?.takeIf { it.isNotBlank() }?.let { put("account", it) }
            request.name?.takeIf { it.isNotBlank() }?.let { put("name", it) }
            request.billingAddrCity?.takeIf { it.isNotBlank() }?.let { put("billingAddrCity", it) }
            request.billingAddrStreet?.takeIf { it.isNotBlank() }?.let { put("billingAddrStreet", it) }
            request.billingAddrPostalCode?.takeIf { it.isNotBlank() }?.let { put("billingAddrPostalCode", it) }
            request.billingAddrCountry?.takeIf { it.isNotBlank() }?.let { put("billingAddrCountry", it) }
            request.delivery?.takeIf { it.isNotBlank() }?.let { put("delivery", it) }
            request.homeDeliveryCity?.takeIf { it.isNotBlank() }?.let { put("homeDeliveryCity", it) }
            request.homeDeliveryStreet?.takeIf { it.isNotBlank() }?.let { put("homeDeliveryStreet", it) }
            request.homeDeliveryPostalCode?.takeIf { it.isNotBlank() }?.let { put("homeDeliveryPostalCode", it) }
            request.homeDeliveryCountry?.takeIf { it.isNotBlank() }?.let { put("homeDeliveryCountry", it) }
            request.category?.takeIf { it.isNotBlank() }?.let { put("category", it) }
            request.lang?.takeIf { it.isNotBlank() }?.let { put("lang", it) }
        }

        // This cast requires httpClient to be a DefaultHttpClient. Any other NetworkMarker fails
        // here with ClassCastException.
        val response = (httpClient as DefaultHttpClient).post(
            "${config.baseUrl}/mobile/paymentCreate",
            body.toString(),
            buildHeaders(
                "Content-Type" to "application/json; charset=UTF-8",
                "Authorization" to "Bearer ${config.token}"
            ),
            timeoutMs = config.paymentRequestTimeoutMs
        )

        if (response.code !in 200..299) {
            // Lift the server's message so the consumer shows it; fall back to a generic message
            // when none is present.
            val serverMessage = try {
                // The error body may not be JSON, or may have a blank message. Both cases become
                // null so the generic message is used.
                JSONObject(response.body).optString("message", "").ifBlank { null }
            } catch (e: Exception) {
                null
            }
            throw ServerMessageException(serverMessage ?: ZendavanError.PaymentCreateFailed.message)
        }

        val json = try {
            JSONObject(response.body)
        } catch (e: Exception) {
            throw ZendavanException(ZendavanError.PaymentCreateFailed)
        }
        // A missing `code` counts as 0, meaning success.
        if (json.optInt("code", 0) != 0) {
            // Server-rejected creation (non-zero `code`): surface the server's `message`, or the
            // generic error when the server sent no usable message.
            val serverMessage = json.optString("message", "").ifBlank { null }
            throw ServerMessageException(serverMessage ?: ZendavanError.PaymentCreateFailed.message)
        }
        val transId = json.optString("transId", "")
        // A successful response without a transId is still a failure. A missing `p` only yields an
        // empty public key.
        if (transId.isBlank()) throw ZendavanException(ZendavanError.PaymentCreateFailed)
        val publicKey = json.optString("p", "")
        return PaymentCreateResult(transId = transId, publicKey = publicKey)
    }

    /** Request headers: the configured User-Agent followed by the given pairs. */
    internal fun buildHeaders(vararg pairs: Pair<String, String>): Map<String, String> {
        // Later pairs overwrite earlier keys, so a pair named "User-Agent" replaces this default.
        val headers = mutableMapOf("User-Agent" to config.userAgent)
        for ((k, v) in pairs) headers[k] = v
        return headers
    }

    /** Delivers a failure for [error] to [completion] on the main thread. */
    internal suspend fun deliverError(error: ZendavanError, completion: (PaymentResult) -> Unit) {
        withContext(Dispatchers.Main) {
            completion(PaymentResult.Failed(error))
        }
    }

    /**
     * Polls the payment status, using the response's `transId` when present and [fallbackTransId] otherwise.
     */
    internal suspend fun checkPaymentStatus(
        responseJson: JSONObject?,
        fallbackTransId: String,
        completion: (PaymentResult) -> Unit
    ) {
        // A blank or missing transId in the response falls back to [fallbackTransId]. For example,
        // {"transId":""} polls with the fallback.
        val effectiveTransId = responseJson?.optString("transId", "")?.takeIf { it.isNotBlank() } ?: fallbackTransId
        pollingManager.pollPaymentStatus(
            transId = effectiveTransId,
            baseUrl = config.baseUrl,
            checkoutId = config.token,
            userAgent = config.userAgent,
            pollInitialDelayMs = config.pollIntervalMs,
            pollTimeoutMs = config.pollTimeoutMs,
            httpTimeoutMs = config.statusRequestTimeoutMs,
            running = requestState,
            callback = completion
        )
    }

    /**
     * Handles the 3DS2 authentication response: a pending payment without 3DS data is polled, `Y`
     * is delivered as paid, `N` is reported and canceled, and `C` launches the ACS challenge.
     * Returns `true` when the response was handled, `false` to let the caller continue.
     */
    internal suspend fun handleThreeDsResult(
        challengeHandler: ChallengeHandler,
        activity: Activity?,
        responseJson: JSONObject,
        fallbackTransId: String,
        completion: (PaymentResult) -> Unit
    ): Boolean {
        val status = responseJson.optString("status", "")
        val transId = responseJson.optString("transId", "").takeIf { it.isNotBlank() }
        val hasThreeDsData = responseJson.has("3dsData") && !responseJson.isNull("3dsData")
        // All four conditions must hold. With config.active set, or with 3DS data present, a
        // PENDING response falls through to the challenge path instead of polling.
        if (status == "PENDING" && transId != null && !hasThreeDsData && !config.active) {
            // No ACS challenge to run: wait for the backend verdict.
            challengeHandler.endTransaction()
            pollingManager.pollPaymentStatus(
                transId = transId,
                baseUrl = config.baseUrl,
                checkoutId = config.token,
                userAgent = config.userAgent,
                pollInitialDelayMs = config.pollIntervalMs,
                pollTimeoutMs = config.pollTimeoutMs,
                httpTimeoutMs = config.statusRequestTimeoutMs,
                running = requestState,
                callback = completion
            )
            return true
        }

        // Any other PENDING response is treated as a challenge.
        val transStatus = if (status == "PENDING") "C" else responseJson.optString("transStatus", "")

        if (transStatus == "Y") {
            challengeHandler.endTransaction()
            withContext(Dispatchers.Main) {
                // Falls back to [fallbackTransId] when the response carries no usable transId.
                completion(PaymentResult.Paid(transId ?: fallbackTransId))
            }
            return true
        }
        if (transStatus == "N") {
            challengeHandler.endTransaction()
            if (transId != null) {
                // With a known transId the cancel call receives the completion. Without one, only
                // a report is sent and ThreeDSFailed is delivered here.
                eventLogger.reportAndCancel(transId, "3DS_AUTH_FAIL", completion)
                return true
            }
            eventLogger.reportCritical(null, "THREE_DS_AUTH_DENIED")
            deliverError(ZendavanError.ThreeDSFailed, completion)
            return true
        }
        if (transStatus == "C") {
            if (activity == null) {
                // The challenge cannot be shown without an Activity.
                challengeHandler.endTransaction()
                if (transId != null) {
                    eventLogger.reportAndCancel(transId, "3DS_AUTH_FAIL", completion)
                } else {
                    eventLogger.reportCritical(null, "THREE_DS_NO_ACTIVITY")
                    deliverError(ZendavanError.ThreeDSFailed, completion)
                }
                return true
            }
            val challengeTransId = responseJson.optString("transId", "").takeIf { it.isNotBlank() }
            // The flag is reset before the challenge coroutine starts, so a value left by an
            // earlier challenge is not read for this one.
            challengeCompleted.set(false)
            scope.launch(Dispatchers.Main) {
                // A successful challenge is followed by status polling, not by a direct Paid
                // result. On failure the payment is reported and canceled when a transId is known.
                ThreeDsChallengeLambda(challengeHandler, activity, responseJson, this@PaymentSession, completion, challengeTransId, fallbackTransId)
                    .invoke()
            }
            return true
        }

        challengeHandler.endTransaction()
        // An unrecognised transStatus still shows the dialog but returns false, so the caller
        // decides what happens next.
        return false
    }

    /**
     * Parse the Base64 RSA public key and hand the mutable card-data `CharArray`s to the
     * [SecureCardDataCollector]. The arrays are always zeroed. Throws when the key cannot be decoded.
     */
    internal fun encryptCardFields(
        publicKeyBase64: String,
        collector: SecureCardDataCollector,
        pan: CharArray,
        expire: CharArray,
        cvv: CharArray
    ): JSONObject? {
        // With a blank key nothing is encrypted: the arrays are still zeroed and null is returned,
        // so callers must handle a null result.
        if (publicKeyBase64.isBlank()) {
            pan.fill('\u0000'); expire.fill('\u0000'); cvv.fill('\u0000')
            return null
        }
        try {
            val publicKey = parseRsaPublicKey(publicKeyBase64)
            val encrypted = collector.encryptFieldsFromChars(publicKey, pan, expire, cvv)
            return JSONObject().apply {
                put("pan", encrypted.pan)
                put("expiry", encrypted.expire)
                put("cvv", encrypted.cvv)
            }
        } finally {
            // The finally block zeroes the card arrays even when key parsing or encryption throws,
            // so no card digits stay in memory on any exit path.
            pan.fill('\u0000'); expire.fill('\u0000'); cvv.fill('\u0000')
        }
    }

    /**
     * Builds the Base64 (no wrap) encoded 3DS2 SDK data for the card network's directory server,
     * or `null` when the handler cannot create the authentication request parameters.
     */
    internal fun buildThreeDsData(
        challengeHandler: ChallengeHandler,
        cardNetwork: String,
        threeDsConfig: ThreeDSConfig
    ): String? {
        // Directory server id: Mastercard for its aliases, Visa otherwise.
        val directoryServerId = when (cardNetwork.uppercase(Locale.ROOT)) {
            "VISA" -> "A000000003"
            "MASTERCARD", "MASTER", "MC" -> "A000000004"
            else -> "A000000003"
        }
        // A configured message version takes precedence over the 3DS config default.
        val messageVersion = config.messageVersion ?: threeDsConfig.defaultMessageVersion
        val parameters = challengeHandler.createAuthRequestParameters(directoryServerId, messageVersion) ?: return null
        val sdkUiTypes = config.sdkUiTypes
        val json = JSONObject().apply {
            put("sdkTransID", parameters.sdkTransactionID)
            put("sdkReferenceNumber", parameters.sdkReferenceNumber)
            put("sdkInterface", "BOTH")
            put("sdkUiType", JSONArray().apply {
                // A null or empty list falls back to all five UI types.
                val types = if (sdkUiTypes == null || sdkUiTypes.isEmpty()) {
                    listOf("TEXT", "SINGLE_SELECT", "MULTI_SELECT", "OOB", "HTML")
                } else {
                    sdkUiTypes
                }
                for (type in types) put(type)
            })
            put("sdkAppId", parameters.sdkAppID)
            put("sdkEncData", parameters.deviceData)
            // An ephemeral key that is not valid JSON is wrapped as {"raw": <value>}, so the field
            // is always a JSON object.
            val ephemeralKey = try {
                JSONObject(parameters.sdkEphemeralPublicKey)
            } catch (e: JSONException) {
                JSONObject().put("raw", parameters.sdkEphemeralPublicKey)
            }
            put("sdkEphemPubKey", ephemeralKey)
            put("sdkAuthValue", parameters.sdkAuthValue)
        }
        // NO_WRAP keeps line breaks out of the encoded string, since it is sent as a single JSON
        // value.
        return Base64.encodeToString(json.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }

    /** Builds the authentication request body; `errorReason` is only written when [includeErrorReason]. */
    internal fun buildAuthBodyJson(
        transId: String,
        payload: Any?,
        maskedNumber: String?,
        network: String?,
        threeDsData: String?,
        require3ds: Boolean?,
        errorReason: ErrorReason?,
        includeErrorReason: Boolean
    ): String {
        val body = JSONObject()
        body.put("transId", transId)
        if (payload != null) body.put("payload", payload)
        // paymentDetails is added only when at least one of its two fields is non-null.
        if (maskedNumber != null || network != null) {
            val paymentDetails = JSONObject()
            if (maskedNumber != null) paymentDetails.put("maskedNumber", maskedNumber)
            if (network != null) paymentDetails.put("network", network)
            body.put("paymentDetails", paymentDetails)
        }
        if (threeDsData != null) body.put("3dsData", threeDsData)
        if (require3ds != null) body.put("require3ds", require3ds)
        if (includeErrorReason) {
            // When includeErrorReason is true but no reason is given, an explicit JSON null is
            // written rather than leaving the key out.
            body.put("errorReason", errorReason?.name ?: JSONObject.NULL)
        }
        return body.toString()
    }

    internal companion object {
        val supportedCountryCodes = setOf(
            "AT", "BE", "CY", "CZ", "DE", "EE", "EL", "ES", "FI", "FR", "GB", "HR", "HU", "IE", "IT", "LT",
            "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SI", "SK", "SE", "US"
        )

        fun normalizeCountry(input: String): String {
            // Matching ignores case, for example "cz" becomes "CZ". Any code outside the set, such
            // as "xx", becomes "ALL".
            return if (input.uppercase(Locale.ROOT) in supportedCountryCodes) input.uppercase(Locale.ROOT) else "ALL"
        }

        /**
         * Parses a Base64 JSON key (optionally wrapped in `jwk`) into an RSA public key. Only keys with
         * a modulus of at least 2048 bits and the exponent 65537 are accepted.
         */
        fun parseRsaPublicKey(publicKeyBase64: String): PublicKey {
            var json = JSONObject(String(decodeBase64(publicKeyBase64), Charsets.UTF_8))
            // A key wrapped in `jwk` is unwrapped. Otherwise `n` and `e` are read from the top
            // level.
            if (json.has("jwk")) {
                json = json.getJSONObject("jwk")
            }
            val n = json.optString("n")
            if (n.isBlank()) throw ZendavanException(ZendavanError.InitFailed)
            val e = json.optString("e")
            if (e.isBlank()) throw ZendavanException(ZendavanError.InitFailed)
            // Signum 1 reads the bytes as unsigned, so a modulus whose first byte has the top bit
            // set does not turn negative.
            val modulus = BigInteger(1, decodeBase64Url(n))
            val exponent = BigInteger(1, decodeBase64Url(e))
            // Rejects moduli shorter than 2048 bits. Any exponent other than 65537 is rejected
            // too.
            if (modulus.bitLength() < 2048) throw ZendavanException(ZendavanError.InitFailed)
            if (exponent != BigInteger.valueOf(65537L)) throw ZendavanException(ZendavanError.InitFailed)
            return KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(modulus, exponent))
        }

        /** URL-safe Base64 decode, restoring missing padding. */
        fun decodeBase64Url(value: String): ByteArray =
            Base64.decode(value + "=".repeat((4 - value.length % 4) % 4), Base64.URL_SAFE or Base64.NO_WRAP)

        /** Base64 decode, restoring missing padding; switches to URL-safe when `-` or `_` occur. */
        fun decodeBase64(value: String): ByteArray {
            val padded = value + "=".repeat((4 - value.length % 4) % 4)
            // The URL-safe alphabet is used only when '-' or '_' appears. Otherwise the standard
            // alphabet is assumed.
            return if (value.indexOf('-') < 0 && value.indexOf('_') < 0) {
                Base64.decode(padded, Base64.NO_WRAP)
            } else {
                Base64.decode(padded, Base64.URL_SAFE or Base64.NO_WRAP)
            }
        }
    }
}
