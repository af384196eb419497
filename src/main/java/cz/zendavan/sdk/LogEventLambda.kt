package cz.zendavan.sdk

/**
 * Captures a screen name and event code for one logEvent call on the session's security client.
 */
internal class LogEventLambda(
    private val session: ZendavanSecureSession,
    private val screenName: String,
    private val eventCode: String,
) {
    fun invoke() {
        session.securityClient.reportCritical(screenName, eventCode)
    }
}
