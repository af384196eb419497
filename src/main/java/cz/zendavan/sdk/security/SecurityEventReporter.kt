/*
 * Posts critical-severity JSON events to the configured base URL's /mobile/event path, with the
 * session's user agent, bearer token and status request timeout. reportCritical launches the post
 * in its own IO scope and returns at once. reportAndCancel suspends until the post ends, then
 * hands a Cancelled result to the callback on Main. Any exception from either post is caught and
 * dropped, so callers never see a reporting failure.
 */
package cz.zendavan.sdk.security

import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.network.DefaultHttpClient
import cz.zendavan.sdk.network.NetworkMarker
import cz.zendavan.sdk.session.SessionConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Sends critical events to the `/mobile/event` endpoint.
 * Background reports run on [Dispatchers.IO].
 */
internal class SecurityEventReporter(
    private val httpClient: NetworkMarker,
    private val config: SessionConfig,
) {
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later reports can
     * still start.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Fire-and-forget: the report is sent in [ioScope] without waiting for it. */
    fun reportCritical(transId: String?, reason: String) {
        ioScope.launch {
            try {
                (httpClient as DefaultHttpClient).post(
                    url = "${config.baseUrl}/mobile/event",
                    body = JSONObject().apply {
                        put("severity", "crit")
                        put("message", reason)
                        // A null transId leaves the key out, so the body carries only severity and
                        // message.
                        if (transId != null) put("transId", transId)
                    }.toString(),
                    headers = mapOf(
                        "User-Agent" to config.userAgent,
                        "Content-Type" to "application/json; charset=UTF-8",
                        "Authorization" to "Bearer ${config.token}",
                    ),
                    timeoutMs = config.statusRequestTimeoutMs,
                )
            } catch (_: Exception) {
                // reporting failures are ignored
            }
        }
    }

    /** Awaits the HTTP call, then delivers [PaymentResult.Cancelled] to [callback] on Main. */
    suspend fun reportAndCancel(transId: String?, reason: String, callback: ((PaymentResult) -> Unit)?) {
        try {
            (httpClient as DefaultHttpClient).post(
                url = "${config.baseUrl}/mobile/event",
                body = JSONObject().apply {
                    put("severity", "crit")
                    put("message", reason)
                    put("transId", transId)
                }.toString(),
                headers = mapOf(
                    "User-Agent" to config.userAgent,
                    "Content-Type" to "application/json; charset=UTF-8",
                    "Authorization" to "Bearer ${config.token}",
                ),
                timeoutMs = config.statusRequestTimeoutMs,
            )
        } catch (_: Exception) {
            // reporting failures are ignored
        }
        // Runs only after the post has finished or failed. A null transId becomes an empty string,
        // for example Cancelled(reason, ""). A null callback makes this block do nothing.
        withContext(Dispatchers.Main) { callback?.invoke(PaymentResult.Cancelled(reason, transId.orEmpty())) }
    }
}
