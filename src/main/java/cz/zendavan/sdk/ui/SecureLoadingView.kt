/*
 * Shows a rounded white card with an animated spinner and an optional caption, and stays hidden
 * until it is shown. The init blocks build a vertical container holding the spinner view and the
 * text, then apply XML attributes through the same public setters that callers use. setup
 * registers a payment-progress listener on a session, so loading events call show or hide while
 * isLoadingEnabled is true. A later setup call or detaching from the window removes that listener.
 * The caption follows the session's or the translation's strings until custom text is set, and
 * hasCustomText records that choice.
 */
package cz.zendavan.sdk.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import cz.zendavan.sdk.ZendavanSecureSession
import cz.zendavan.sdk.R
import cz.zendavan.sdk.i18n.SecureFieldsStrings
import cz.zendavan.sdk.i18n.secureFieldsStrings
import cz.zendavan.sdk.i18n.Translation
import cz.zendavan.sdk.i18n.en.EnStrings

/**
 * Native loading overlay view with a modern spinner animation.
 * Listens to payment progress if session is set.
 */
class SecureLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    // --- Appearance ---

    private val backgroundDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(Color.WHITE)
        // Property initializers and init blocks run in the order they are written, so this
        // drawable exists before the next init block assigns it; at density 2.0 the radius is
        // 24px.
        cornerRadius = 12f * getDensity()
    }

    init {
        background = backgroundDrawable
    }

    private fun getDensity(): Float =
        context.resources.displayMetrics.density

    /**
     * The stroke is 4dp converted to pixels, for example 12px at density 3.0; the attribute and
     * setter paths below can replace it.
     */
    private val spinner = SpinnerDrawable(
        spinnerColor = Color.parseColor("#4287f5"),
        trackColor = Color.parseColor("#E0E0E0"),
        strokeWidth = 4f * getDensity(),
    )

    /**
     * Both views are assigned only in the later init block, which builds the layout.
     */
    private val spinnerView: View
    private val loadingText: TextView

    // --- State ---

    private var progressListener: ((Boolean) -> Unit)? = null
    /**
     * Remembered together with progressListener so the listener can be removed from this same
     * session later.
     */
    private var session: ZendavanSecureSession? = null
    /**
     * Becomes true once a non-null caption is set, by setLoadingText or the loadingText attribute;
     * while it is true, translation and setup leave the caption alone.
     */
    private var hasCustomText: Boolean = false
    /**
     * Starts as the English messages and is replaced by setup or by the translation setter,
     * whichever runs last.
     */
    internal var strings: SecureFieldsStrings = EnStrings.messages

    var translation: Translation = Translation.English
        set(value) {
            field = value
            // The strings are always swapped, but the visible caption is refreshed only when no
            // custom text is set.
            val newStrings = secureFieldsStrings(value)
            strings = newStrings
            if (!hasCustomText) {
                loadingText.text = newStrings.loadingProcessingText
                // An empty processing text hides the caption rather than leaving an empty gap
                // under the spinner.
                loadingText.visibility = if (newStrings.loadingProcessingText.isNotEmpty()) VISIBLE else GONE
            }
        }

    /**
     * Gates only the session listener; calling show and hide directly works regardless of this
     * flag.
     */
    var isLoadingEnabled = true

    // --- Init ---

    init {
        // A 48dp square, for example 96px at density 2.0; setSpinnerSizeDp can resize it later.
        val spinnerSizePx = (48 * getDensity()).toInt()
        spinnerView = View(context).apply {
            background = spinner
        }

        loadingText = TextView(context).apply {
            setTextColor(Color.parseColor("#666666"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            gravity = Gravity.CENTER
            // The caption stays hidden until strings or custom text give it content.
            visibility = GONE
        }

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // setSpinnerSizeDp and setLoadingTextGapDp cast these children's params to
            // LinearLayout.LayoutParams, which holds only because the container is a LinearLayout.
            addView(spinnerView, LinearLayout.LayoutParams(spinnerSizePx, spinnerSizePx))
            addView(loadingText, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = (8 * getDensity()).toInt() })
        }

        // Pad around
        setPadding(
            (16 * getDensity()).toInt(),
            (20 * getDensity()).toInt(),
            (16 * getDensity()).toInt(),
            (20 * getDensity()).toInt(),
        )

        // Center content
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        ).apply { gravity = Gravity.CENTER }
        addView(container, params)

        // The overlay starts hidden; show or a loading event reveals it.
        visibility = GONE

        if (attrs != null) {
            // Attributes are read after the layout exists, because each setter changes views built
            // above.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.SecureLoadingView, defStyleAttr, 0)
            try {
                if (ta.hasValue(R.styleable.SecureLoadingView_loadingSpinnerColor))
                    setSpinnerColor(ta.getColor(R.styleable.SecureLoadingView_loadingSpinnerColor, spinner.spinnerColor))
                if (ta.hasValue(R.styleable.SecureLoadingView_loadingTrackColor))
                    setTrackColor(ta.getColor(R.styleable.SecureLoadingView_loadingTrackColor, spinner.trackColor))
                if (ta.hasValue(R.styleable.SecureLoadingView_loadingStrokeWidth))
                    // getDimension returns pixels and the setter expects dp, so the value is
                    // divided by density and multiplied again inside the setter; for example, 12px
                    // at density 3.0 becomes 4dp and then 12px.
                    setStrokeWidthDp(ta.getDimension(R.styleable.SecureLoadingView_loadingStrokeWidth, 4f * getDensity()) / getDensity())
                if (ta.hasValue(R.styleable.SecureLoadingView_loadingSpinnerSize))
                    setSpinnerSizeDp(ta.getDimension(R.styleable.SecureLoadingView_loadingSpinnerSize, 48f * getDensity()) / getDensity())
                if (ta.hasValue(R.styleable.SecureLoadingView_loadingText))
                    // A null string from the attribute leaves the caption and hasCustomText
                    // unchanged.
                    ta.getString(R.styleable.SecureLoadingView_loadingText)?.let { hasCustomText = true; setLoadingText(it) }
                if (ta.hasValue(R.styleable.SecureLoadingView_loadingTextColor))
                    setLoadingTextColor(ta.getColor(R.styleable.SecureLoadingView_loadingTextColor, Color.parseColor("#666666")))
                if (ta.hasValue(R.styleable.SecureLoadingView_loadingTextSize))
                    // Non-positive sizes are ignored and the 14sp default stays. The pixel size
                    // already holds the font scale, so it is divided out with the density.
                    ta.getDimensionPixelSize(R.styleable.SecureLoadingView_loadingTextSize, 0).takeIf { it > 0 }?.let { setLoadingTextSizeSp(it / (getDensity() * resources.configuration.fontScale)) }
                if (ta.hasValue(R.styleable.SecureLoadingView_loadingTextGap))
                    setLoadingTextGapDp(ta.getDimension(R.styleable.SecureLoadingView_loadingTextGap, 8f * getDensity()) / getDensity())
                if (ta.hasValue(R.styleable.SecureLoadingView_loadingEnabled))
                    isLoadingEnabled = ta.getBoolean(R.styleable.SecureLoadingView_loadingEnabled, true)
                if (ta.hasValue(R.styleable.SecureLoadingView_loadingBackgroundColor))
                    // The default 0 is never used, because hasValue has already confirmed the
                    // attribute is present.
                    setLoadingBackgroundColor(ta.getColor(R.styleable.SecureLoadingView_loadingBackgroundColor, 0))
                if (ta.hasValue(R.styleable.SecureLoadingView_loadingCornerRadius))
                    // The radius is passed in pixels straight to the pixel setter, with no dp
                    // conversion.
                    setLoadingCornerRadius(ta.getDimension(R.styleable.SecureLoadingView_loadingCornerRadius, 0f))
                // If only one of the two attributes is given, the other side keeps the current
                // padding, which is 16dp horizontally and 20dp vertically.
                if (ta.hasValue(R.styleable.SecureLoadingView_loadingPaddingHorizontal) || ta.hasValue(R.styleable.SecureLoadingView_loadingPaddingVertical)) {
                    val paddingH = ta.getDimensionPixelSize(R.styleable.SecureLoadingView_loadingPaddingHorizontal, paddingLeft)
                    val paddingV = ta.getDimensionPixelSize(R.styleable.SecureLoadingView_loadingPaddingVertical, paddingTop)
                    setPadding(paddingH, paddingV, paddingH, paddingV)
                }
            } finally {
                // Recycled in finally, so the TypedArray is released even if a setter throws.
                ta.recycle()
            }
        }
    }

    // --- Lifecycle ---

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the animation on reattach only if the overlay was left visible, matching the
        // stop in onDetachedFromWindow.
        if (visibility == VISIBLE) spinner.start()
    }

    override fun onDetachedFromWindow() {
        spinner.stop()
        // The session is also forgotten here, so after a reattach no progress events arrive until
        // setup is called again.
        progressListener?.let { listener ->
            session?.removePaymentProgressListener(listener)
            progressListener = null
            session = null
        }
        super.onDetachedFromWindow()
    }

    // --- Setup ---

    fun setup(session: ZendavanSecureSession) {
        // Removes any earlier registration first, so calling setup repeatedly never leaves two
        // listeners, or a listener on an old session.
        progressListener?.let { oldListener ->
            this.session?.removePaymentProgressListener(oldListener)
            progressListener = null
            this.session = null
        }

        this.session = session
        // The session's strings replace those from the translation setter; a later translation
        // assignment replaces them again.
        strings = session.strings
        if (!hasCustomText) {
            loadingText.text = strings.loadingProcessingText
            loadingText.visibility = if (strings.loadingProcessingText.isNotEmpty()) VISIBLE else GONE
        }
        // The flag is read when each event arrives, so changing isLoadingEnabled affects a
        // listener that is already registered.
        val listener = { isLoading: Boolean ->
            if (isLoadingEnabled) {
                if (isLoading) show() else hide()
            }
        }
        progressListener = listener
        session.addPaymentProgressListener(listener)
    }

    // --- Manual show / hide ---

    fun show() {
        // Visibility is set before the spinner starts, and hide stops the spinner before hiding.
        visibility = VISIBLE
        spinner.start()
    }

    fun hide() {
        spinner.stop()
        visibility = GONE
    }

    // --- Appearance setters ---

    fun setSpinnerColor(color: Int) { spinner.spinnerColor = color; spinner.invalidateSelf() }
    fun setTrackColor(color: Int) { spinner.trackColor = color; spinner.invalidateSelf() }
    /**
     * Width is given in dp and stored in pixels; for example, 2dp at density 2.5 gives 5px.
     */
    fun setStrokeWidthDp(dp: Float) { spinner.strokeWidth = dp * getDensity(); spinner.invalidateSelf() }
    fun setSpinnerSizeDp(dp: Float) {
        val px = (dp * getDensity()).toInt()
        // The params are modified and then reassigned, so the view requests a new layout with the
        // new size.
        val lp = spinnerView.layoutParams as LinearLayout.LayoutParams
        lp.width = px; lp.height = px
        spinnerView.layoutParams = lp
    }

    fun setLoadingText(text: String?) {
        // Passing null clears the custom flag, so the next translation or setup restores the
        // default caption; an empty string counts as custom text but still hides the caption.
        hasCustomText = text != null
        if (text.isNullOrEmpty()) {
            loadingText.text = ""
            loadingText.visibility = GONE
        } else {
            loadingText.text = text
            loadingText.visibility = VISIBLE
        }
    }

    fun setLoadingTextColor(color: Int) {
        loadingText.setTextColor(color)
    }

    fun setLoadingTextSizeSp(sp: Float) {
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
    }

    fun setLoadingTextGapDp(dp: Float) {
        val lp = loadingText.layoutParams as LinearLayout.LayoutParams
        lp.topMargin = (dp * getDensity()).toInt()
        loadingText.layoutParams = lp
    }

    fun setLoadingFontFamily(family: String) {
        // Builds a typeface from a family name in normal style.
        loadingText.typeface = Typeface.create(family, Typeface.NORMAL)
    }

    fun setLoadingTypeface(typeface: Typeface) {
        loadingText.typeface = typeface
    }

    fun setLoadingBackgroundColor(color: Int) {
        backgroundDrawable.setColor(color)
        backgroundDrawable.invalidateSelf()
    }

    /**
     * Takes pixels; setLoadingCornerRadiusDp converts dp first.
     */
    fun setLoadingCornerRadius(radiusPx: Float) {
        backgroundDrawable.cornerRadius = radiusPx
        backgroundDrawable.invalidateSelf()
    }

    fun setLoadingCornerRadiusDp(dp: Float) {
        setLoadingCornerRadius(dp * getDensity())
    }

    fun setLoadingPadding(horizontalPx: Int, verticalPx: Int) {
        setPadding(horizontalPx, verticalPx, horizontalPx, verticalPx)
    }

    /**
     * Each side is truncated to whole pixels; for example, 16.5dp at density 1.5 gives 24px.
     */
    fun setLoadingPaddingDp(horizontalDp: Float, verticalDp: Float) {
        val density = getDensity()
        setLoadingPadding((horizontalDp * density).toInt(), (verticalDp * density).toInt())
    }
}
