package cz.zendavan.sdk.ui

import android.app.Activity
import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import cz.zendavan.sdk.ZendavanSecureSession
import cz.zendavan.sdk.i18n.SecureFieldsStrings
import cz.zendavan.sdk.i18n.secureFieldsStrings
import cz.zendavan.sdk.i18n.Translation
import cz.zendavan.sdk.i18n.en.EnStrings

import java.lang.ref.WeakReference

/**
 * Optional loading dialog shown while a [ZendavanSecureSession] is processing
 * a payment. Attach it with [setup] and release it with [detach]; [setup]
 * calls [detach] first, so attaching again is safe. With [isLoadingEnabled]
 * set to false, progress changes are ignored.
 *
 * The dialog is shown when the session reports that processing started and
 * dismissed when processing ends.
 */
class SecureLoadingOverlay {

    /**
     * The exact lambda instance is kept so that detach can unregister the same object that was
     * registered.
     */
    private var progressListener: ((Boolean) -> Unit)? = null
    private var session: ZendavanSecureSession? = null
    /**
     * A weak reference keeps the overlay from holding a destroyed activity in memory.
     */
    private var activityRef: WeakReference<Activity>? = null

    private var spinnerColor: Int = Color.parseColor("#4287f5")

    /** Sets the color of the spinning arc. */
    fun setSpinnerColor(color: Int) {
        spinnerColor = color
        // Each setter stores its value for the next dialog and updates the live view only while a
        // dialog exists.
        spinnerDrawable?.let {
            it.color = color
            it.invalidateSelf()
        }
    }

    private var trackColor: Int = Color.parseColor("#E0E0E0")

    /** Sets the color of the background track ring. */
    fun setTrackColor(color: Int) {
        trackColor = color
        spinnerDrawable?.let {
            it.trackColor = color
            it.invalidateSelf()
        }
    }

    private var strokeWidthDp: Float = 4f

    /** Sets the arc stroke thickness in dp. */
    fun setStrokeWidthDp(dp: Float) {
        strokeWidthDp = dp
        val density = getDensity()
        spinnerDrawable?.let {
            it.strokeWidth = dp * density
            it.invalidateSelf()
        }
    }

    private var spinnerView: View? = null

    private var spinnerSizeDp: Float = 48f

    /** Sets the spinner ring diameter in dp. */
    fun setSpinnerSizeDp(dp: Float) {
        spinnerSizeDp = dp
        val density = getDensity()
        val sizePx = (dp * density).toInt()
        spinnerView?.layoutParams?.let {
            // Only a spinner already placed in the LinearLayout is resized. Otherwise the size is
            // picked up when the next dialog is created.
            if (it is LinearLayout.LayoutParams) {
                it.width = sizePx
                it.height = sizePx
                spinnerView?.layoutParams = it
            }
        }
    }

    private var hasLoadingText: Boolean = false
    private var loadingTextValue: String? = null

    /**
     * Sets the text shown under the spinner inside the overlay dialog. Null
     * hides the text view; an empty string also hides it. Any non-null value
     * replaces the translated default text.
     */
    fun setLoadingText(text: String?) {
        // Any explicit call, including one with null or empty, sets this flag. From then on,
        // translation and setup no longer replace the caption.
        hasLoadingText = text != null
        loadingTextValue = text?.ifEmpty { null }
        loadingTextView?.apply {
            this.text = loadingTextValue ?: ""
            visibility = if (loadingTextValue != null) android.view.View.VISIBLE else android.view.View.GONE
        }
    }

    private var loadingTextColor: Int = Color.parseColor("#666666")

    fun setLoadingTextColor(color: Int) {
        loadingTextColor = color
        loadingTextView?.setTextColor(color)
    }

    private var loadingTextSizeSp: Float = 14f

    fun setLoadingTextSizeSp(sp: Float) {
        loadingTextSizeSp = sp
        loadingTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
    }

    private var loadingTextGapDp: Float = 8f

    /** Sets the gap, in dp, between the spinner and the text. */
    fun setLoadingTextGapDp(dp: Float) {
        loadingTextGapDp = dp
        val gap = (dp * getDensity()).toInt()
        loadingTextView?.let {
            (it.layoutParams as? LinearLayout.LayoutParams)?.let { lp ->
                lp.topMargin = gap
                it.layoutParams = lp
            }
        }
    }

    private var loadingTypeface: Typeface? = null

    fun setLoadingTypeface(typeface: Typeface) {
        loadingTypeface = typeface
        loadingTextView?.typeface = typeface
    }

