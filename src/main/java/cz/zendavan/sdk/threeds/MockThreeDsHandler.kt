/*
 * Stands in for a real 3DS challenge handler: it supplies no authentication request parameters and
 * turns the ARes JSON passed to startChallenge into a ThreeDsBase result delivered through the
 * supplied callback. Frictionless, denied and unrecognised statuses are answered at once, while a
 * challenge status builds a dialog in code, styled from config.uiCustomization with fixed
 * fallbacks. The dialog path arms a main-thread timer whose length comes from the value last
 * passed to setTimeout, or from the config when that is null. A shared flag lets only the first of
 * submit, cancel or timeout report a result.
 */
package cz.zendavan.sdk.threeds

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cz.zendavan.sdk.R
import cz.zendavan.sdk.i18n.SecureFieldsStrings
import org.json.JSONObject

/**
 * Mock 3DS handler for development and testing.
 *
 * [createAuthRequestParameters] skips the real SDK transaction, so no 3DS data is sent.
 *
 * [startChallenge] uses the transStatus of the ARes JSON to decide which
 * result to produce:
 *   - "Y" → [Frictionless]
 *   - "C" (or status "PENDING") → shows a developer dialog: submit → [Authenticated], cancel → [CancelledResult]
 *   - "N" → [AuthFailure]
 *   - anything else → [UnknownTransStatus]
 */
