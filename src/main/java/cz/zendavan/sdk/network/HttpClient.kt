package cz.zendavan.sdk.network

/**
 * Blocking HTTP client used by the session; [DefaultHttpClient] is the implementation. It is the
 * [NetworkMarker] that the session hands to its parts.
 */
interface HttpClient : NetworkMarker {
    fun get(url: String, headers: Map<String, String>, timeoutMs: Int): HttpResponse

    fun post(url: String, body: String, headers: Map<String, String>, timeoutMs: Int): HttpResponse
}