    private var loadingLayout: LinearLayout? = null
    private var loadingTextView: TextView? = null
    private var loadingBackground: GradientDrawable? = null

    private var loadingBackgroundColor: Int = Color.WHITE

    /** Sets the fill color of the framed overlay background. */
    fun setLoadingBackgroundColor(color: Int) {
        loadingBackgroundColor = color
        loadingBackground?.setColor(color)
        loadingBackground?.invalidateSelf()
    }

    private var loadingCornerRadiusDp: Float = 16f

    /** Sets the corner radius of the framed overlay background, in dp. */
    fun setLoadingCornerRadiusDp(dp: Float) {
        loadingCornerRadiusDp = dp
        loadingBackground?.cornerRadius = dp * getDensity()
        loadingBackground?.invalidateSelf()
    }

    /** Horizontal padding inside the framed background, in dp. */
    private var loadingPaddingHorizontalDp: Float = 28f

    /** Vertical padding inside the framed background, in dp. */
    private var loadingPaddingVerticalDp: Float = 28f

    /** Alpha of the dim scrim behind the dialog (0..1). */
    var dimAmount: Float = 0.5f

    /** Whether the overlay reacts to payment progress. */
    var isLoadingEnabled: Boolean = true

    private var dialog: android.app.Dialog? = null
    private var spinnerDrawable: SpinnerDrawable? = null
    private var strings: SecureFieldsStrings = EnStrings.messages

    /** Locale used for the default loading caption. */
    var translation: Translation = Translation.English
        set(value) {
            field = value
            strings = secureFieldsStrings(value)
            // The new translation replaces only the default caption, never caller-supplied text.
            if (!hasLoadingText) refreshLoadingText()
        }

    private fun refreshLoadingText() {
        loadingTextValue = strings.loadingProcessingText.ifEmpty { null }
        loadingTextView?.apply {
            text = loadingTextValue ?: ""
            visibility = if (loadingTextValue != null) android.view.View.VISIBLE else android.view.View.GONE
        }
    }

