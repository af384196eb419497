/*
 * Wraps a Play Services Google Pay button in a FrameLayout that stays hidden until the device is
 * confirmed eligible, then runs one payment at a time. setup must be called first. It builds the
 * payments client, attaches a headless GooglePayFragment and registers a readiness listener on the
 * session. That listener triggers checkReadyToPay and, when it succeeds, showPayButton. A tap runs
 * startPayment, which asks the session to prepare a transaction, builds the PaymentDataRequest
 * JSON and hands the sheet task to the fragment; handlePaymentData extracts the token and passes
 * it back to the session. The paymentInProgress flag, button clickability, session progress
 * notification and shimmer overlay are set together when a payment starts and reset together when
 * it ends (except on a pending result), and teardown clears every reference.
 */
package cz.zendavan.sdk.googlepay

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.google.android.gms.wallet.button.ButtonOptions
import com.google.android.gms.wallet.button.PayButton
import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.ZendavanException
import cz.zendavan.sdk.ZendavanSecureSession
import cz.zendavan.sdk.PaymentParams
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.R
import cz.zendavan.sdk.ui.ShimmerDrawable
import java.util.Locale

/**
 * Google Pay element for the Zendavan Secure Fields SDK.
 *
 * Hidden until the session reports Google Pay readiness and the device passes the
 * Google Pay eligibility check; then shows a Play Services [PayButton].
 */
class SecureGooglePayButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Handler on the main looper; sheet outcomes and session processing results are posted through
     * it so state resets and the caller's callback run on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Corner radius of the Google Pay button in density-independent pixels (dp); defaults to 8. */
    private var cornerRadiusDp: Int = 8

    /** Visual theme for the Google Pay button; defaults to [GooglePayButtonTheme.DARK]. */
    private var buttonTheme: GooglePayButtonTheme = GooglePayButtonTheme.DARK

    /** Visual type (call-to-action label) for the Google Pay button; defaults to [GooglePayButtonType.PAY]. */
    private var buttonType: GooglePayButtonType = GooglePayButtonType.PAY

    /** Whether the shimmer loading overlay is shown while the Google Pay sheet is in progress; defaults to `true`. */
    private var loadingAnimationEnabled: Boolean = true

    init {
        // Starts hidden; only a successful isReadyToPay answer in checkReadyToPay makes the view
        // visible.
        visibility = GONE
        attrs?.let {
            // XML attributes override the defaults declared above; an attribute is applied only
            // when it is present and valid.
            val a = context.obtainStyledAttributes(it, R.styleable.SecureGooglePayButton, defStyleAttr, 0)
            try {
                val themeVal = a.getInt(R.styleable.SecureGooglePayButton_gpButtonTheme, -1)
                // The enum attribute arrives as an ordinal, with -1 meaning absent; out-of-range
                // values keep the default, so the XML enum order must match the order of
                // GooglePayButtonTheme.entries.
                if (themeVal >= 0 && themeVal < GooglePayButtonTheme.entries.size) {
                    buttonTheme = GooglePayButtonTheme.entries[themeVal]
                }
                val typeVal = a.getInt(R.styleable.SecureGooglePayButton_gpButtonType, -1)
                if (typeVal >= 0 && typeVal < GooglePayButtonType.entries.size) {
                    buttonType = GooglePayButtonType.entries[typeVal]
                }
                // The hasValue guard keeps the default of 8 dp when the attribute is not set.
                if (a.hasValue(R.styleable.SecureGooglePayButton_gpButtonCornerRadius)) {
                    val radiusPx = a.getDimension(
                        R.styleable.SecureGooglePayButton_gpButtonCornerRadius,
                        8f * resources.displayMetrics.density
                    )
                    // The attribute is read in pixels and stored in dp; e.g. 24px at density 3.0
                    // gives 8, and toInt truncates, so 25px also gives 8.
                    cornerRadiusDp = (radiusPx / resources.displayMetrics.density).toInt()
                }
                if (a.hasValue(R.styleable.SecureGooglePayButton_gpButtonLoadingAnimation)) {
                    loadingAnimationEnabled = a.getBoolean(
                        R.styleable.SecureGooglePayButton_gpButtonLoadingAnimation, true
                    )
                }
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading an attribute
                // throws.
                a.recycle()
            }
        }
    }

    /**
     * The state below is filled in by setup and cleared by teardown; startPayment works on local
     * copies and ignores the tap when any of them is null.
     */
    private var secureSession: ZendavanSecureSession? = null
    private var paymentsClient: PaymentsClient? = null
    private var resultFragment: GooglePayFragment? = null
    private var onPaymentResult: ((PaymentResult) -> Unit)? = null
    private var paymentParamsProvider: (() -> PaymentParams)? = null
    /**
     * Set when the eligibility query starts; while it is true, further readiness notifications
     * return early.
     */
    private var readyCheckInProgress = false
    /**
     * Blocks a second startPayment and decides whether toggling the loading-animation setting
     * touches the overlay.
     */
    private var paymentInProgress = false
    private var payButton: PayButton? = null
    private var activity: FragmentActivity? = null
    /**
     * The exact lambda instance is kept so that teardown can unregister the same listener.
     */
    private var readyListener: (() -> Unit)? = null
    private var loadingAnimator: ValueAnimator? = null

    fun setButtonTheme(theme: GooglePayButtonTheme) {
        buttonTheme = theme
        // A visible button is rebuilt so the new theme shows at once; while hidden, the value is
        // only stored and used by the next showPayButton.
        secureSession?.let { if (visibility == VISIBLE) showPayButton(it) }
    }

    fun setButtonType(type: GooglePayButtonType) {
        buttonType = type
        secureSession?.let { if (visibility == VISIBLE) showPayButton(it) }
    }

    fun setCornerRadius(radiusDp: Int) {
        cornerRadiusDp = radiusDp
        secureSession?.let { if (visibility == VISIBLE) showPayButton(it) }
    }

    fun setLoadingAnimationEnabled(enabled: Boolean) {
        loadingAnimationEnabled = enabled
        // Only changes the overlay while a payment runs; otherwise the flag is read when the next
        // payment starts.
        if (!enabled && paymentInProgress) stopLoadingAnimation()
        else if (enabled && paymentInProgress) maybeStartLoadingAnimation()
    }

    /**
     * Configures the Google Pay client and the result fragment. The button stays hidden until
     * the session reports Google Pay readiness and the eligibility check succeeds.
     */
    fun setup(
        secureSession: ZendavanSecureSession,
        activity: FragmentActivity,
        onPaymentResult: (PaymentResult) -> Unit,
        paymentParamsProvider: () -> PaymentParams
    ) {
        this.secureSession = secureSession
        this.onPaymentResult = onPaymentResult
        this.paymentParamsProvider = paymentParamsProvider
        this.activity = activity

        // devMode selects the Wallet test environment; every other session uses production.
        val environment = if (secureSession.devMode) WalletConstants.ENVIRONMENT_TEST
                          else WalletConstants.ENVIRONMENT_PRODUCTION

        val walletOptions = Wallet.WalletOptions.Builder()
            .setEnvironment(environment)
            .build()
        paymentsClient = Wallet.getPaymentsClient(activity, walletOptions)

        // Reuse the headless result fragment if one is already attached under the tag.
        val fragmentTag = "SecureFields_GooglePayResult"
        var fragment = activity.supportFragmentManager
            .findFragmentByTag(fragmentTag) as? GooglePayFragment
        // commitNowAllowingStateLoss attaches the fragment synchronously, so it exists before any
        // tap, even if the activity has already saved its state.
        if (fragment == null) {
            fragment = GooglePayFragment()
            activity.supportFragmentManager.beginTransaction()
                .add(fragment, fragmentTag)
                .commitNowAllowingStateLoss()
        }
        resultFragment = fragment

        // setup only registers the listener; the eligibility query waits until the session signals
        // Google Pay readiness.
        val listener: () -> Unit = { checkReadyToPay(secureSession) }
        readyListener = listener
        secureSession.addGooglePayReadyListener(listener)
    }

    private fun checkReadyToPay(session: ZendavanSecureSession) {
        // A null client means setup has not run or teardown has cleared it.
        val client = paymentsClient ?: return
        if (readyCheckInProgress) return
        readyCheckInProgress = true

        // Builds an API version 2.0 request that lists the card auth methods and networks from
        // GooglePayConstants; showPayButton and startPayment repeat the same card parameters.
        val isReadyRequest = org.json.JSONObject()
        isReadyRequest.put("apiVersion", 2)
        isReadyRequest.put("apiVersionMinor", 0)
        val allowedPaymentMethodsJson = org.json.JSONArray()
        allowedPaymentMethodsJson.put(org.json.JSONObject().apply {
            put("type", "CARD")
            put("parameters", org.json.JSONObject().apply {
                put("allowedAuthMethods", GooglePayConstants.authMethods)
                put("allowedCardNetworks", GooglePayConstants.networks)
            })
        })
        isReadyRequest.put("allowedPaymentMethods", allowedPaymentMethodsJson)

        val request = IsReadyToPayRequest.fromJson(isReadyRequest.toString())

        // A failed task and a false answer both leave the view hidden.
        client.isReadyToPay(request).addOnCompleteListener { task ->
            if (task.isSuccessful && task.result == true) {
                showPayButton(session)
            } else {
                visibility = GONE
            }
        }
    }

    /**
     * Builds a fresh PayButton on each call; removeAllViews drops the earlier one, which is how
     * the style setters apply new values.
     */
    private fun showPayButton(session: ZendavanSecureSession) {
        val button = PayButton(context)
        payButton = button

        val req = org.json.JSONObject().apply {
            put("apiVersion", 2)
            put("apiVersionMinor", 0)
            put("allowedPaymentMethods", org.json.JSONArray().apply {
                put(org.json.JSONObject().apply {
                    put("type", "CARD")
                    put("parameters", org.json.JSONObject().apply {
                        put("allowedAuthMethods", GooglePayConstants.authMethods)
                        put("allowedCardNetworks", GooglePayConstants.networks)
                    })
                })
            })
        }
        // ButtonOptions takes only the allowedPaymentMethods array as a JSON string, so the array
        // is pulled out of the wrapper object.
        val allowedPaymentMethodsJson = req.getJSONArray("allowedPaymentMethods").toString()

        val options = ButtonOptions.newBuilder()
            .setButtonTheme(buttonTheme.sdkValue)
            .setButtonType(buttonType.sdkValue)
            .setCornerRadius(cornerRadiusDp)
            .setAllowedPaymentMethods(allowedPaymentMethodsJson)
            .build()

        button.initialize(options)
        button.setOnClickListener { startPayment(session) }

        removeAllViews()
        addView(button, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        visibility = VISIBLE
    }

    private fun startPayment(session: ZendavanSecureSession) {
        if (paymentInProgress) return // guard against double-tap

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides any open soft keyboard before the payment sheet opens.
        imm.hideSoftInputFromWindow(windowToken, 0)

        // Reads the fields into locals so each stays fixed for the rest of this flow; if any is
        // null, setup has not run and the tap is ignored.
        val client = paymentsClient
        val fragment = resultFragment
        val paramsProvider = paymentParamsProvider
        val callback = onPaymentResult
        if (client == null || fragment == null || paramsProvider == null || callback == null) {
            return
        }
        val gateway = session.googlePayGateway
        val gatewayMerchantId = session.googlePayGatewayMerchantId
        val merchantId = session.googleMerchantId
        val merchantName = session.googleMerchantName
        // The gateway and gateway merchant ID are required in every mode; a non-blank Google
        // merchant ID is required only outside devMode. For example, devMode with both gateway
        // values and no merchantId passes.
        val googlePayReady = gateway != null && gatewayMerchantId != null &&
            (session.devMode || !merchantId.isNullOrBlank())
        if (!googlePayReady) {
            // Posted, so the caller hears about the failure after the click handler returns, on
            // the main thread.
            mainHandler.post { callback(PaymentResult.Failed(ZendavanError.GooglePayNotConfigured)) }
            return
        }

        // The params are read at tap time, so the provider can return the current amount and
        // currency.
        val paymentParams = paramsProvider()
        // These four steps lock the button and show progress before the asynchronous work starts;
        // every ending path below undoes them.
        paymentInProgress = true
        payButton?.isClickable = false
        session.notifyPaymentProgress(true)
        maybeStartLoadingAnimation()

        // The session creates the transaction first, and its result carries the transaction ID
        // used for logging and processing. A country of ALL is replaced by the device locale's
        // country, or by CZ when the locale has none; e.g. "all" on an en_US device gives "US".
        session.prepareGooglePayPayment(paymentParams) { result ->
            val countryCode = paymentParams.country.uppercase(Locale.ROOT)
                .let { if (it == "ALL") Locale.getDefault().country.uppercase(Locale.ROOT).ifEmpty { "CZ" } else it }

            // Gateway tokenization: the token returned by the sheet is meant for this gateway and
            // gateway merchant ID.
            val tokenizationSpecification = org.json.JSONObject().apply {
                put("type", "PAYMENT_GATEWAY")
                put("parameters", org.json.JSONObject().apply {
                    put("gateway", gateway)
                    put("gatewayMerchantId", gatewayMerchantId)
                })
            }

            val cardPaymentMethod = org.json.JSONObject().apply {
                put("type", "CARD")
                put("parameters", org.json.JSONObject().apply {
                    put("allowedAuthMethods", GooglePayConstants.authMethods)
                    put("allowedCardNetworks", GooglePayConstants.networks)
                })
                put("tokenizationSpecification", tokenizationSpecification)
            }

            // On failure the lock is released here and the callback runs directly, without going
            // through mainHandler; the lambda then returns early. A ZendavanException keeps its
            // own error, and anything else maps to PaymentCreateFailed.
            val tx = result.fold(
                onSuccess = { it },
                onFailure = { exception ->
                    paymentInProgress = false
                    payButton?.isClickable = true
                    session.notifyPaymentProgress(false)
                    stopLoadingAnimation()
                    val err = (exception as? ZendavanException)?.error ?: ZendavanError.PaymentCreateFailed
                    callback(PaymentResult.Failed(err))
                    return@prepareGooglePayPayment
                }
            )

            val transactionInfo = org.json.JSONObject().apply {
                // price is in minor units, so 12345 becomes "123.45"; Locale.US forces a dot as
                // the decimal separator.
                put("totalPrice", String.format(java.util.Locale.US, "%.2f", paymentParams.price / 100.0))
                put("totalPriceStatus", "FINAL")
                put("currencyCode", paymentParams.curr)
                put("countryCode", countryCode)
            }

            val merchantInfo = org.json.JSONObject().apply {
                if (merchantId != null) put("merchantId", merchantId)
                if (merchantName != null) put("merchantName", merchantName)
            }

            val payDataRequest = org.json.JSONObject().apply {
                put("apiVersion", 2)
                put("apiVersionMinor", 0)
                put("allowedPaymentMethods", org.json.JSONArray().apply {
                    put(cardPaymentMethod)
                })
                put("transactionInfo", transactionInfo)
                // merchantInfo is sent only when at least one field is present; e.g. in devMode
                // with neither an ID nor a name it is omitted.
                if (merchantInfo.length() > 0) {
                    put("merchantInfo", merchantInfo)
                }
            }

            val paymentDataRequest = PaymentDataRequest.fromJson(payDataRequest.toString())
            val task = client.loadPaymentData(paymentDataRequest)
            // The headless fragment launches the sheet and reports the outcome. A
            // GooglePayCancelledException marks a dismissal by the user and is reported as
            // Cancelled with the transaction ID; any other failure becomes GooglePayFailed.
            fragment.requestPayment(task) { sheetResult ->
                sheetResult.onSuccess { paymentData ->
                    handlePaymentData(paymentData, paymentParams, tx, session, callback)
                }.onFailure { exception ->
                    if (exception is GooglePayCancelledException) {
                        // The cancellation is logged against the transaction before the state is
                        // reset on the main thread.
                        session.submitLogEvent(tx, "GOOGLE_PAY_CANCELLED")
                        mainHandler.post {
                            paymentInProgress = false
                            payButton?.isClickable = true
                            // Uses the field rather than the captured session, so after teardown
                            // the notification is skipped.
                            secureSession?.notifyPaymentProgress(false)
                            stopLoadingAnimation()
                            callback(PaymentResult.Cancelled("CUSTOMER_CLICK", tx))
                        }
                    } else {
                        mainHandler.post {
                            paymentInProgress = false
                            payButton?.isClickable = true
                            secureSession?.notifyPaymentProgress(false)
                            stopLoadingAnimation()
                            callback(PaymentResult.Failed(ZendavanError.GooglePayFailed))
                        }
                    }
                }
            }
        }
    }

    private fun handlePaymentData(
        paymentData: PaymentData,
        paymentParams: PaymentParams,
        tx: String,
        session: ZendavanSecureSession,
        callback: (PaymentResult) -> Unit
    ) {
        // Parses the PaymentData JSON into the token, network and masked number; a missing
        // paymentMethodData, tokenizationData or token throws and lands in the catch.
        val tokenInfo: Triple<String, String, String> = try {
            val paymentJson = org.json.JSONObject(paymentData.toJson())

            val paymentMethodData = paymentJson.getJSONObject("paymentMethodData")
            val googlePayToken = paymentMethodData
                .getJSONObject("tokenizationData")
                .getString("token")

            val info = paymentMethodData.optJSONObject("info")
            // Both values are optional: a missing info object or key gives UNKNOWN for the network
            // and an empty string for the details.
            val cardNetwork = info?.optString("cardNetwork", "UNKNOWN") ?: "UNKNOWN"
            val cardDetails = info?.optString("cardDetails", "") ?: ""
            // cardDetails holds the card's last digits, so the masked card number becomes
            // "****1234", or plain "****" when none are given; it is sent as maskedNumber.
            val maskedNumber = if (cardDetails.isNotBlank()) "****$cardDetails" else "****"

            Triple(googlePayToken, cardNetwork, maskedNumber)
        } catch (_: Exception) {
            // A parse failure is logged against the transaction, then the lock is released and
            // GooglePayFailed is delivered.
            session.submitLogEvent(tx, "GOOGLE_PAY_TOKEN_PARSE_FAILED")
            mainHandler.post {
                paymentInProgress = false
                payButton?.isClickable = true
                secureSession?.notifyPaymentProgress(false)
                stopLoadingAnimation()
                callback(PaymentResult.Failed(ZendavanError.GooglePayFailed))
            }
            return
        }

        val (googlePayToken, cardNetwork, maskedNumber) = tokenInfo

        // Hands the token to the session; its result arrives in the lambda, which decides whether
        // the payment has ended.
        session.processGooglePayPayment(
            transId = tx,
            token = googlePayToken,
            network = cardNetwork,
            maskedNumber = maskedNumber,
            params = paymentParams,
            activity = activity
        ) { result ->
            // Always deliver the result on the main thread.
            mainHandler.post {
                // A pending result keeps the payment in progress; only other results reset it.
                if (result !is PaymentResult.Pending) {
                    paymentInProgress = false
                    payButton?.isClickable = true
                    secureSession?.notifyPaymentProgress(false)
                    stopLoadingAnimation()
                }
                callback(result)
            }
        }
    }

    // ── Loading animation ─────────────────────────────────────────────────────

    private fun maybeStartLoadingAnimation() {
        // Posting to the view's queue delays the start until after pending layout work, because
        // startLoadingAnimation skips a view that has no size yet.
        if (!loadingAnimationEnabled) return
        post { startLoadingAnimation() }
    }

    private fun startLoadingAnimation() {
        val w = width; val h = height
        if (w == 0 || h == 0) return
        // Shimmer corners match the button; e.g. 8dp at density 2.0 gives 16px.
        val radius = cornerRadiusDp * resources.displayMetrics.density
        val drawable = ShimmerDrawable(radius)
        drawable.setBounds(0, 0, w, h)
        // Replace any previous shimmer overlay.
        overlay.clear()
        overlay.add(drawable)
        // The previous animator is cancelled so that only one animator drives updates.
        loadingAnimator?.cancel()
        // Progress runs from 0 to 1 every 1400 ms and restarts endlessly until
        // stopLoadingAnimation cancels it.
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1400
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            addUpdateListener { anim ->
                drawable.progress = anim.animatedValue as Float
                drawable.invalidateSelf()
            }
            start()
        }
        loadingAnimator = animator
    }

    internal fun stopLoadingAnimation() {
        // Has no effect when no animation is running, because of the null-safe cancel and the
        // empty overlay.
        loadingAnimator?.cancel()
        loadingAnimator = null
        overlay.clear()
    }

    /** Removes the SDK readiness listener and clears cached callbacks. */
    internal fun teardown() {
        // Stops the overlay first, then unregisters the listener while secureSession is still set,
        // since removal goes through it.
        stopLoadingAnimation()
        readyListener?.let { l -> secureSession?.removeGooglePayReadyListener(l) }
        readyListener = null
        secureSession = null
        onPaymentResult = null
        paymentParamsProvider = null
        paymentsClient = null
        resultFragment = null
        activity = null
        // Resetting both flags lets a later setup run a fresh readiness check and accept a new
        // payment.
        paymentInProgress = false
        readyCheckInProgress = false
        payButton = null
    }
}
