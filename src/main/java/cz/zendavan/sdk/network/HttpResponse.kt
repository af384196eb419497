package cz.zendavan.sdk.network

/** Immutable representation of an HTTP response returned by [HttpClient] implementations. */
data class HttpResponse(
    /** HTTP status code (e.g. 200, 201, 404). */
    val code: Int,

    /** Response body as a string. Empty string if no body was returned. */
    val body: String,
)
