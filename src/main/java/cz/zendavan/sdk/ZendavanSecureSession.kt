package cz.zendavan.sdk

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresPermission
import androidx.annotation.RestrictTo
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import cz.zendavan.sdk.i18n.SecureFieldsStrings
import cz.zendavan.sdk.i18n.secureFieldsStrings
import cz.zendavan.sdk.i18n.Translation
import cz.zendavan.sdk.network.DefaultHttpClient
import cz.zendavan.sdk.network.NetworkMarker
import cz.zendavan.sdk.network.PaymentStatusPoller
import cz.zendavan.sdk.security.SecurityEventReporter
import cz.zendavan.sdk.session.ActionQueue
import cz.zendavan.sdk.session.PaymentProcessor
import cz.zendavan.sdk.session.PaymentSession
import cz.zendavan.sdk.session.SessionConfig
import cz.zendavan.sdk.session.StartPaymentLambda
import cz.zendavan.sdk.session.ThreeDsSessionInitializer
import cz.zendavan.sdk.session.processPayment
import cz.zendavan.sdk.threeds.ChallengeHandler
import cz.zendavan.sdk.threeds.ThreeDSConfig
import cz.zendavan.sdk.ui.SecureCardDataCollector
import cz.zendavan.sdk.ui.SecureFullNameField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.Collections
import kotlin.coroutines.resume
import java.util.Locale

/**
 * Payment session: initializes against the server and processes card and Google Pay payments,
 * including 3DS challenges.
 */
