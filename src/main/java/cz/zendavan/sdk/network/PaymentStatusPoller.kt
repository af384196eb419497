/*
 * Polls a payment-status endpoint for one transaction and reports each result to the caller's
 * callback on the main dispatcher. Polling ends on a final status, an HTTP or parsing error, a
 * timeout, or when the shared flag is cleared. Each loop pass fetches through retryWithBackoff,
 * which wraps getWithUserAgent and retries once after an IOException. The FlagHolder is shared
 * with the caller: the loop sets it on entry, clears it before each final report or notification,
 * and returns when it finds it cleared.
 */
package cz.zendavan.sdk.network

import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.security.SecurityEventReporter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder
import kotlin.math.min
import kotlin.random.Random

/**
 * Provádí dotazování na stav platby a předává události do UI.
 */
internal class PaymentStatusPoller(
    val httpClient: NetworkMarker,
    val eventLogger: SecurityEventReporter
) {

    /**
     * Polling stavu platby s jednoduchým exponenciálním backoffem a jitterem.
     * Vrací výsledek přes callback na hlavní vlákno.
     */
    suspend fun pollPaymentStatus(
        transId: String,
        baseUrl: String,
        checkoutId: String,
        userAgent: String,
        pollInitialDelayMs: Long,
        pollTimeoutMs: Long,
        httpTimeoutMs: Int,
        running: FlagHolder,
        callback: ((PaymentResult) -> Unit)?
    ) {
        // Because the flag is set here, clearing it before the call does not stop the first
        // request; only clearing it while the loop runs does.
        running.enabled = true
        // URLEncoder uses form encoding, so a space in either id becomes '+'.
        val url = "$baseUrl/v2.0/payment/transId/${URLEncoder.encode(transId, "UTF-8")}" +
                ".json?checkoutId=${URLEncoder.encode(checkoutId, "UTF-8")}"
        val startTs = System.currentTimeMillis()
        // The first request is sent at once; this delay is only applied after a non-final
        // response.
        var delay = pollInitialDelayMs
        while (true) {
            if (!running.enabled) return
            // Timeout guard
            if (System.currentTimeMillis() - startTs > pollTimeoutMs) {
                running.enabled = false
                eventLogger.reportAndCancel(transId, "POLLING_TIMEOUT", callback)
                return
            }
            try {
                // Retry gate – po IO chybě se požadavek jednou zopakuje
                suspend fun performAttempt(): HttpResponse {
                    // A second IOException propagates to the catch below and ends polling with
                    // STATUS_POLLING_EXCEPTION.
                    return retryWithBackoff(baseDelayMs = 300L) {
                        getWithUserAgent(url, userAgent, httpTimeoutMs)
                    }
                }
                val resp = performAttempt()
                if (resp.code in 200..299) {
                    // A body that is not a JSON object throws here and is handled by the catch
                    // below.
                    val jsonObj = JSONObject(resp.body)
                    // A missing status yields "", which falls to the else branch and counts as
                    // pending.
                    val status = jsonObj.optString("subPaymentStatus", "")
                    when (status) {
                        "PENDING" -> {
                            // pending
                            if (callback != null) withContext(Dispatchers.Main) {
                                NotifyPending(callback, transId).dispatch()
                            }
                        }
                        "PAID" -> {
                            running.enabled = false
                            withContext(Dispatchers.Main) {
                                // Unlike the pending branches, this dispatches even when callback
                                // is null.
                                NotifyPaid(callback, transId).dispatch()
                            }
                            return
                        }
                        "AUTHORIZED" -> {
                            // Autorizovaná platba – ukončíme polling
                            running.enabled = false
                            withContext(Dispatchers.Main) {
                                NotifyAuthorized(callback, transId).dispatch()
                            }
                            return
                        }
                        "CANCELLED" -> {
                            running.enabled = false
                            // A blank reason is passed on as empty.
                            val reason = jsonObj.optString("paymentErrorReason", "").takeIf { it.isNotBlank() }
                            withContext(Dispatchers.Main) {
                                NotifyCancelled(callback, transId, reason.orEmpty()).dispatch()
                            }
                            return
                        }
                        else -> {
                            if (callback != null) withContext(Dispatchers.Main) {
                                NotifyPending(callback, transId).dispatch()
                            }
                        }
                    }
                } else {
                    running.enabled = false
                    // Non-2xx – report a konec
                    eventLogger.reportAndCancel(transId, "STATUS_POLLING_HTTP_${resp.code}", callback)
                    return
                }
            } catch (e: Exception) {
                // A cancelled coroutine stops here without a report or a cancel callback.
                if (e is CancellationException) throw e
                running.enabled = false
                // Výjimka během pollingu – report a zrušit
                eventLogger.reportAndCancel(transId, "STATUS_POLLING_EXCEPTION", callback)
                return
            }
            delay(delay)
            // exponenciální backoff s limitem
            val next = (delay * 1.5).toLong()
            delay = min(next, 5000L)
        }
    }

    // Jednoduchý backoff s jitterem (±25 %)
    suspend fun retryWithBackoff(
        baseDelayMs: Long,
        block: () -> HttpResponse
    ): HttpResponse {
        return try {
            // První pokus – okamžitě
            block()
        } catch (e: IOException) {
            // With a base of 300 ms, the offset lies in [-75, 75), so the wait is about 225 to 375
            // ms; the 50 ms floor only takes effect for bases below about 67 ms.
            delay((baseDelayMs + ((2 * Random.nextDouble() - 1) * (0.25 * baseDelayMs)).toLong()).coerceAtLeast(50L))
            // Druhý pokus
            block()
        }
    }

    private fun getWithUserAgent(url: String, userAgent: String, timeoutMs: Int): HttpResponse {
        val headers = mapOf("User-Agent" to userAgent)
        // Any NetworkMarker other than DefaultHttpClient fails this cast, which ends polling
        // through the caller's exception branch.
        return (this.httpClient as cz.zendavan.sdk.network.DefaultHttpClient).get(url, headers, timeoutMs)
    }
}