internal class MockThreeDsHandler(
    private val config: ThreeDSConfig,
    private val strings: SecureFieldsStrings,
) : ChallengeHandler {

    /**
     * Per-challenge timeout override; null means the config's challengeTimeoutMinutes is used when
     * a dialog arms its timer.
     */
    private var challengeTimeoutMinutes: Int? = null

    /**
     * Only stores the value, which is read when a dialog is shown, so a later call does not change
     * the timer of a dialog already on screen.
     */
    override fun setTimeout(timeoutMinutes: Int?) {
        challengeTimeoutMinutes = timeoutMinutes
    }

    override fun createAuthRequestParameters(
        directoryServerId: String,
        messageVersion: String,
    ): AuthRequestParams? {
        Log.d(TAG, "[DEV] Mock 3DS — skipping real SDK transaction, no 3dsData will be sent")
        // Always null, because there is no SDK transaction to draw parameters from.
        return null
    }

    /**
     * No-ops: the mock has no SDK transaction or service to end or release.
     */
    override fun endTransaction() {}
    override fun release() {}

    override fun startChallenge(
        activity: Activity,
        aResJson: JSONObject,
        onResult: (Any?) -> Any?,
    ) {
        // A "PENDING" top-level status is treated as a challenge.
        val outerStatus = aResJson.optString("status", "")
        // A top-level "PENDING" wins over transStatus, so {"status":"PENDING","transStatus":"N"}
        // still shows the dialog; a missing key reads as "", which reaches the else branch as
        // UnknownTransStatus("").
        val transStatus = if (outerStatus == "PENDING") "C"
        else aResJson.optString("transStatus", "")
        // The Y, N and unknown branches call onResult synchronously before startChallenge returns;
        // only the challenge branch defers the result until the dialog completes or times out.
        when (transStatus) {
            "Y" -> {
                Log.d(TAG, "[DEV] Mock frictionless authentication")
                // Empty authentication value and ECI, since no real authentication took place.
                onResult(Frictionless("", ""))
            }

            "C" -> {
                Log.d(TAG, "[DEV] Mock challenge required — showing dev dialog")
                showChallengeDialog(activity, onResult)
            }

            "N" -> {
                Log.d(TAG, "[DEV] Mock authentication denied")
                onResult(AuthFailure)
            }

            else -> {
                Log.w(TAG, "[DEV] Mock unknown transStatus: $transStatus")
                onResult(UnknownTransStatus(transStatus))
            }
        }
    }

    /**
     * Shows a developer-facing dialog simulating a 3DS challenge screen.
     *
     * The dialog is styled using the configured [ThreeDSUiCustomization] (if any),
     * with hardcoded fallbacks.
     *
     * If neither button is pressed within the configured challenge timeout,
     * the callback is invoked with [ChallengeTimedOut].
     */
    private fun showChallengeDialog(activity: Activity, onResult: (ThreeDsBase) -> Any?) {
        // Don't show a dialog in a finishing or destroyed Activity.
        if (activity.isFinishing || activity.isDestroyed) {
            // Reported as a cancellation, with no dialog built and no timer armed.
            onResult(CancelledResult)
            return
        }
        // Runs the timeout and the posted submit and cancel results on the main thread, the same
        // thread that delivers clicks, so callbackFired is only touched from that thread.
        val mainHandler = Handler(Looper.getMainLooper())
        // Converts the dp values below to pixels; for example a 56 dp header at density 2.0 is 112
        // px tall.
        val dp = activity.resources.displayMetrics.density

        // Resolve styling from UiCustomization with hardcoded SDK defaults as fallback.
        val ui = config.uiCustomization
        val toolbarStyle = ui?.toolbarStyle
        val buttonStyle = ui?.buttons?.get(ThreeDSButtonType.SUBMIT)
        val labelStyle = ui?.labelStyle
        val textBoxStyle = ui?.textBoxStyle

        // Each color falls back to its default when there is no customization, the field is null
        // or blank, or Color.parseColor rejects the string.
        val toolbarBgColor = parseColor(toolbarStyle?.backgroundColor) ?: 0xFF425BBA.toInt()
        val toolbarTextColor = parseColor(toolbarStyle?.textColor) ?: Color.WHITE
        val headerTitle = toolbarStyle?.headerText ?: "3D Secure"
        val cancelText = toolbarStyle?.buttonText ?: strings.mock3dsCancelButton

        // Reuses the resolved toolbar color rather than a fixed default, so a custom toolbar color
        // also tints the submit button when no button style is set.
        val submitBgColor = parseColor(buttonStyle?.backgroundColor) ?: toolbarBgColor
        val submitTextColor = parseColor(buttonStyle?.textColor) ?: Color.WHITE
        // Corner radii are given in dp and scaled to pixels; 4 dp at density 3.0 gives 12 px.
        val submitRadius = (buttonStyle?.cornerRadius ?: 4) * dp
        // Font sizes are assigned to TextView.textSize, which treats them as scaled pixels.
        val submitFontSize = (buttonStyle?.textFontSize ?: 14).toFloat()

        val headingColor = parseColor(labelStyle?.headingTextColor) ?: 0xFF1A1A1A.toInt()
        val headingSize = (labelStyle?.headingTextFontSize ?: 17).toFloat()
        val labelColor = parseColor(labelStyle?.textColor) ?: 0xFF555555.toInt()
        val labelSize = (labelStyle?.textFontSize ?: 14).toFloat()

        val inputBorderColor = parseColor(textBoxStyle?.borderColor) ?: 0xFFCCCCCC.toInt()
        val inputBorderWidth = textBoxStyle?.borderWidth ?: 1
        val inputRadius = (textBoxStyle?.cornerRadius ?: 4) * dp
        val inputTextColor = parseColor(textBoxStyle?.textColor) ?: 0xFF1A1A1A.toInt()
        val inputTextSize = (textBoxStyle?.textFontSize ?: 15).toFloat()

        // ── Build dialog ────────────────────────────────────────────────
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
        }

        // Header bar
        val headerBar = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(toolbarBgColor)
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, (56 * dp).toInt())
            gravity = Gravity.CENTER_VERTICAL
            setPadding((16 * dp).toInt(), 0, (8 * dp).toInt(), 0)
        }
        headerBar.addView(TextView(activity).apply {
            text = headerTitle
            textSize = 17f
            setTextColor(toolbarTextColor)
            layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
        })
        val cancelLabel = TextView(activity).apply {
            text = cancelText
            textSize = 16f
            // Keeps the toolbar text's RGB but sets alpha to 200 of 255, so the cancel label is
            // slightly translucent; white becomes argb(200, 255, 255, 255).
            setTextColor(Color.argb(200, Color.red(toolbarTextColor), Color.green(toolbarTextColor), Color.blue(toolbarTextColor)))
            setPadding((8 * dp).toInt(), (8 * dp).toInt(), (8 * dp).toInt(), (8 * dp).toInt())
        }
        headerBar.addView(cancelLabel)
        layout.addView(headerBar)

        // Content
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (20 * dp).toInt()
            setPadding(pad, (16 * dp).toInt(), pad, pad)
        }
        content.addView(TextView(activity).apply {
            text = strings.mock3dsHeading
            textSize = headingSize
            setTextColor(headingColor)
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = (8 * dp).toInt() }
        })
        content.addView(TextView(activity).apply {
            text = strings.mock3dsInstructions
            textSize = labelSize
            setTextColor(labelColor)
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = (16 * dp).toInt() }
        })
        content.addView(TextView(activity).apply {
            text = strings.mock3dsOtpLabel
            textSize = 12f
            setTextColor(labelColor)
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = (4 * dp).toInt() }
        })
        content.addView(EditText(activity).apply {
            // Prefilled code; the field's text is never read, so submit succeeds whatever is
            // typed.
            setText("123456")
            textSize = inputTextSize
            setTextColor(inputTextColor)
            setHintTextColor(0xFFAAAAAA.toInt())
            setPadding((12 * dp).toInt(), (10 * dp).toInt(), (12 * dp).toInt(), (10 * dp).toInt())
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = inputRadius
                // Border width is in dp and truncated to whole pixels; 1 dp at density 1.5 gives a
                // 1 px stroke.
                setStroke((inputBorderWidth * dp).toInt(), inputBorderColor)
                setColor(0xFFF9F9F9.toInt())
            }
            // Restricts the soft keyboard to digits.
            inputType = InputType.TYPE_CLASS_NUMBER
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = (20 * dp).toInt() }
        })
        val submitButton = Button(activity).apply {
            text = strings.mock3dsSubmitButton
            textSize = submitFontSize
            isAllCaps = false
            setTextColor(submitTextColor)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = submitRadius
                setColor(submitBgColor)
            }
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, (48 * dp).toInt()).apply {
                bottomMargin = (10 * dp).toInt()
            }
        }
        content.addView(submitButton)
        content.addView(TextView(activity).apply {
            text = strings.mock3dsDevBadge
            textSize = 10f
            setTextColor(0xFFAA6600.toInt())
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = (14 * dp).toInt() }
        })
        layout.addView(content)

        val dialog = Dialog(activity, R.style.ZendavanSdk)
        dialog.setContentView(layout)
        // With cancelable off, neither back nor an outside touch closes the dialog, leaving
        // submit, the cancel label and the timeout as the only ways out.
        dialog.setCancelable(false)

        // Safety net: auto-dismiss and report a timeout if neither button is pressed in time
        val timeoutMs = (challengeTimeoutMinutes ?: config.challengeTimeoutMinutes).toLong() * 60_000L
        // Captured by both the timeout runnable and completeOnce, so whichever runs first sets it
        // and every later path does nothing.
        var callbackFired = false

        val timeoutRunnable = Runnable {
            if (!callbackFired) {
                callbackFired = true
                Log.w(TAG, "[DEV] Mock challenge timed out after ${timeoutMs / 1000}s")
                // The dialog is dismissed only while the activity is still alive, but the timeout
                // result is reported either way.
                if (!activity.isFinishing && !activity.isDestroyed) dialog.dismiss()
                // Called directly inside the runnable, unlike the posted results in completeOnce.
                onResult(ChallengeTimedOut)
            }
        }

        fun completeOnce(confirmed: Boolean) {
            if (!callbackFired) {
                callbackFired = true
                // Drops the pending timeout so it does not run later; the flag alone would already
                // make it do nothing.
                mainHandler.removeCallbacks(timeoutRunnable)
                dialog.dismiss()
                // Posting runs onResult on a later main-loop pass, after the click handler and
                // dismiss have returned.
                mainHandler.post {
                    if (confirmed) {
                        Log.d(TAG, "[DEV] Mock challenge confirmed by developer")
                        onResult(Authenticated("Y"))
                    } else {
                        Log.d(TAG, "[DEV] Mock challenge cancelled by developer")
                        onResult(CancelledResult)
                    }
                }
            }
        }

        // Submit always yields Authenticated("Y"), whatever code was entered.
        submitButton.setOnClickListener { completeOnce(true) }
        cancelLabel.setOnClickListener { completeOnce(false) }

        // The timeout clock starts here, just before the dialog is shown.
        mainHandler.postDelayed(timeoutRunnable, timeoutMs)
        dialog.show()
    }

    /**
     * Returns null for null, empty or blank input and for any string Color.parseColor rejects,
     * such as "#12" or "notacolor", so callers can chain ?: to a default.
     */
    private fun parseColor(hex: String?): Int? {
        if (hex.isNullOrBlank()) return null
        return try {
            Color.parseColor(hex)
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    private companion object {
        /**
         * Log tag shared by every message from this handler.
         */
        const val TAG = "SecureFields-3DS-Mock"
    }
}