class ZendavanSecureSession(
    internal val checkoutId: String,
    context: Context,
    internal val devMode: Boolean,
    devServerUrl: String?,
    trustAllCerts: Boolean,
    internal val googleMerchantId: String?,
    internal val googleMerchantName: String?,
    private val threeDSConfig: ThreeDSConfig,
    val translation: Translation,
    lang: String?,
    lifecycleOwner: LifecycleOwner,
    onInitialized: ((Result<Unit>) -> Unit)?,
    httpClient: NetworkMarker = DefaultHttpClient(trustAllCerts = trustAllCerts),
    coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : DefaultLifecycleObserver {

    companion object {
        const val TAG = "ZendavanSecureSession"

        /**
         * Lowercase two-letter codes; a lang value is matched against this set after lowercasing.
         */
        internal val ALLOWED_LANG_CODES = setOf(
            "bg", "cs", "da", "de", "el", "en", "es", "et", "fi", "fr", "hr", "hu",
            "it", "lt", "lv", "nl", "no", "pl", "pt", "ro", "ru", "sl", "sk", "sv", "uk", "vi",
        )

        /** Sorted language codes accepted for the `lang` parameter. */
        @JvmField val supportedLanguageCodes: List<String> = Collections.unmodifiableList(ALLOWED_LANG_CODES.sorted())

        /**
         * Creates a session against a development server.
         * Not available in release builds.
         */
        @Suppress("LongParameterList")
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        fun forDevelopment(
            checkoutId: String,
            context: Context,
            devServerUrl: String,
            trustAllCerts: Boolean = true,
            devMode: Boolean = true,
            googleMerchantId: String? = null,
            googleMerchantName: String? = null,
            threeDSConfig: ThreeDSConfig,
            translation: Translation = Translation.forLocale(Locale.getDefault()),
            lang: String? = null,
            lifecycleOwner: LifecycleOwner,
            onInitialized: ((Result<Unit>) -> Unit)? = null,
        ): ZendavanSecureSession {
            // Throws IllegalStateException unless the library itself is a dev build, regardless of
            // the host app's build type.
            check(BuildConfig.LIBRARY_DEV_BUILD) { "forDevelopment() cannot be used in release builds" }
            return ZendavanSecureSession(
                checkoutId = checkoutId,
                context = context,
                devMode = devMode,
                devServerUrl = devServerUrl,
                trustAllCerts = trustAllCerts,
                googleMerchantId = googleMerchantId,
                googleMerchantName = googleMerchantName,
                threeDSConfig = threeDSConfig,
                translation = translation,
                lang = lang,
                lifecycleOwner = lifecycleOwner,
                onInitialized = onInitialized,
            )
        }

        /** Creates a session with a custom HTTP client for unit/integration testing only. */
        @RestrictTo(RestrictTo.Scope.TESTS)
        internal fun forTest(
            checkoutId: String,
            context: Context,
            httpClient: NetworkMarker,
            threeDSConfig: ThreeDSConfig = ThreeDSConfig(),
            lifecycleOwner: LifecycleOwner,
            onInitialized: ((Result<Unit>) -> Unit)? = null,
            coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
        ): ZendavanSecureSession = ZendavanSecureSession(
            checkoutId = checkoutId,
            context = context,
            devMode = true,
            devServerUrl = null,
            trustAllCerts = false,
            googleMerchantId = null,
            googleMerchantName = null,
            threeDSConfig = threeDSConfig,
            translation = Translation.forLocale(Locale.getDefault()),
            lang = null,
            lifecycleOwner = lifecycleOwner,
            onInitialized = onInitialized,
            httpClient = httpClient,
            coroutineScope = coroutineScope,
        )

        private fun buildUserAgent(context: Context): String {
            val sdkName = "SecurePaySdk"
            val androidVersion = Build.VERSION.RELEASE.sanitizeUserAgentPart()
            val apiLevel = Build.VERSION.SDK_INT
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // Manufacturer and model are joined before sanitizing, so a blank model still leaves a
            // single clean token.
            val deviceName = "$manufacturer $model".sanitizeUserAgentPart()
            val packageName = context.packageName.sanitizeUserAgentPart()
            // Result looks like "SecurePaySdk/1.0.0 (Android 14; API 34; Maker X1)
            // com.example.app". The API level is an Int, so only it is left unsanitized.
            return "$sdkName/1.0.0 (Android $androidVersion; API $apiLevel; $deviceName) $packageName"
        }

        /**
         * Keeps only printable ASCII (0x20..0x7E) and removes parentheses, double quotes and
         * backslashes, which would break the parenthesised comment section of the User-Agent. It
         * then trims and collapses runs of spaces. A part that ends up empty becomes "unknown".
         * For example, "Maker  (X1)" becomes "Maker X1".
         */
        private fun String.sanitizeUserAgentPart(): String = this
            .filter { it.code in 0x20..0x7E }
            .replace(Regex("[()\"\\\\]"), "")
            .trim()
            .replace(Regex(" {2,}"), " ")
            .ifEmpty { "unknown" }
    }

    internal val appContext: Context = context.applicationContext
    /**
     * Lazy, so Build fields and the package name are read only when the first initialize fetch
     * needs the header.
     */
    internal val userAgent: String by lazy { buildUserAgent(appContext) }

    /** Scope for the session's background work. */
    private val scope: CoroutineScope = coroutineScope
    internal var challengeHandler: ChallengeHandler? = null
    private var lifecycleOwner: LifecycleOwner? = lifecycleOwner
    /**
     * The language is lowercased with Locale.ROOT so casing does not depend on the device locale.
     * For example, "EN" becomes "en", while an unsupported code such as "zh" yields null.
     */
    internal val runtimeConfig = SessionConfig().also {
        it.token = checkoutId
        it.devMode = devMode
        // Only supported language codes are passed on; otherwise the backend default applies
        it.lang = ALLOWED_LANG_CODES.contains(
            (lang ?: Locale.getDefault().language).lowercase(Locale.ROOT),
        ).let { supported -> if (supported) (lang ?: Locale.getDefault().language).lowercase(Locale.ROOT) else null }
        // Only forDevelopment() supplies devServerUrl; the public constructor always passes null,
        // so the default base URL applies.
        it.baseUrl = devServerUrl ?: "https://payments.example"
    }
    internal val listeners = ActionQueue()

    @Volatile internal var googlePayGateway: String? = null
    @Volatile internal var googlePayGatewayMerchantId: String? = null

    internal val securityClient = SecurityEventReporter(httpClient, runtimeConfig)
    /**
     * strings has no backing field; its getter resolves from translation, which is already
     * assigned, so reading it here before its declaration is valid.
     */
    internal val threeDsClient = ThreeDsSessionInitializer(httpClient, devMode, threeDSConfig, strings)
    private val paymentCoordinator = PaymentSession(httpClient, securityClient, PaymentStatusPoller(httpClient, securityClient), coroutineScope, runtimeConfig)

    /** `true` after a successful [initialize] call. */
    @Volatile var isInitialized: Boolean = false
        internal set

    /** Current session lifecycle state. */
    @Volatile var sessionState: SessionState = SessionState.NotInitialized
        internal set

    /** Resolved UI strings for the current translation. */
    internal val strings: SecureFieldsStrings get() = secureFieldsStrings(translation)

    /**
     * Kotlin runs property initializers and init blocks in declaration order. This block must stay
     * below scope, securityClient, threeDsClient, listeners and sessionState, because initialize()
     * launched from here uses them. With a non-null onInitialized, initialization starts from the
     * constructor itself.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(this)
        onInitialized?.let { initialize(it) }
    }

    @RequiresPermission(android.Manifest.permission.INTERNET)
    constructor(
        checkoutId: String,
        context: Context,
        devMode: Boolean = false,
        googleMerchantId: String? = null,
        googleMerchantName: String? = null,
        threeDSConfig: ThreeDSConfig,
        translation: Translation = Translation.forLocale(Locale.getDefault()),
        lang: String? = null,
        lifecycleOwner: LifecycleOwner,
        onInitialized: ((Result<Unit>) -> Unit)? = null,
    ) : this(
        checkoutId = checkoutId,
        context = context,
        devMode = devMode,
        devServerUrl = null,
        trustAllCerts = false,
        googleMerchantId = googleMerchantId,
        googleMerchantName = googleMerchantName,
        threeDSConfig = threeDSConfig,
        translation = translation,
        lang = lang,
        lifecycleOwner = lifecycleOwner,
        onInitialized = onInitialized,
    )

    /**
     * Destroying the lifecycle owner disposes the session, which cancels its coroutines and fails
     * any pending payment callback.
     */
    override fun onDestroy(owner: LifecycleOwner) = dispose()

    /**
     * Optional cardholder-name field.
     * Setting it applies the session's strings and hint and tracks its validity.
     */
    var fullNameField: SecureFullNameField? = null
        set(value) {
            // Detaches the previous field's validation callback so a replaced field stops
            // notifying this session.
            field?.onValidationChanged = null
            field = value
            if (value != null) {
                value.strings = strings
                value.setHint(strings.fullNameHint)
                value.onValidationChanged = { notifyNameValidationListeners() }
            }
            // Notifies even when the field is cleared, because areNameFieldsValid becomes true
            // with no field set.
            notifyNameValidationListeners()
        }

    private fun notifyNameValidationListeners() {
        // Listeners are copied under the lock and invoked outside it, so a listener can register
        // or unregister without deadlocking or hitting a concurrent modification.
        val observers = synchronized(listeners.lock) { listeners.nameValidationListeners.toList() }
        @Suppress("UNCHECKED_CAST")
        observers.forEach { (it as () -> Unit).invoke() }
    }

    /** `false` only when a cardholder-name field is set and currently invalid. */
    internal val areNameFieldsValid: Boolean
        get() = fullNameField?.isFieldValid != false

    /**
     * Initializes the session with the server.
     * Payments can be processed only after a successful initialization.
     *
     * A suspending overload is also available.
     *
     * @param callback called with [Result.success] or [Result.failure].
     */
    @RequiresPermission(android.Manifest.permission.INTERNET)
    fun initialize(callback: (Result<Unit>) -> Unit) {
        // Set synchronously, before the coroutine starts, so callers see Initializing as soon as
        // initialize() returns.
        sessionState = SessionState.Initializing
        scope.launch { SessionInitLambda(this@ZendavanSecureSession, callback).invoke() }
    }

    // ──── Payment processing ────

    /**
     * Processes a card payment. Handles 3DS challenge and returns the final result.
     *
     * The PAN, expiry, and CVV are read from the attached [SecureCardDataCollector],
     * whose fields are cleared after reading.
     *
     * A suspending overload is also available.
     *
     * @param activity current [Activity], used for the 3DS challenge.
     * @param collector attached [SecureCardDataCollector] with card data.
     * @param params payment amount, currency, order ID, description, and flow type.
     * @param callback called with the final [PaymentResult].
     */
    @RequiresPermission(android.Manifest.permission.INTERNET)
    fun processPayment(
        activity: Activity,
        collector: SecureCardDataCollector,
        params: PaymentParams,
        callback: (PaymentResult) -> Unit,
    ) {
        // Snapshots the fields once so the whole payment uses consistent values even if cleanup()
        // clears challengeHandler or initialize() flips isInitialized meanwhile.
        val coordinator = paymentCoordinator
        val cardholderField = fullNameField
        val challengeHandler = this.challengeHandler
        val initialized = isInitialized

        // Reset per-payment state
        coordinator.challengeCompleted.set(false)
        // Per-payment flags are reset before anything else, so state left over from a previous
        // payment cannot suppress this payment's result or cleanup's failure delivery.
        coordinator.resultDelivered.set(false)

        // Stored so cleanup can deliver a failure if the session is disposed mid-payment
        coordinator.pendingCallback.set(callback)

        val safeCallback = coordinator.wrapResultCallback(callback)

        try {
            collector.clearFocus()
            cardholderField?.clearFocus()

            // Early failures are delivered through the scope on Main rather than inline, so the
            // callback never runs inside this call for these paths.
            if (!initialized) {
                coordinator.scope.launch {
                    securityClient.reportCritical(null, "Payment initiated without SDK initialization.")
                    withContext(Dispatchers.Main) {
                        safeCallback(PaymentResult.Failed(ZendavanError.SessionNotInitialized))
                    }
                }
                return
            }

            if (!collector.isValid()) {
                coordinator.scope.launch {
                    securityClient.reportCritical(null, "Payment initiated with invalid card data.")
                    withContext(Dispatchers.Main) {
                        safeCallback(PaymentResult.Failed(ZendavanError.InvalidCardData))
                    }
                }
                return
            }

            // All card parts are read before clearFields(); if any getter throws, the payment
            // fails as PaymentNetworkError and no payment request is made.
            val maskedPan: String
            val network: String?
            val panChars: CharArray
            val expChars: CharArray
            val cvcChars: CharArray
            try {
                maskedPan = collector.getMaskedPan()
                network = collector.getNetworkName()
                panChars = collector.getPanChars()
                expChars = collector.getExpiryChars()
                cvcChars = collector.getCvvChars()
            } catch (e: Exception) {
                coordinator.scope.launch {
                    securityClient.reportCritical(null, "Card data access failed")
                }
                coordinator.scope.launch(Dispatchers.Main) {
                    safeCallback(PaymentResult.Failed(ZendavanError.PaymentNetworkError))
                }
                return
            }
            // Clears the UI fields once the values are held as char arrays, so the card data no
            // longer sits in the visible fields during the network flow.
            collector.clearFields()

            val resolvedNameResult = coordinator.resolveCardholderName(params, cardholderField)
            if (resolvedNameResult.isFailure) {
                coordinator.scope.launch(Dispatchers.Main) {
                    safeCallback(PaymentResult.Failed(ZendavanError.MissingCardholderName))
                }
                return
            }
            val resolvedName = resolvedNameResult.getOrThrow()

            // In devMode the flow may proceed with a null 3DS handler; otherwise a handler is
            // required.
            if (!coordinator.config.devMode && challengeHandler == null) {
                coordinator.scope.launch { securityClient.reportCritical(null, "ThreeDS SDK not initialized") }
                coordinator.scope.launch(Dispatchers.Main) {
                    safeCallback(
                        PaymentResult.Failed(ZendavanError.ThreeDSFailed)
                    )
                }
                return
            }

            coordinator.scope.launch {
                coordinator.processPayment(
                    params = params,
                    cardholderName = resolvedName,
                    callback = safeCallback,
                    cardDataCollector = collector,
                    cardNumberBuffer = panChars,
                    cvvBuffer = cvcChars,
                    expiryBuffer = expChars,
                    challengeHandler = challengeHandler,
                    cardNetwork = network.orEmpty(),
                    threeDSConfig = threeDSConfig,
                    maskedNumber = maskedPan,
                    activity = activity,
                )
            }
        } catch (e: Exception) {
            // Catch-all for unexpected errors in the steps above; unlike the early-exit paths,
            // this result is delivered synchronously on the calling thread.
            coordinator.scope.launch {
                securityClient.reportCritical(null, "Unexpected error")
            }
            safeCallback(PaymentResult.Failed(ZendavanError.PaymentNetworkError))
        }
    }

    /**
     * Processes a Google Pay payment. Handles optional 3DS challenge and returns the final result.
     *
     * @param transId transaction ID from [prepareGooglePayPayment].
     * @param token Google Pay payment token.
     * @param network card network of the Google Pay card.
     * @param maskedNumber masked card number.
     * @param params payment amount, currency, order ID, description, and flow type.
     * @param activity [Activity] for 3DS challenge presentation.
     * @param resultCallback called with the final [PaymentResult].
     */
    internal fun processGooglePayPayment(
        transId: String,
        token: String,
        network: String,
        maskedNumber: String,
        params: PaymentParams,
        activity: Activity?,
        resultCallback: (PaymentResult) -> Unit,
    ) {
        val coordinator = paymentCoordinator
        val challengeHandler = this.challengeHandler
        val initialized = isInitialized

        coordinator.challengeCompleted.set(false)
        coordinator.resultDelivered.set(false)
        coordinator.pendingCallback.set(resultCallback)
        val safeCallback = coordinator.wrapResultCallback(resultCallback)

        if (!initialized) {
            coordinator.scope.launch(Dispatchers.Main) { safeCallback(PaymentResult.Failed(ZendavanError.SessionNotInitialized)) }
            return
        }

        if (!coordinator.config.devMode && challengeHandler == null) {
            coordinator.scope.launch { securityClient.reportCritical(null, "ThreeDS SDK not initialized") }
            coordinator.scope.launch(Dispatchers.Main) {
                safeCallback(
                    PaymentResult.Failed(ZendavanError.ThreeDSFailed)
                )
            }
            return
        }

        coordinator.scope.launch {
            PaymentProcessor(
                challengeHandler = challengeHandler,
                session = coordinator,
                cardNetwork = network,
                threeDsConfig = threeDSConfig,
                transId = transId,
                onResult = safeCallback,
                googlePayToken = token,
                maskedNumber = maskedNumber,
                paymentParams = params,
                activity = activity,
            ).process()
        }
    }

    /**
     * Prepares a Google Pay payment by resolving the cardholder name and starting the backend payment.
     *
     * Delivers a `transId` string to pass to [processGooglePayPayment].
     *
     * @param params payment amount, currency, order ID, description, and flow type.
     * @param callback called with the `transId` or a failure.
     */
    internal fun prepareGooglePayPayment(
        params: PaymentParams,
        callback: (Result<String>) -> Unit,
    ) {
        val coordinator = paymentCoordinator
        val cardholderField = fullNameField
        val initialized = isInitialized

        // Early failures here are delivered synchronously on the calling thread; only the backend
        // preparation runs in the coroutine.
        if (!initialized) {
            callback(Result.failure(ZendavanException(ZendavanError.SessionNotInitialized)))
            return
        }

        cardholderField?.clearFocus()
        val resolvedNameResult = coordinator.resolveCardholderName(params, cardholderField)
        if (resolvedNameResult.isFailure) {
            callback(resolvedNameResult)
            return
        }
        val resolvedName = resolvedNameResult.getOrThrow()

        coordinator.scope.launch {
            StartPaymentLambda(coordinator, params, resolvedName, callback).invoke()
        }
    }

    // --- Secure logging ---

    /** Reports a Google Pay failure to the backend. */
    internal fun submitLogEvent(transId: String?, reason: String) {
        scope.launch {
            try {
                securityClient.reportCritical(transId, reason)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to report Google Pay UI failure to backend")
            }
        }
    }

    // ──── Initialization state ────

    /** `true` when a Google Pay gateway and gateway merchant ID are available. */
    val isGooglePayConfigured: Boolean
        get() = googlePayGateway != null && googlePayGatewayMerchantId != null

    // ──── Listener management ────

    /**
     * Register a callback fired when [initialize] completes successfully.
     * If already initialized, invoked immediately.
     */
    internal fun addInitReadyListener(listener: () -> Unit) {
        if (isInitialized) {
            listener()
        } else {
            synchronized(listeners.lock) { listeners.initReadyListeners.add(listener) }
        }
    }

    /** Unregister a [addInitReadyListener] callback. */
    internal fun removeInitReadyListener(listener: () -> Unit) {
        synchronized(listeners.lock) { listeners.initReadyListeners.remove(listener) }
    }

    /**
     * Register a callback fired when the Google Pay configuration is ready.
     * If already configured, invoked immediately.
     */
    internal fun addGooglePayReadyListener(listener: () -> Unit) {
        if (isGooglePayConfigured) {
            listener()
        } else {
            synchronized(listeners.lock) { listeners.googlePayReadyListeners.add(listener) }
        }
    }

    /** Unregister a [addGooglePayReadyListener] callback. */
    internal fun removeGooglePayReadyListener(listener: () -> Unit) {
        synchronized(listeners.lock) { listeners.googlePayReadyListeners.remove(listener) }
    }

    /** Register a callback notified via [notifyPaymentProgress]. */
    internal fun addPaymentProgressListener(listener: (Boolean) -> Unit) {
        synchronized(listeners.lock) { listeners.paymentProgressListeners.add(listener) }
    }

    /** Unregister a [addPaymentProgressListener] callback. */
    internal fun removePaymentProgressListener(listener: (Boolean) -> Unit) {
        synchronized(listeners.lock) { listeners.paymentProgressListeners.remove(listener) }
    }

    /** Notify payment-progress observers. Safe to call from any thread. */
    internal fun notifyPaymentProgress(inProgress: Boolean) {
        // Same snapshot pattern: callbacks run outside the lock, on the thread that called this
        // method.
        val snapshot = synchronized(listeners.lock) { listeners.paymentProgressListeners.toList() }
        @Suppress("UNCHECKED_CAST")
        snapshot.forEach { (it as (Boolean) -> Unit)(inProgress) }
    }

    /**
     * Register a callback fired when the cardholder-name field is set or its validity changes.
     */
    internal fun addNameValidationListener(listener: () -> Unit) {
        synchronized(listeners.lock) { listeners.nameValidationListeners.add(listener) }
    }

    /** Unregister a [addNameValidationListener] callback. */
    internal fun removeNameValidationListener(listener: () -> Unit) {
        synchronized(listeners.lock) { listeners.nameValidationListeners.remove(listener) }
    }

    // ──── Dispose ────

    /**
     * Cleans up the session: cancels coroutines, removes all listeners, and resets state.
     * Called automatically when the [lifecycleOwner] is destroyed.
     */
    fun dispose() {
        // Removing the observer and dropping the owner reference means a later onDestroy does not
        // reach this session again.
        lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner = null
        // isInitialized is not reset here, only sessionState.
        sessionState = SessionState.NotInitialized
        synchronized(listeners.lock) {
            listeners.paymentProgressListeners.clear()
            listeners.nameValidationListeners.clear()
        }
        cleanup()
    }

    /**
     * Suspending version of [initialize].
     * Returns [Result.success] on completion, or [Result.failure] on error.
     */
    @RequiresPermission(android.Manifest.permission.INTERNET)
    suspend fun initialize(): Result<Unit> = suspendCancellableCoroutine { cont ->
        initialize { result -> cont.resume(result) }
    }

    /**
     * Suspending version of [processPayment].
     * Returns the final [PaymentResult].
     */
    @RequiresPermission(android.Manifest.permission.INTERNET)
    suspend fun processPayment(
        activity: Activity,
        collector: SecureCardDataCollector,
        params: PaymentParams,
    ): PaymentResult = suspendCancellableCoroutine { cont ->
        processPayment(
            activity = activity,
            collector = collector,
            params = params,
            callback = ResumeOnResultCallback(cont),
        )
    }

    /** Releases internal resources; called from [dispose]. */
    internal fun cleanup() {
        val coordinator = paymentCoordinator
        // compareAndSet makes this failure the only result when no result has been delivered yet.
        // getAndSet(null) ensures the stored callback cannot be invoked a second time.
        if (coordinator.resultDelivered.compareAndSet(false, true)) {
            coordinator.pendingCallback.getAndSet(null)?.invoke(PaymentResult.Failed(ZendavanError.PaymentNetworkError))
        }
        // Marks the coordinator's request state inactive before its coroutines are cancelled.
        paymentCoordinator.requestState.enabled = false
        // Cancels only the children, so the SupervisorJob stays active and the scope can still
        // launch work later.
        scope.coroutineContext.cancelChildren()
        synchronized(listeners.lock) {
            listeners.initReadyListeners.clear()
            listeners.googlePayReadyListeners.clear()
            listeners.paymentProgressListeners.clear()
            listeners.nameValidationListeners.clear()
        }
        challengeHandler?.endTransaction()
        challengeHandler?.release()
        challengeHandler = null
    }
}
