package cz.zendavan.sdk

/**
 * Captures a transaction id and reason for one reportCritical call on the session's security
 * client.
 */
internal class LogEventLambda(
    private val session: ZendavanSecureSession,
    private val transId: String,
    private val reason: String,
) {
    fun invoke() {
        session.securityClient.reportCritical(transId, reason)
    }
}
