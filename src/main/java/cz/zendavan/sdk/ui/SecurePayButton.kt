package cz.zendavan.sdk.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import cz.zendavan.sdk.ZendavanSecureSession
import cz.zendavan.sdk.PaymentParams
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.R
import cz.zendavan.sdk.i18n.en.EnStrings
import java.lang.ref.WeakReference

/**
 * Native payment button that submits [SecureCardDataCollector] data through [ZendavanSecureSession].
 *
 * The button stays disabled until the associated fields are valid and the secure session is ready.
 *
 * While a payment is being processed, it runs a shimmer loading animation over the button.
 *
 * ## Usage
 * ```kotlin
 * val payButton = SecurePayButton(context)
 * payButton.setup(
 *     session = session,
 *     activity = this,
 *     collector = cardCollector,
 *     onPaymentResult = { result -> /* handle result */ },
 *     paymentParamsProvider = { buildPaymentParams() }
 * )
 * container.addView(payButton, LayoutParams(MATCH_PARENT, WRAP_CONTENT))
 * ```
 *
 * ## XML declaration
 * ```xml
 * <cz.zendavan.sdk.ui.SecurePayButton
 *     android:id="@+id/payButton"
 *     android:layout_width="match_parent"
 *     android:layout_height="wrap_content" />
 * ```
 */
class SecurePayButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  /**
   * Bound to the main looper so that posted work always touches views on the UI thread.
   */
  private val handler = Handler(Looper.getMainLooper())
  private val text: TextView

  private var session: ZendavanSecureSession? = null
  private var activityRef: WeakReference<Activity>? = null
  private var cardDataCollector: SecureCardDataCollector? = null
  private var onPaymentResult: ((PaymentResult) -> Unit)? = null
  private var paymentParamsProvider: (() -> PaymentParams)? = null

  private var isProcessing = false
  private var originalText: CharSequence = ""

  private var initReadyListener: (() -> Unit)? = null
  private var nameValidationListener: (() -> Unit)? = null
  private var previousValidationListener: ((Boolean) -> Unit)? = null

  // Style state
  private var backgroundColor: Int = Color.parseColor("#4CAF50")
  private var textColor: Int = Color.WHITE
  private var disabledBackgroundColor: Int = Color.parseColor("#F5F5F5")
  private var disabledTextColor: Int = Color.parseColor("#BDBDBD")
  private var cornerRadius: Float = 0f
  private var paddingHorizontal: Int = 0
  private var paddingVertical: Int = 0
  private var borderColor: Int = Color.TRANSPARENT
  private var borderWidth: Int = 0

  private val backgroundDrawable: GradientDrawable

  /** When `false`, the loading (shimmer) animation is skipped while keeping everything else. */
  private var loadingAnimationEnabled = true

  private var loadingAnimator: ValueAnimator? = null

  init {
    // Make sure the English strings object is initialized
    EnStrings.messages
    val density = context.resources.displayMetrics.density
    cornerRadius = 12f * density
    paddingHorizontal = (16f * density).toInt()
    // Vertical padding reuses the radius value, so both are 12 dp. At density 2.0 this gives a 24
    // px radius, 32 px horizontal padding and 24 px vertical padding.
    paddingVertical = cornerRadius.toInt()

    backgroundDrawable = GradientDrawable().apply {
      shape = GradientDrawable.RECTANGLE
      setColor(backgroundColor)
      cornerRadius = this@SecurePayButton.cornerRadius
    }

    text = TextView(context).apply {
      this.text = "Pay"
      setTextColor(textColor)
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
      typeface = Typeface.DEFAULT_BOLD
      setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
      background = backgroundDrawable
      gravity = Gravity.CENTER
      // The inner label does not take touches, so clicks reach this frame and its performClick.
      isClickable = false
      isFocusable = false
    }

    addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

    // The button starts disabled and stays so until setup binds a collector and session that
    // report valid state.
    isEnabled = false
    isClickable = true
    isFocusable = true

    refreshAppearance()

    // Apply XML attributes
    if (attrs != null) {
      val ta = context.obtainStyledAttributes(attrs, R.styleable.SecurePayButton)
      try {
        ta.getString(R.styleable.SecurePayButton_payButtonText)?.let { setText(it) }
        if (ta.hasValue(R.styleable.SecurePayButton_payButtonTextColor)) {
          setButtonTextColor(ta.getColor(R.styleable.SecurePayButton_payButtonTextColor, textColor))
        }
        if (ta.hasValue(R.styleable.SecurePayButton_payButtonTextSize)) {
          val sizePx = ta.getDimensionPixelSize(R.styleable.SecurePayButton_payButtonTextSize, 0)
          // Dividing by density and font scale gives the sp size; for example, 32 px at density 2.0
          // and font scale 1.0 gives 16.
          if (sizePx > 0) setButtonTextSize(sizePx / (density * resources.configuration.fontScale))
        }
        ta.getString(R.styleable.SecurePayButton_payButtonFontFamily)?.let { setButtonFontFamily(it) }
        if (ta.hasValue(R.styleable.SecurePayButton_payButtonBackgroundColor)) {
          setButtonBackgroundColor(ta.getColor(R.styleable.SecurePayButton_payButtonBackgroundColor, backgroundColor))
        }
        if (ta.hasValue(R.styleable.SecurePayButton_payButtonBorderColor)) {
          setButtonBorderColor(ta.getColor(R.styleable.SecurePayButton_payButtonBorderColor, borderColor))
        }
        if (ta.hasValue(R.styleable.SecurePayButton_payButtonBorderWidth)) {
          setButtonBorderWidth(ta.getDimensionPixelSize(R.styleable.SecurePayButton_payButtonBorderWidth, borderWidth))
        }
        if (ta.hasValue(R.styleable.SecurePayButton_payButtonCornerRadius)) {
          setButtonCornerRadius(ta.getDimension(R.styleable.SecurePayButton_payButtonCornerRadius, cornerRadius))
        }
        if (ta.hasValue(R.styleable.SecurePayButton_payButtonDisabledBackgroundColor)) {
          // The fallback of 0 selects the derived dimmed color in refreshAppearance.
          setDisabledBackgroundColor(ta.getColor(R.styleable.SecurePayButton_payButtonDisabledBackgroundColor, 0))
        }
        if (ta.hasValue(R.styleable.SecurePayButton_payButtonDisabledTextColor)) {
          setDisabledTextColor(ta.getColor(R.styleable.SecurePayButton_payButtonDisabledTextColor, 0))
        }
        if (ta.hasValue(R.styleable.SecurePayButton_payButtonPaddingHorizontal) ||
            ta.hasValue(R.styleable.SecurePayButton_payButtonPaddingVertical)) {
          setButtonPadding(
            ta.getDimensionPixelSize(R.styleable.SecurePayButton_payButtonPaddingHorizontal, paddingHorizontal),
            ta.getDimensionPixelSize(R.styleable.SecurePayButton_payButtonPaddingVertical, paddingVertical)
          )
        }
        if (ta.hasValue(R.styleable.SecurePayButton_payButtonLoadingAnimation)) {
          loadingAnimationEnabled = ta.getBoolean(R.styleable.SecurePayButton_payButtonLoadingAnimation, true)
        }
      } finally {
        ta.recycle()
      }
    }
  }

  // ────────────────────────────────────────────────────────────────────
  // Setup
  // ────────────────────────────────────────────────────────────────────

  /**
   * Wires the button to a session, activity, card data collector, and callbacks.
   *
   * @param session Secure session that processes the payment.
   * @param activity Host activity passed to payment processing.
   * @param collector [SecureCardDataCollector] used for card data.
   * @param onPaymentResult Callback for payment result.
   * @param paymentParamsProvider Closure returning current payment parameters.
   */
  fun setup(
    session: ZendavanSecureSession,
    activity: Activity,
    collector: SecureCardDataCollector,
    onPaymentResult: (PaymentResult) -> Unit,
    paymentParamsProvider: () -> PaymentParams
  ) {
    // A second setup first removes the listeners of the first.
    teardown()
    this.session = session
    // A weak reference keeps the button from holding the activity alive.
    this.activityRef = WeakReference(activity)
    this.cardDataCollector = collector
    this.onPaymentResult = onPaymentResult
    this.paymentParamsProvider = paymentParamsProvider

    val strings = session.strings
    // Only the built-in default label is replaced with the session's localized text; a label set
    // through XML or setText is kept, unless it is exactly "Pay".
    if (text.text.toString() == "Pay") {
      text.text = strings.payButtonText
    }
    collector.applyStrings(strings)

    bindCollector(collector)
    bindSession(session)

    // The listener is stored so that teardown can remove the same instance.
    val listener: () -> Unit = { onInitReady() }
    initReadyListener = listener
    session.addInitReadyListener(listener)
  }

  /** Convenience overload: accepts a static [PaymentParams] instance. */
  fun setup(
    session: ZendavanSecureSession,
    activity: Activity,
    collector: SecureCardDataCollector,
    onPaymentResult: (PaymentResult) -> Unit,
    paymentParams: PaymentParams
  ) {
    setup(session, activity, collector, onPaymentResult) { paymentParams }
  }

  /**
   * Unregisters listeners and cancels in-flight work.
   *
   * Safe to call multiple times.
   */
  internal fun teardown() {
    // The animation is stopped and the overlay cleared first, so no shimmer remains after the
    // references are dropped.
    loadingAnimator?.cancel()
    loadingAnimator = null
    text.overlay.clear()

    val currentSession = session
    val collector = cardDataCollector

    initReadyListener?.let { currentSession?.removeInitReadyListener(it) }
    nameValidationListener?.let { currentSession?.removeNameValidationListener(it) }
    // Puts back the listener that was in place before bindCollector wrapped it.
    collector?.onValidationChanged = previousValidationListener

    session = null
    activityRef = null
    cardDataCollector = null
    onPaymentResult = null
    paymentParamsProvider = null
    initReadyListener = null
    nameValidationListener = null
    previousValidationListener = null
    isProcessing = false

    isEnabled = false
    refreshAppearance()
  }

  // ────────────────────────────────────────────────────────────────────
  // Click handling
  // ────────────────────────────────────────────────────────────────────

  override fun performClick(): Boolean {
    // The super call still notifies click listeners and accessibility; the result is always
    // reported as handled.
    super.performClick()
    submitPayment()
    return true
  }

  private fun submitPayment() {
    // Blocks a second submission while a payment is in flight; isProcessing is set before
    // processPayment is called.
    if (isProcessing) return

    // The keyboard is hidden before the guards, so it closes even when the click ends up doing
    // nothing.
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)

    val currentSession = session ?: return
    // The activity is held weakly; if it has been collected, the click returns silently without a
    // payment.
    val activity = activityRef?.get() ?: return
    val collector = cardDataCollector ?: return
    val resultCallback = onPaymentResult ?: return
    val paramsProvider = paymentParamsProvider ?: return

    if (!collector.isValid()) return

    // Parameters are read at click time and before entering the processing state, so a throwing
    // provider leaves the button enabled.
    val currentParams = paramsProvider()
    setProcessing(true)

    currentSession.processPayment(activity, collector, currentParams) { result ->
      handler.post {
        // A Pending result leaves the button in the processing state, with the shimmer and
        // disabled state kept, while the caller is still notified.
        if (result !is PaymentResult.Pending) setProcessing(false)
        resultCallback(result)
      }
    }
  }

  // ────────────────────────────────────────────────────────────────────
  // Processing state
  // ────────────────────────────────────────────────────────────────────

  private fun setProcessing(processing: Boolean) {
    isProcessing = processing
    if (processing) {
      // The current label is saved here and restored when processing ends.
      originalText = text.text
      isEnabled = false
      // The session is told when processing starts and stops, so both sides agree on whether a
      // payment is in progress.
      session?.notifyPaymentProgress(true)
      scheduleLoadingAnimation()
    } else {
      loadingAnimator?.cancel()
      loadingAnimator = null
      text.overlay.clear()
      session?.notifyPaymentProgress(false)
      text.text = originalText
      // After processing, enabled state is recomputed from current validity instead of being
      // restored.
      isEnabled = (cardDataCollector?.isValid() ?: false) &&
          (session?.isInitialized ?: false) &&
          (session?.areNameFieldsValid ?: false)
    }
    refreshAppearance()
  }

  private fun scheduleLoadingAnimation() {
    if (!loadingAnimationEnabled) return
    // Wait for layout to get the view's width/height before building the shimmer drawable.
    text.post { startLoadingAnimation() }
  }

  private fun startLoadingAnimation() {
    val width = text.width
    val height = text.height
    // If the text view has not been laid out yet, no shimmer is shown for this payment; there is
    // no retry.
    if (width == 0 || height == 0) return

    // Bounds are fixed when the animation starts, so a later resize does not resize the shimmer.
    val shimmer = ShimmerDrawable(cornerRadius).apply { setBounds(0, 0, width, height) }
    text.overlay.clear()
    text.overlay.add(shimmer)
    // A shimmer already running (the animation re-enabled during a payment) is replaced, not doubled.
    loadingAnimator?.cancel()

    loadingAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
      // One sweep takes 1400 ms; progress runs from 0 to 1 and then restarts.
      duration = 1400
      repeatCount = ValueAnimator.INFINITE
      repeatMode = ValueAnimator.RESTART
      interpolator = LinearInterpolator()
      addUpdateListener {
        shimmer.progress = it.animatedValue as Float
        shimmer.invalidateSelf()
      }
      start()
    }
  }

  // ────────────────────────────────────────────────────────────────────
  // Enabled state
  // ────────────────────────────────────────────────────────────────────

  private fun bindCollector(collector: SecureCardDataCollector) {
    // The collector's existing listener is kept and still called first, so the host's own
    // validation callback keeps working.
    val previous = collector.onValidationChanged
    previousValidationListener = previous
    collector.onValidationChanged = { valid ->
      previous?.invoke(valid)
      if (!isProcessing) {
        // Enabled only when card fields, session initialization and name fields are all valid.
        isEnabled = valid && (session?.isInitialized ?: false) && (session?.areNameFieldsValid ?: false)
        refreshAppearance()
      }
    }
    val valid = collector.isValid()
    if (!isProcessing) {
      isEnabled = valid &&
          (session?.isInitialized ?: false) &&
          (session?.areNameFieldsValid ?: false)
      refreshAppearance()
    }
  }

  private fun bindSession(session: ZendavanSecureSession) {
    val listener: () -> Unit = { onNameValidation() }
    nameValidationListener = listener
    session.addNameValidationListener(listener)
  }

  private fun onInitReady() {
    handler.post {
      if (!isProcessing) {
        // Initialization is not checked here; this callback itself is taken as the ready signal.
        isEnabled = cardDataCollector?.isValid() == true && session?.areNameFieldsValid == true
        refreshAppearance()
      }
    }
  }

  private fun onNameValidation() {
    handler.post {
      updateEnabledState()
    }
  }

  private fun updateEnabledState() {
    if (!isProcessing) {
      isEnabled = cardDataCollector?.isValid() == true &&
          (session?.isInitialized ?: false) &&
          (session?.areNameFieldsValid ?: false)
      refreshAppearance()
    }
  }

  // ────────────────────────────────────────────────────────────────────
  // Appearance
  // ────────────────────────────────────────────────────────────────────

  private fun refreshAppearance() {
    // While processing, the enabled colors are used even though isEnabled is false, so the shimmer
    // runs over the normal button look.
    if (!isProcessing && isEnabled) {
      backgroundDrawable.setColor(backgroundColor)
      text.setTextColor(textColor)
      alpha = 1f
    } else if (!isProcessing) {
      // If a custom disabled color is provided use it, otherwise derive one from the
      // enabled color by reducing alpha by 50%, preserving the other channels.
      val resolvedDisabledBackground = if (disabledBackgroundColor != 0) disabledBackgroundColor
      else Color.argb(
        (Color.alpha(backgroundColor) * 0.5f).toInt().coerceIn(0, 255),
        Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)
      )
      val resolvedDisabledText = if (disabledTextColor != 0) disabledTextColor
      else Color.argb(
        (Color.alpha(textColor) * 0.5f).toInt().coerceIn(0, 255),
        Color.red(textColor), Color.green(textColor), Color.blue(textColor)
      )
      backgroundDrawable.setColor(resolvedDisabledBackground)
      text.setTextColor(resolvedDisabledText)
      alpha = 1f
    } else {
      backgroundDrawable.setColor(backgroundColor)
      text.setTextColor(textColor)
      alpha = 1f
    }
    backgroundDrawable.cornerRadius = cornerRadius
    backgroundDrawable.invalidateSelf()
  }

  // ────────────────────────────────────────────────────────────────────
  // Programmatic styling API
  // ────────────────────────────────────────────────────────────────────

  /** Sets the button text. */
  fun setText(text: String) {
    this.text.text = text
  }

  /** Sets the button text color. */
  fun setButtonTextColor(color: Int) {
    textColor = color
    refreshAppearance()
  }

  /** Sets the button text size in sp units. */
  fun setButtonTextSize(sp: Float) {
    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
  }

  /** Sets the button background (fill) color. */
  fun setButtonBackgroundColor(color: Int) {
    backgroundColor = color
    refreshAppearance()
  }

  /** Sets the button border color. Pair with [setButtonBorderWidth] to make the border visible. */
  fun setButtonBorderColor(color: Int) {
    borderColor = color
    // setStroke uses the current width; with the default width of 0, a color alone draws no
    // border.
    backgroundDrawable.setStroke(borderWidth, color)
  }

  /** Sets the button border width in pixels. Also re-applies the color set by [setButtonBorderColor]. */
  fun setButtonBorderWidth(widthPx: Int) {
    borderWidth = widthPx
    // The stroke is rebuilt with the stored color, so width and color can be set in either order.
    backgroundDrawable.setStroke(widthPx, borderColor)
  }

  /** Sets the button border width in density-independent pixels (dp). Also re-applies the color set by [setButtonBorderColor]. */
  fun setButtonBorderWidthDp(widthDp: Float) {
    val widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, context.resources.displayMetrics).toInt()
    setButtonBorderWidth(widthPx)
  }

  /** Sets the button corner radius in pixels. */
  fun setButtonCornerRadius(radiusPx: Float) {
    cornerRadius = radiusPx
    backgroundDrawable.cornerRadius = radiusPx
  }

  /** Sets the button corner radius in density-independent pixels (dp). */
  fun setButtonCornerRadiusDp(radiusDp: Float) {
    val radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, context.resources.displayMetrics)
    setButtonCornerRadius(radiusPx)
  }

  /**
   * Sets the font family by name (e.g. `"sans-serif"`, `"serif"`, or a custom family).
   * Applied with `bold` style.
   */
  fun setButtonFontFamily(family: String) {
    // The family name always gets bold style, matching the default typeface.
    text.typeface = Typeface.create(family, Typeface.BOLD)
  }

  /** Sets the button [typeface]. */
  fun setButtonTypeface(typeface: Typeface) {
    text.typeface = typeface
  }

  /** Sets the button background color shown while disabled. Pass 0 to use a dimmed tint derived from the background color. */
  fun setDisabledBackgroundColor(color: Int) {
    disabledBackgroundColor = color
    refreshAppearance()
  }

  /** Sets the button text color shown while disabled. Pass 0 to use a dimmed tint derived from the text color. */
  fun setDisabledTextColor(color: Int) {
    disabledTextColor = color
    refreshAppearance()
  }

  /**
   * Sets the horizontal and vertical internal padding of the button, in pixels.
   * The defaults are 16dp horizontal and 12dp vertical.
   */
  fun setButtonPadding(horizontalPx: Int, verticalPx: Int) {
    paddingHorizontal = horizontalPx
    paddingVertical = verticalPx
    // Padding goes on the inner label, whose background is the drawable, so the colored area grows
    // with it.
    text.setPadding(horizontalPx, verticalPx, horizontalPx, verticalPx)
  }

  /** Sets the button padding in density-independent pixels (dp). */
  fun setButtonPaddingDp(horizontalDp: Float, verticalDp: Float) {
    val metrics = context.resources.displayMetrics
    val hPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalDp, metrics).toInt()
    val vPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalDp, metrics).toInt()
    setButtonPadding(hPx, vPx)
  }

  /** Enables or disables the shimmer loading animation shown while a payment is processing. */
  fun setLoadingAnimationEnabled(enabled: Boolean) {
    loadingAnimationEnabled = enabled
    // Toggling during a payment takes effect at once: disabling removes the shimmer, and enabling
    // starts it for the payment in progress.
    if (!enabled && isProcessing) {
      loadingAnimator?.cancel()
      loadingAnimator = null
      text.overlay.clear()
    } else if (enabled && isProcessing) {
      scheduleLoadingAnimation()
    }
  }
}
