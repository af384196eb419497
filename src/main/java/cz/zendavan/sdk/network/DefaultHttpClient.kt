/*
 * Performs blocking GET and POST requests through HttpURLConnection and returns the status code
 * and body text as an HttpResponse. Both request methods go through openConnection, which applies
 * headers and timeouts and, when trustAllCerts is set, installs the trust-all TLS setup before any
 * connection opens. Each method then sets the HTTP method, starts the exchange by reading
 * responseCode, and disconnects in a finally block. The init check rejects trustAllCerts outside a
 * dev build, so that mode can only exist there.
 */
package cz.zendavan.sdk.network

import cz.zendavan.sdk.BuildConfig
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager

/**
 * HttpURLConnection-based implementation of [HttpClient].
 *
 * Supports GET and POST requests, configurable timeouts, and custom headers.
 *
 * @param trustAllCerts When `true`, disables SSL certificate validation. The constructor
 *   accepts `true` only in a dev build (`LIBRARY_DEV_BUILD=true`).
 */
class DefaultHttpClient(
    private val trustAllCerts: Boolean,
) : HttpClient {

    /**
     * Runs at construction, so a client that breaks the dev-build rule is never created.
     */
    init {
        // check throws IllegalStateException when trustAllCerts is true outside a dev build.
        check(!trustAllCerts || BuildConfig.LIBRARY_DEV_BUILD) {
            "DefaultHttpClient: trustAllCerts=true is not allowed in release builds. " +
                "This flag must only be enabled in debug/development builds (LIBRARY_DEV_BUILD=true)."
        }
    }

    @Suppress("UsePropertyAccessSyntax")
    fun openConnection(
        url: String,
        headers: Map<String, String>,
        timeoutMs: Int,
    ): HttpURLConnection {
        // openConnection() only builds the connection object, so the TLS settings, timeouts and
        // headers below still take effect.
        val connection = URL(url).openConnection() as HttpURLConnection
        // Plain http URLs skip this, so trustAllCerts changes nothing for them.
        if (trustAllCerts && connection is HttpsURLConnection) {
            installTrustAllManager(connection)
        }
        // The same value bounds connecting and each read separately. With 5000, a request can take
        // longer than 5 s in total.
        connection.connectTimeout = timeoutMs
        connection.readTimeout = timeoutMs
        for ((key, value) in headers) {
            connection.setRequestProperty(key, value)
        }
        return connection
    }

    /**
     * Installs a trust-everything [SSLContext] and hostname verifier on [connection].
     */
    fun installTrustAllManager(connection: HttpsURLConnection) {
        // Passing null key managers means no client certificate is offered. Each HTTPS connection
        // gets a new context.
        val trustAllManagers = arrayOf<TrustManager>(TrustAllCertificates())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(null, trustAllManagers, SecureRandom())
        connection.sslSocketFactory = ssl.socketFactory
        connection.hostnameVerifier = HostnameVerifier { hostname, session ->
            acceptAllHostnames(hostname, session)
        }
    }

    companion object {
        /**
         * Hostname check used only by the `trustAllCerts` mode; accepts every host.
         */
        fun acceptAllHostnames(hostname: String?, session: SSLSession?): Boolean = true
    }

    override fun get(
        url: String,
        headers: Map<String, String>,
        timeoutMs: Int,
    ): HttpResponse {
        val connection = openConnection(url, headers, timeoutMs)
        connection.requestMethod = "GET"
        return try {
            // Reading responseCode sends the request. requestMethod must already be set by this
            // point.
            val code = connection.responseCode
            // inputStream throws for error codes, so non-2xx responses such as 404 read
            // errorStream instead. That stream can be null, which the ?: "" below turns into an
            // empty body.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() } ?: ""
            HttpResponse(code, body)
        } finally {
            connection.disconnect()
        }
    }

    override fun post(
        url: String,
        body: String,
        headers: Map<String, String>,
        timeoutMs: Int,
    ): HttpResponse {
        val connection = openConnection(url, headers, timeoutMs)
        connection.requestMethod = "POST"
        // doOutput must be true before outputStream is requested.
        connection.doOutput = true
        return try {
            // The body is sent as UTF-8, and closing the writer closes the request stream before
            // the response is read.
            OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
                writer.write(body)
                writer.flush()
            }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val responseBody = stream?.bufferedReader()?.use { it.readText() } ?: ""
            HttpResponse(code, responseBody)
        } finally {
            connection.disconnect()
        }
    }
}