    /** With no attached activity, the density of the device's display is used. */
    private fun getDensity(): Float =
        activityRef?.get()?.resources?.displayMetrics?.density ?: Resources.getSystem().displayMetrics.density

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    /**
     * Attaches this overlay to [session], registering it for progress events.
     * Idempotent: calling again replaces the previous listener.
     */
    fun setup(session: ZendavanSecureSession, activity: Activity) {
        // Detaching first removes the old session's listener and dismisses any dialog before the
        // new session is wired in.
        detach()
        activityRef = WeakReference(activity)
        this.session = session
        // The session's strings replace whatever the translation property had resolved.
        strings = session.strings
        if (!hasLoadingText) refreshLoadingText()
        val listener: (Boolean) -> Unit = { isLoading -> onProgressChanged(isLoading) }
        progressListener = listener
        session.addPaymentProgressListener(listener)

        // Only lifecycle-aware activities detach automatically on destroy. Any other activity
        // needs an explicit detach.
        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    // A later setup with another activity is left attached.
                    if (activityRef?.get() === owner) detach()
                }
            })
        }
    }

    /**
     * Detaches the overlay from its session. Safe to call multiple times.
     * Dismisses any showing dialog and releases all references.
     */
    fun detach() {
        progressListener?.let { session?.removePaymentProgressListener(it) }
        progressListener = null
        session = null
        activityRef = null
        hide()
    }

    private fun onProgressChanged(isLoading: Boolean) {
        // When disabled no dialog is shown, but the end of progress still closes one already up.
        if (!isLoadingEnabled && isLoading) return

        val activity = activityRef?.get()
        // A dialog cannot be shown on a finishing or destroyed activity. In that case, an
        // end-of-progress event only drops the view references.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            // Without a usable activity only the view references are released.
            if (!isLoading) {
                spinnerDrawable = null
                spinnerView = null
                loadingTextView = null
                loadingLayout = null
                loadingBackground = null
            }
            return
        }

        if (isLoading) {
            show(activity)
        } else {
            hide()
        }
    }

    // -------------------------------------------------------------------------
    // Show / hide
    // -------------------------------------------------------------------------

    fun show(activity: Activity) {
        // A dialog that is already showing is kept, so repeated start events do not rebuild it or
        // restart the spinner.
        if (dialog?.isShowing == true) return
        dialog?.dismiss()
        spinnerDrawable = null
        spinnerView = null
        loadingTextView = null
        loadingLayout = null
        loadingBackground = null
        // createDialog fills in the view references again, so live setters work while this dialog
        // is up.
        dialog = createDialog(activity).also { it.show() }
    }

    fun hide() {
        // Dismissal also runs the dismiss listener, which clears the same fields only if the
        // dialog is still the current one.
        dialog?.dismiss()
        dialog = null
        spinnerDrawable = null
        spinnerView = null
        loadingTextView = null
        loadingLayout = null
        loadingBackground = null
    }

    // -------------------------------------------------------------------------
    // Dialog construction
    // -------------------------------------------------------------------------

    private fun createDialog(activity: Activity): android.app.Dialog {
        val density = activity.resources.displayMetrics.density

        val drawable = SpinnerDrawable(
            spinnerColor,
            trackColor,
            strokeWidthDp * density,
        )
        spinnerDrawable = drawable

        // For example, 48dp at density 2.75 gives 132px, with the fraction dropped by toInt.
        val spinnerSizePx = (spinnerSizeDp * density).toInt()
        val spinner = View(activity).apply {
            background = drawable
        }
        spinnerView = spinner

        val text = TextView(activity).apply {
            setTextColor(loadingTextColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, loadingTextSizeSp)
            gravity = Gravity.CENTER
            this.text = loadingTextValue ?: ""
            // Both null and an empty caption hide the text view, so no empty gap appears under the
            // spinner.
            visibility = if (loadingTextValue.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE
            loadingTypeface?.let { typeface = it }
        }
        loadingTextView = text

        val background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(loadingBackgroundColor)
            cornerRadius = loadingCornerRadiusDp * density
        }
        loadingBackground = background

        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            this.background = background
            val ph = (loadingPaddingHorizontalDp * density).toInt()
            val pv = (loadingPaddingVerticalDp * density).toInt()
            setPadding(ph, pv, ph, pv)
        }
        loadingLayout = layout
        layout.addView(spinner, LinearLayout.LayoutParams(spinnerSizePx, spinnerSizePx))
        layout.addView(
            text,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                topMargin = (loadingTextGapDp * density).toInt()
            },
        )

        val container = FrameLayout(activity).apply {
            addView(
                layout,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER,
                ),
            )
        }

        return android.app.Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(container)
            // With this off, back presses and outside touches cannot dismiss the overlay. Only
            // hide, detach or the end of progress closes it.
            setCancelable(false)
            window?.apply {
                // A transparent window means only the rounded frame and the dim scrim are visible.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                // dimAmount is read only here, so a change takes effect from the next shown
                // dialog.
                setDimAmount(dimAmount)
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
            // The spinner animates only while the dialog is on screen.
            setOnShowListener { drawable.start() }
            setOnDismissListener {
                drawable.stop()
                // The identity check stops a late dismissal of an older dialog from clearing the
                // references of a dialog shown since then.
                if (dialog === this@apply) {
                    dialog = null
                    spinnerDrawable = null
                    spinnerView = null
                    loadingTextView = null
                    loadingLayout = null
                    loadingBackground = null
                }
            }
        }
    }

    /** Sets loading framed overlay padding in pixels. */
    fun setLoadingPadding(horizontalPx: Int, verticalPx: Int) {
        val density = getDensity()
        // Pixels are converted back to dp so that the next dialog rebuilds the same padding at the
        // real density.
        loadingPaddingHorizontalDp = horizontalPx / density
        loadingPaddingVerticalDp = verticalPx / density
        loadingLayout?.setPadding(horizontalPx, verticalPx, horizontalPx, verticalPx)
    }

    /** Sets loading framed overlay padding in dp. */
    fun setLoadingPaddingDp(horizontalDp: Float, verticalDp: Float) {
        loadingPaddingHorizontalDp = horizontalDp
        loadingPaddingVerticalDp = verticalDp
        val density = getDensity()
        loadingLayout?.setPadding(
            (horizontalDp * density).toInt(),
            (verticalDp * density).toInt(),
            (horizontalDp * density).toInt(),
            (verticalDp * density).toInt(),
        )
    }

    /** Sets loading framed overlay corner radius in pixels. */
    fun setLoadingCornerRadius(radiusPx: Float) {
        loadingCornerRadiusDp = radiusPx / getDensity()
        loadingBackground?.cornerRadius = radiusPx
        loadingBackground?.invalidateSelf()
    }

    /** Sets loading text font family by family name. */
    fun setLoadingFontFamily(family: String) {
        val typeface = Typeface.create(family, Typeface.NORMAL)
        loadingTypeface = typeface
        loadingTextView?.typeface = typeface
    }
}
