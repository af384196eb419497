package cz.zendavan.sdk.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.i18n.SecureFieldsStrings
import cz.zendavan.sdk.i18n.Translation
import cz.zendavan.sdk.i18n.en.EnStrings
import cz.zendavan.sdk.i18n.secureFieldsStrings

/**
 * Native view showing the outcome of a payment ([showStatus]) or an error message ([showError])
 * in a framed, coloured box: success colours for Paid and Authorized, warning colours for
 * Pending, error colours for cancellations, 3DS denials and failures. Hidden until something is
 * shown and again after [clear].
 */
class SecurePaymentStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val backgroundDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = 12f * getDensity()
    }

    private val statusText: TextView

    internal var strings: SecureFieldsStrings = EnStrings.messages

    /** The result shown now, so a new translation can relabel it; null for an error or nothing. */
    private var shownResult: PaymentResult? = null

    /** Switching language relabels a shown result; an error message given by the caller stays. */
    var translation: Translation = Translation.English
        set(value) {
            field = value
            strings = secureFieldsStrings(value)
            shownResult?.let { showStatus(it) }
        }

    init {
        background = backgroundDrawable
        statusText = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
        }
        addView(statusText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setPadding(
            (16 * getDensity()).toInt(),
            (12 * getDensity()).toInt(),
            (16 * getDensity()).toInt(),
            (12 * getDensity()).toInt(),
        )
        // Nothing to show until a status or an error arrives.
        visibility = GONE
    }

    private fun getDensity(): Float =
        context.resources.displayMetrics.density

    /** Shows the text and colours of [result]. */
    fun showStatus(result: PaymentResult) {
        shownResult = result
        when (result) {
            is PaymentResult.Paid -> show(strings.statusPaid, SuccessColors.text, SuccessColors.background, SuccessColors.border)
            is PaymentResult.Authorized -> show(strings.statusAuthorized, SuccessColors.text, SuccessColors.background, SuccessColors.border)
            // A completed challenge is followed by status polling, so it reads as pending.
            is PaymentResult.Pending, is PaymentResult.ThreeDSChallengeCompleted ->
                show(strings.statusPending, WarningColors.text, WarningColors.background, WarningColors.border)
            is PaymentResult.ThreeDSDenied -> showErrorText(strings.errorThreeDSDenied)
            // The reason codes are those the payment flow cancels with.
            is PaymentResult.Cancelled -> showErrorText(
                when (result.errorReason) {
                    "3DS_CHALLENGE_CANCELLED" -> strings.errorThreeDSChallengeCancelled
                    "ACS_TIMEOUT" -> strings.errorThreeDSChallengeTimedOut
                    "3DS_AUTH_FAIL" -> strings.errorThreeDSDenied
                    else -> strings.errorCancelled
                }
            )
            is PaymentResult.Failed -> showErrorText(
                when (result.error) {
                    ZendavanError.ThreeDSChallengeCancelled -> strings.errorThreeDSChallengeCancelled
                    ZendavanError.ThreeDSChallengeTimeout -> strings.errorThreeDSChallengeTimedOut
                    else -> result.error.message
                }
            )
        }
    }

    /** Shows [message] in the error colours. */
    fun showError(message: String) {
        shownResult = null
        showErrorText(message)
    }

    /** Hides the view and forgets what it showed. */
    fun clear() {
        shownResult = null
        statusText.text = ""
        visibility = GONE
    }

    private fun showErrorText(message: String) =
        show(message, ErrorColors.text, ErrorColors.background, ErrorColors.border)

    private fun show(message: String, textColor: Int, backgroundColor: Int, borderColor: Int) {
        statusText.text = message
        statusText.setTextColor(textColor)
        backgroundDrawable.setColor(backgroundColor)
        backgroundDrawable.setStroke((1 * getDensity()).toInt().coerceAtLeast(1), borderColor)
        visibility = VISIBLE
    }
}
