package cz.zendavan.sdk.threeds

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.dalrivan.threedsecure.sdk.android.emvco.ChallengeParameters
import com.dalrivan.threedsecure.sdk.android.emvco.ThreeDS2Service
import com.dalrivan.threedsecure.sdk.android.emvco.Transaction
import com.dalrivan.threedsecure.sdk.android.emvco.event.RuntimeErrorEvent
import org.json.JSONObject

/**
 * 3DS handler backed by the 3DS SDK, the counterpart of [MockThreeDsHandler] outside devMode.
 *
 * [createAuthRequestParameters] creates the SDK transaction of a payment and returns its
 * [AuthRequestParams]; [startChallenge] runs that transaction's challenge and
 * delivers its outcome on the main looper through [ChallengeStatusDispatcher]:
 *   - submitted → [Authenticated] with the ACS's transStatus
 *   - cancelled → [CancelledResult]
 *   - timed out → [ChallengeTimedOut]
 *   - protocol / runtime error → [ProtocolError] / [RuntimeError]
 *
 * [endTransaction] closes the transaction once a payment's 3DS step is over; [release] releases the
 * SDK service when the session is disposed.
 */
internal class ThreeDsTransactionHandler(
    private val service: ThreeDS2Service,
    private val holder: ThreeDsServiceHolder,
    private val config: ThreeDSConfig,
) : ChallengeHandler {

    /**
     * Overrides config.challengeTimeoutMinutes when non-null, as in the mock.
     */
    @Volatile
    private var challengeTimeoutMinutes: Int? = null

    /** The transaction of the current payment, from [createAuthRequestParameters] until [endTransaction]. */
    @Volatile
    private var transaction: Transaction? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun setTimeout(timeoutMinutes: Int?) {
        challengeTimeoutMinutes = timeoutMinutes
    }

    override fun createAuthRequestParameters(
        directoryServerId: String,
        messageVersion: String,
    ): AuthRequestParams {
        // A transaction left open by an earlier payment is closed before the new one starts.
        closeTransaction()
        val tx = service.createTransaction(directoryServerId, messageVersion)
        transaction = tx
        val params = tx.authenticationRequestParameters
        return AuthRequestParams(
            sdkTransactionID = params.sdkTransactionID,
            deviceData = params.deviceData,
            sdkEphemeralPublicKey = params.sdkEphemeralPublicKey,
            sdkAppID = params.sdkAppID,
            sdkReferenceNumber = params.sdkReferenceNumber,
            messageVersion = params.messageVersion,
            sdkAuthValue = params.sdkAuthValue,
        )
    }

    /**
     * Closes the current transaction: every caller uses it once the 3DS step of a payment has
     * ended, whatever the outcome.
     */
    override fun endTransaction() {
        closeTransaction()
    }

    /**
     * Closes the transaction and releases the SDK service; called when the session is disposed.
     */
    override fun release() {
        closeTransaction()
        holder.release()
    }

    /**
     * ChallengeHandler declares the callback as a raw Function1, which Kotlin sees as
     * Function1<Any?, Any?>; it is invoked with a [ThreeDsBase].
     */
    override fun startChallenge(
        activity: Activity,
        aResJson: JSONObject,
        onResult: Function1<Any?, Any?>,
    ) {
        // Outcomes are posted to the main looper, so onResult runs on the main thread.
        val receiver = ChallengeStatusDispatcher(mainHandler, onResult)
        val tx = transaction
        if (tx == null) {
            Log.w(TAG, "3DS challenge requested without a transaction")
            receiver.runtimeError(RuntimeErrorEvent("NO_TRANSACTION", "No 3DS transaction for this challenge"))
            return
        }
        // Don't open a challenge over a finishing or destroyed Activity.
        if (activity.isFinishing || activity.isDestroyed) {
            receiver.cancelled()
            return
        }
        val timeoutMinutes = challengeTimeoutMinutes ?: config.challengeTimeoutMinutes
        tx.doChallenge(activity, challengeParameters(aResJson), receiver, timeoutMinutes)
    }

    private fun closeTransaction() {
        val tx = transaction
        transaction = null
        tx?.close()
    }

    /**
     * Reads the ACS's challenge data from the process response's `3dsData` object where present,
     * else from the top level.
     */
    private fun challengeParameters(aResJson: JSONObject): ChallengeParameters {
        val data = aResJson.optJSONObject("3dsData") ?: aResJson
        fun value(key: String): String? = data.optString(key, "").takeIf { it.isNotBlank() }
        return ChallengeParameters().apply {
            threeDSServerTransactionID = value("threeDSServerTransID")
            acsTransactionID = value("acsTransID")
            acsRefNumber = value("acsReferenceNumber")
            acsSignedContent = value("acsSignedContent")
            acsUiType = value("acsUiType")
        }
    }

    private companion object {
        const val TAG = "SecureFields-3DS"
    }
}
