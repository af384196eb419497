/*
 * Runs a 3DS challenge through a ChallengeHandler and turns its outcome into a PaymentResult for
 * the caller. invoke starts the challenge and routes the handler's result to handleChallenge, and
 * if starting throws, it ends the transaction and reports ThreeDSFailed itself. handleChallenge
 * maps the result, then treats session.challengeCompleted as a one-shot flag so that only the
 * first outcome is acted on. A success with a payment id is handed to status polling on
 * session.scope, and a failure with a payment id goes to the event logger's reportAndCancel.
 */
package cz.zendavan.sdk.session

import android.app.Activity
import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.threeds.AuthFailure
import cz.zendavan.sdk.threeds.Authenticated
import cz.zendavan.sdk.threeds.CancelledResult
import cz.zendavan.sdk.threeds.ChallengeHandler
import cz.zendavan.sdk.threeds.ChallengeTimedOut
import cz.zendavan.sdk.threeds.Frictionless
import cz.zendavan.sdk.threeds.ProtocolError
import cz.zendavan.sdk.threeds.RuntimeError
import cz.zendavan.sdk.threeds.ThreeDsBase
import cz.zendavan.sdk.threeds.UnknownTransStatus
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 3DS challenge execution and result handling.
 *
 * Starts the 3DS challenge and processes its result. On a completed
 * challenge with a payment id, the payment status is polled.
 */
internal class ThreeDsChallengeLambda(
    private val challenge: ChallengeHandler,
    private val activity: Activity,
    private val params: JSONObject,
    private val session: PaymentSession,
    private val callback: ((PaymentResult) -> Unit)?,
    private val paymentId: String?,
    private val transactionId: String?
) {

    /** Fires the 3DS challenge and handles the result. */
    suspend operator fun invoke() {
        try {
            // The onResult lambda passes the handler's result to handleChallenge together with
            // this instance's session, ids and callback.
            challenge.startChallenge(
                activity,
                params,
                { result ->
                    handleChallenge(session, challenge, paymentId, callback,
                        transactionId, result as ThreeDsBase)
                }
            )
        } catch (e: Exception) {
            // Setting the flag first means any result the handler still delivers stops at the
            // early return in handleChallenge, so the caller sees only the failure below.
            session.challengeCompleted.set(true)
            challenge.endTransaction()
            // The report is launched on session.scope rather than awaited, so the callback below
            // can fire before the report is sent.
            session.scope.launch {
                session.eventLogger.reportCritical(paymentId, "THREE_DS_CHALLENGE_EXCEPTION")
            }
            callback?.invoke(PaymentResult.Failed(ZendavanError.ThreeDSFailed))
        }
    }

    /**
     * Handles a 3DS challenge result and drives the post-challenge flow
     * (poll for payment status on success, report the failure otherwise).
     *
     * Called via the [ChallengeHandler.startChallenge] onResult callback.
     */
    companion object {
        fun handleChallenge(
            session: PaymentSession,
            challenge: ChallengeHandler,
            paymentId: String?,
            callback: ((PaymentResult) -> Unit)?,
            transactionId: String?,
            challengeResult: ThreeDsBase
        ) {
            // A result that arrives after the flag is set, whether by an earlier result or by the
            // exception path in invoke, only ends the handler's transaction and is otherwise
            // dropped.
            if (session.challengeCompleted.get()) {
                challenge.endTransaction()
                return
            }

            // Frictionless counts as completed with status "Y", and Authenticated keeps the
            // handler's own status. Every other type, including unlisted ones through else, maps
            // to a failure or ThreeDSDenied and takes the failure branch below.
            val mappedResult = when (challengeResult) {
                is Frictionless -> PaymentResult.ThreeDSChallengeCompleted("Y")
                is Authenticated -> PaymentResult.ThreeDSChallengeCompleted(challengeResult.transactionStatus)
                is CancelledResult -> PaymentResult.Failed(ZendavanError.ThreeDSChallengeCancelled)
                is ChallengeTimedOut -> PaymentResult.Failed(ZendavanError.ThreeDSChallengeTimeout)
                is AuthFailure -> PaymentResult.ThreeDSDenied
                is ProtocolError -> PaymentResult.Failed(ZendavanError.ThreeDSFailed)
                is RuntimeError -> PaymentResult.Failed(ZendavanError.ThreeDSFailed)
                is UnknownTransStatus -> PaymentResult.Failed(ZendavanError.ThreeDSFailed)
                else -> PaymentResult.Failed(ZendavanError.ThreeDSFailed)
            }

            if (mappedResult is PaymentResult.ThreeDSChallengeCompleted) {
                // The transaction is ended before the flag check, so it is closed even when
                // another result already won the race.
                challenge.endTransaction()
                // compareAndSet lets exactly one caller through when two results pass the check
                // above at the same time.
                if (session.challengeCompleted.compareAndSet(false, true)) {
                    if (session.config.devMode && paymentId != null) {
                        session.scope.launch {
                            session.eventLogger.reportCritical(paymentId,
                                "MOCK_3DS_CHALLENGE_CONFIRMED")
                        }
                    }
                    // With a payment id, the final result comes from polling. Without one, Paid is
                    // reported directly with transactionId, empty when null.
                    if (paymentId != null) {
                        session.scope.launch {
                            // The configured poll interval serves as the initial delay, and
                            // requestState is passed as the running flag, so the final
                            // PaymentResult comes from the polling manager.
                            session.pollingManager.pollPaymentStatus(
                                transId = paymentId,
                                baseUrl = session.config.baseUrl,
                                checkoutId = session.config.token,
                                userAgent = session.config.userAgent,
                                pollInitialDelayMs = session.config.pollIntervalMs,
                                pollTimeoutMs = session.config.pollTimeoutMs,
                                httpTimeoutMs = session.config.statusRequestTimeoutMs,
                                running = session.requestState,
                                callback = callback
                            )
                        }
                    } else {
                        callback?.invoke(PaymentResult.Paid(transactionId.orEmpty()))
                    }
                }
            } else {
                // Unlike the success branch, the transaction is ended only by the caller that wins
                // the flag.
                if (session.challengeCompleted.compareAndSet(false, true)) {
                    challenge.endTransaction()
                    // AuthFailure, ProtocolError, RuntimeError and any other non-timeout,
                    // non-cancel result all map to "3DS_AUTH_FAIL".
                    val errorCode = when (challengeResult) {
                        is ChallengeTimedOut -> "ACS_TIMEOUT"
                        is CancelledResult -> "3DS_CHALLENGE_CANCELLED"
                        else -> "3DS_AUTH_FAIL"
                    }
                    if (paymentId != null) {
                        session.scope.launch {
                            session.eventLogger.reportAndCancel(paymentId, errorCode, callback)
                        }
                    } else {
                        // Without a payment id, nothing is logged, and Cancelled carries the error
                        // code and transactionId, or empty when it is null.
                        callback?.invoke(PaymentResult.Cancelled(errorCode, transactionId.orEmpty()))
                    }
                }
            }
        }
    }
}
