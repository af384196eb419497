/*
 * Delivers the outcome of a Google Pay payment-data task to a callback as a Result. When the task
 * fails with a resolvable exception, it launches the resolution through the launcher registered in
 * onCreate, and that launcher maps the returned result code to a Result. While a sheet is pending,
 * resultCallback is non-null, which makes it a busy flag that requestPayment and dismissSheet both
 * check. previousExceptionHandler holds the displaced default handler, which is restored on
 * result, on launch failure or in onDestroy. requestPayment relies on onCreate having run first,
 * because paymentLauncher is lateinit.
 */
package cz.zendavan.sdk.googlepay

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.PaymentData

/**
 * Headless Fragment that launches the Google Pay payment sheet when getPaymentData
 * fails with a [ResolvableApiException] and reports the outcome to a callback.
 *
 * While the sheet is shown, a default uncaught exception handler is installed that
 * finishes the host Activity before forwarding the crash to the previous handler.
 */
internal class GooglePayFragment : Fragment() {

    /**
     * Set only while a launched sheet awaits its result, and null otherwise.
     */
    internal var resultCallback: ((Result<PaymentData>) -> Unit)? = null

    /**
     * Nulled whenever it is put back, so the original handler is restored at most once across the
     * three restore paths.
     */
    private var previousExceptionHandler: Thread.UncaughtExceptionHandler? = null

    private lateinit var paymentLauncher: ActivityResultLauncher<IntentSenderRequest>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here, before the fragment starts, is what the Activity Result API requires;
        // launching earlier would touch an uninitialized lateinit.
        paymentLauncher = registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result: ActivityResult ->
            val callback = resultCallback
            // Cleared before dispatch so that a callback which starts a new request is not
            // rejected as busy, and so dismissSheet stops acting.
            resultCallback = null
            previousExceptionHandler?.let {
                previousExceptionHandler = null
                Thread.setDefaultUncaughtExceptionHandler(it)
            }
            // For example, RESULT_OK with an intent carrying no payment data yields the "no
            // payment data" failure rather than success.
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    val data = result.data
                    if (data != null) {
                        val paymentData = PaymentData.getFromIntent(data)
                        if (paymentData != null) {
                            callback?.invoke(Result.success(paymentData))
                        } else {
                            callback?.invoke(Result.failure(Exception("Google Pay returned no payment data")))
                        }
                    } else {
                        callback?.invoke(Result.failure(Exception("Google Pay returned no intent data")))
                    }
                }
                Activity.RESULT_CANCELED -> {
                    // This is the same exception type as the CANCELED status path in
                    // requestPayment, so callers see one cancellation type.
                    callback?.invoke(Result.failure(GooglePayCancelledException()))
                }
                else -> {
                    callback?.invoke(
                        Result.failure(Exception("Google Pay returned unexpected result code: ${result.resultCode}"))
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // If the fragment dies with a sheet open, the handler is restored and the pending callback
        // is dropped without being invoked.
        previousExceptionHandler?.let {
            previousExceptionHandler = null
            Thread.setDefaultUncaughtExceptionHandler(it)
        }
        resultCallback = null
    }

    fun requestPayment(
        task: Task<PaymentData>,
        callback: (Result<PaymentData>) -> Unit,
    ) {
        task.addOnCompleteListener { completedTask ->
            if (completedTask.isSuccessful) {
                val result = completedTask.result
                if (result != null) {
                    // Results from the task that need no sheet go straight to the caller.
                    callback(Result.success(result))
                } else {
                    callback(Result.failure(Exception("Google Pay returned null PaymentData")))
                }
            } else {
                val exception = completedTask.exception
                if (exception is ResolvableApiException) {
                    // A sheet is still open: its callback and the saved handler stay, and this
                    // request fails.
                    if (resultCallback != null) {
                        // The pending callback and saved handler are left untouched.
                        callback(Result.failure(Exception("A Google Pay sheet is already shown")))
                        return@addOnCompleteListener
                    }
                    // Stash everything the result handler and crash handler need
                    // before launching the sheet.
                    resultCallback = callback
                    previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
                    // The hook reads previousExceptionHandler at crash time, not when it is
                    // installed.
                    Thread.setDefaultUncaughtExceptionHandler { thread, t ->
                        dismissSheet()
                        // Forwarded only after dismissSheet has tried to finish the host Activity.
                        previousExceptionHandler?.uncaughtException(thread, t)
                    }

                    // If building or launching throws, both pieces of state set above are rolled
                    // back before the failure is reported.
                    try {
                        val request = IntentSenderRequest.Builder(
                            exception.resolution
                        ).build()
                        paymentLauncher.launch(request)
                    } catch (e: Exception) {
                        // Launch failed — restore the previous handler so we don't leak it.
                        resultCallback = null
                        previousExceptionHandler?.let {
                            previousExceptionHandler = null
                            Thread.setDefaultUncaughtExceptionHandler(it)
                        }
                        callback(Result.failure(Exception("Failed to launch Google Pay sheet: ${e.message}", e)))
                    }

                } else if (exception is ApiException && exception.statusCode == CommonStatusCodes.CANCELED) {
                    // Request was cancelled
                    callback(Result.failure(GooglePayCancelledException()))
                } else {
                    // The exception may be null, in which case the message interpolates as null
                    // and no cause is attached.
                    callback(Result.failure(Exception("Google Pay error: ${exception?.message}", exception)))
                }
            }
        }
    }

    /** Finishes the host Activity while a payment is pending, waiting briefly when called off the main thread. */
    fun dismissSheet() {
        // A null callback means no sheet is pending, so a crash then leaves the Activity alone.
        if (resultCallback == null) return
        try {
            val activity: FragmentActivity = activity ?: return
            // On the main thread the Activity is finished directly. Otherwise the finish is posted
            // to the main looper, and the crashing thread sleeps 500 ms to give the post a chance
            // to run before the crash is forwarded.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                activity.finishAndRemoveTask()
            } else {
                Handler(Looper.getMainLooper()).post {
                    activity.finishAndRemoveTask()
                }
                Thread.sleep(500)
            }
        } catch (_: Exception) {
        }
    }
}
