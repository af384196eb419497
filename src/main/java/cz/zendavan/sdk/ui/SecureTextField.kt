/*
 * Abstract input view that builds a vertical stack of label, bordered input and error text around
 * one edit text. It keeps the entered value in a CharArray that is zero-filled before each
 * replacement, on clear and on detach. Subclasses decide which characters are accepted, how
 * committed text and autofill values are handled, and which label and autofill hint apply. The
 * base class applies styling from XML attributes and setters, recolours the border on focus or
 * error, swaps between secureText and maskedText as focus changes, and fires validation callbacks
 * before moving focus on. Saved state is switched off, and the text in provided view structures is
 * blanked.
 */
package cz.zendavan.sdk.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.view.ViewStructure
import android.view.autofill.AutofillValue
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.Dimension
import androidx.annotation.Px
import androidx.core.widget.TextViewCompat

import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.R
import cz.zendavan.sdk.i18n.SecureFieldsStrings
import cz.zendavan.sdk.i18n.en.EnStrings

import java.util.Calendar

/**
 * Secure text field. The entered value is kept in an in-memory CharArray that is
 * wiped on clear and on detach, and it is kept out of saved state and view structures.
 */
abstract class SecureTextField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val editText: SecureEditText
    private val labelTextView: TextView
    private val errorTextView: TextView
    private val editWrapper: EditWrapper
    /**
     * Background of editWrapper. Its fill is backgroundColor, and updateBorder switches its stroke
     * between borderColor, focusedBorderColor and errorColor.
     */
    private val fieldBorder: GradientDrawable

    private var borderColor = DEFAULT_BORDER_COLOR
    /**
     * Zero means no focus colour is set, so updateBorder falls back to borderColor. The XML read
     * in init also treats a zero colour as unset.
     */
    private var focusedBorderColor = 0
    private var errorColor = ERROR_COLOR
    /**
     * Border width and corner radius are in pixels; init replaces these zeros with density-based
     * defaults.
     */
    private var borderWidth = 0
    private var cornerRadius = 0f
    private var backgroundColor = Color.WHITE
    private var paddingHorizontal = 0
    private var paddingVertical = 0
    /**
     * False for the whole of init, so the property setters and background overrides only store or
     * pass values through until the view tree exists.
     */
    private var initialized = false

    /**
     * Replaced only by updateSecureData, clear and onDetachedFromWindow, and each of them
     * zero-fills the previous array first.
     */
    internal var secureData: CharArray = CharArray(0)
        private set

    /**
     * Changes only through setFieldValid, which fires the callbacks on a transition.
     */
    var isFieldValid: Boolean = false
        private set

    var onValidationChanged: ((Boolean) -> Unit)? = null
    var onFieldComplete: (() -> Unit)? = null
    var nextSecureField: SecureTextField? = null
    var clearFocusWhenComplete: Boolean = false
    var onFieldError: ((ZendavanError) -> Unit)? = null

    /**
     * After init, a new value refreshes the label. Before that, the updateLabel call at the end of
     * init applies the label state instead.
     */
    internal var strings: SecureFieldsStrings = EnStrings.messages
        set(value) {
            field = value
            if (initialized) updateLabel()
        }

    var showLabel: Boolean = true
        set(value) {
            field = value
            // Before init finishes, only the field is stored; updateLabel at the end of init
            // applies the visibility.
            if (initialized) labelTextView.visibility = if (value) View.VISIBLE else View.GONE
        }

    var labelText: String? = null
        set(value) {
            field = value
            if (initialized) updateLabel()
        }

    val cursorPosition: Int
        get() = editText.selectionStart.coerceAtLeast(0)

    protected abstract val defaultLabel: String

    /**
     * Null by default, which turns toggleReveal into a no-op for subclasses that do not override
     * it.
     */
    internal open val maskedText: String? get() = null
    /**
     * Builds a new String from secureData on every read; an empty array gives "".
     */
    open val secureText: String get() = String(secureData)

    /**
     * True only while this class writes into the edit text itself (setEditTextContent,
     * setTextAndCursor, clear), and reset in a finally block.
     */
    var updatingText = false
    /**
     * True while maskedText has replaced secureText in the edit text; toggleReveal and clear are
     * the only writers.
     */
    var revealed = false
        private set

    internal abstract fun acceptsCharacter(char: Char): Boolean
    protected abstract fun onTextCommitted(rawText: String)
    protected abstract fun attachEditText(editText: SecureEditText)
    abstract fun getAutofillHint(): String
    protected abstract fun onAutofill(value: String)

    /**
     * Abstract members (attachEditText, getAutofillHint, defaultLabel) are called from here,
     * before any subclass property initializers have run.
     */
    init {
        val density = context.resources.displayMetrics.density
        val defaultVerticalPadding = (4 * density).toInt()
        val defaultPadding = (14 * density).toInt()
        // At density 2.0 this gives 8 px vertical padding, 28 px padding and a 24 px radius. The
        // border is (3 + 0.5).toInt() = 3 px; at density 1.5 it is 2.75 truncated to 2.
        val defaultBorderWidth = (1.5f * density + 0.5f).toInt()
        val defaultCornerRadius = 12 * density

        borderWidth = defaultBorderWidth
        cornerRadius = defaultCornerRadius

        // Neither the edit text nor its parent saves this view's state, so the framework does not
        // write the typed value into saved instance state.
        editText = SecureEditText(context, this).apply {
            id = View.generateViewId()
            isSaveEnabled = false
            isSaveFromParentEnabled = false
        }

        // Called before any styling or layout, so settings the subclass makes here can be
        // overridden by the lines that follow.
        attachEditText(editText)
        // Tinting the edit text's own background transparent leaves fieldBorder on the wrapper as
        // the only visible frame.
        editText.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        editText.setTextColor(TEXT_COLOR)
        editText.setHintTextColor(HINT_COLOR)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        // Text shrinks in 1 sp steps from 17 sp down to 8 sp to fit the width, until a fixed text
        // size turns auto-size off.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            editText, 8, 17, 1, TypedValue.COMPLEX_UNIT_SP
        )

        // Content capture exists from API 29, so both the frame and the edit text opt out only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.importantForContentCapture = View.IMPORTANT_FOR_CONTENT_CAPTURE_NO
            importantForContentCapture = View.IMPORTANT_FOR_CONTENT_CAPTURE_NO
        }

        fieldBorder = GradientDrawable().apply {
            setColor(backgroundColor)
            // Uses the defaults here; XML attributes below may restroke it with a new width or
            // colour.
            setStroke(borderWidth, borderColor)
            cornerRadius = defaultCornerRadius
        }

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        labelTextView = TextView(context).apply {
            setTextColor(LABEL_COLOR)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setPadding(0, 0, 0, defaultVerticalPadding)
        }

        // Border, fill and inner padding all live on this wrapper, not on the frame.
        editWrapper = EditWrapper(context, this).apply {
            background = fieldBorder
            setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
        }
        paddingHorizontal = defaultPadding
        paddingVertical = defaultPadding

        editWrapper.addView(
            editText,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        )

        // Starts hidden. Its visibility also serves as the "error showing" flag read by
        // updateBorder and setErrorColor.
        errorTextView = TextView(context).apply {
            setTextColor(errorColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            visibility = View.GONE
            setPadding(defaultVerticalPadding, defaultVerticalPadding, defaultVerticalPadding, 0)
        }

        container.addView(labelTextView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT))
        container.addView(editWrapper, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT))
        container.addView(errorTextView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT))

        addView(container, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT))

        // Autofill skips this frame and targets the edit text, using the hint the subclass
        // supplies.
        importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        editText.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES
        editText.setAutofillHints(getAutofillHint())

        isSaveEnabled = false
        isSaveFromParentEnabled = false

        // On focus change, the border is updated before toggleReveal swaps the displayed text.
        editText.addTextChangedListener(SecureTextWatcher(this))
        editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            updateBorder(hasFocus)
            toggleReveal(hasFocus)
        }

        attrs?.let { attrSet ->
            val ta = context.obtainStyledAttributes(attrSet, R.styleable.SecureTextField)
            try {
                ta.getString(R.styleable.SecureTextField_secureFieldHint)
                    ?.let { editText.hint = it }

                // Int.MIN_VALUE marks a colour attribute as absent, so only colours that were
                // given are applied.
                val textColor = ta.getColor(R.styleable.SecureTextField_secureFieldTextColor, Int.MIN_VALUE)
                if (textColor != Int.MIN_VALUE) editText.setTextColor(textColor)

                val hintColor = ta.getColor(R.styleable.SecureTextField_secureFieldHintColor, Int.MIN_VALUE)
                if (hintColor != Int.MIN_VALUE) editText.setHintTextColor(hintColor)

                val textSize = ta.getDimension(R.styleable.SecureTextField_secureFieldTextSize, -1f)
                // A fixed size first turns auto-size off, because the uniform auto-size set above
                // would otherwise keep resizing the text.
                if (textSize > 0) {
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(editText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                }

                ta.getString(R.styleable.SecureTextField_secureFieldFontFamily)
                    ?.let { editText.setTypeface(Typeface.create(it, Typeface.NORMAL)) }

                val bgColor = ta.getColor(R.styleable.SecureTextField_secureFieldBackgroundColor, Int.MIN_VALUE)
                if (bgColor != Int.MIN_VALUE) {
                    backgroundColor = bgColor
                    fieldBorder.setColor(bgColor)
                }

                val bColor = ta.getColor(R.styleable.SecureTextField_secureFieldBorderColor, Int.MIN_VALUE)
                if (bColor != Int.MIN_VALUE) {
                    borderColor = bColor
                    fieldBorder.setStroke(borderWidth, bColor)
                }

                val bWidth = ta.getDimension(R.styleable.SecureTextField_secureFieldBorderWidth, -1f)
                // Zero is accepted here, unlike text sizes. The float is truncated, so 1.9 px
                // becomes 1.
                if (bWidth >= 0) {
                    borderWidth = bWidth.toInt()
                    fieldBorder.setStroke(borderWidth, borderColor)
                }

                val cRadius = ta.getDimension(R.styleable.SecureTextField_secureFieldCornerRadius, -1f)
                if (cRadius >= 0) {
                    cornerRadius = cRadius
                    fieldBorder.cornerRadius = cRadius
                }

                // Defaults to 0, so an attribute colour of 0 leaves focusedBorderColor unset.
                val focusedBColor = ta.getColor(R.styleable.SecureTextField_secureFieldFocusedBorderColor, 0)
                if (focusedBColor != 0) focusedBorderColor = focusedBColor

                val errColor = ta.getColor(R.styleable.SecureTextField_secureFieldErrorColor, Int.MIN_VALUE)
                if (errColor != Int.MIN_VALUE) {
                    errorColor = errColor
                    errorTextView.setTextColor(errColor)
                }

                val errTextSize = ta.getDimension(R.styleable.SecureTextField_secureFieldErrorTextSize, -1f)
                if (errTextSize > 0) {
                    errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, errTextSize)
                }

                // Defaults are the wrapper's current padding, so the comparison below only
                // reapplies padding when either attribute differs from it.
                val pH = ta.getDimensionPixelSize(
                    R.styleable.SecureTextField_secureFieldPaddingHorizontal,
                    editWrapper.paddingLeft
                )
                val pV = ta.getDimensionPixelSize(
                    R.styleable.SecureTextField_secureFieldPaddingVertical,
                    editWrapper.paddingTop
                )
                if (pH != editWrapper.paddingLeft || pV != editWrapper.paddingTop) {
                    paddingHorizontal = pH
                    paddingVertical = pV
                    editWrapper.setPadding(pH, pV, pH, pV)
                }

                // initialized is still false, so this only stores labelText; updateLabel at the
                // end of init shows it.
                ta.getString(R.styleable.SecureTextField_secureFieldLabel)
                    ?.let { labelText = it }

                // hasValue keeps showLabel at true when the attribute is absent.
                if (ta.hasValue(R.styleable.SecureTextField_secureFieldShowLabel)) {
                    showLabel = ta.getBoolean(R.styleable.SecureTextField_secureFieldShowLabel, true)
                }

                val labelColor = ta.getColor(R.styleable.SecureTextField_secureFieldLabelColor, Int.MIN_VALUE)
                if (labelColor != Int.MIN_VALUE) labelTextView.setTextColor(labelColor)

                val labelTextSize = ta.getDimension(R.styleable.SecureTextField_secureFieldLabelTextSize, -1f)
                if (labelTextSize > 0) labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize)
            } finally {
                ta.recycle()
            }
        }

        (super.getBackground() as? ColorDrawable)?.let {
            backgroundColor = it.color
            fieldBorder.setColor(backgroundColor)
        }

        // Removes the frame's own background so that only fieldBorder paints behind the input.
        super.setBackground(null)
        initialized = true
        updateLabel()
    }

    /**
     * Stores a copy, so the caller's array is separate and stays the caller's to clear.
     */
    internal fun updateSecureData(data: CharArray) {
        secureData.fill('\u0000')
        secureData = data.copyOf()
    }

    /**
     * Acts only on a real change. false→true fires onValidationChanged(true) and posts
     * moveToNextField to run after the current event finishes; true→true does nothing; true→false
     * only fires the callback.
     */
    protected fun setFieldValid(valid: Boolean) {
        val changed = isFieldValid != valid
        isFieldValid = valid
        if (changed) {
            onValidationChanged?.invoke(valid)
            if (valid) {
                post { moveToNextField(this) }
            }
        }
    }

    /**
     * Shows [secureText] while the field is focused and [maskedText] after a valid
     * field loses focus. Does nothing when [maskedText] is null.
     */
    open fun toggleReveal(gainingFocus: Boolean) {
        val plain = maskedText ?: return
        when {
            // The revealed flag keeps each swap one-way. Focus brings back secureText only if
            // maskedText is showing. Losing focus shows maskedText only for a valid field that is
            // not already revealed.
            gainingFocus && revealed -> {
                revealed = false
                setEditTextContent(secureText)
            }
            !gainingFocus && isFieldValid && !revealed -> {
                revealed = true
                setEditTextContent(plain)
            }
        }
    }

    /**
     * requestFocus() with no arguments reaches this overload, so focus requests on the field,
     * including next.requestFocus() in moveToNextField, land on the edit text.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        return editText.requestFocus(direction, previouslyFocusedRect)
    }

    fun setEditTextContent(newText: String) {
        // The cursor goes to the end of the new text, and finally resets updatingText even if
        // setText throws.
        updatingText = true
        try {
            editText.setText(newText)
            editText.setSelection(newText.length)
        } finally {
            updatingText = false
        }
    }

    protected fun setTextAndCursor(newText: String, cursorPos: Int) {
        updatingText = true
        try {
            editText.setText(newText)
            // Clamped to the text, so 9 on a 7-character text gives 7 and -1 gives 0.
            editText.setSelection(cursorPos.coerceIn(0, newText.length))
        } finally {
            updatingText = false
        }
    }

    protected fun showError(text: String) {
        errorTextView.text = text
        errorTextView.visibility = View.VISIBLE
        // Stroking here and keeping the error text visible makes updateBorder hold the error
        // colour through later focus changes.
        fieldBorder.setStroke(borderWidth, errorColor)
    }

    protected fun hideError() {
        errorTextView.visibility = View.GONE
        errorTextView.text = ""
        // Returns to the focused or normal border, depending on whether the edit text has focus
        // now.
        updateBorder(editText.hasFocus())
    }

    /**
     * onFieldComplete always fires first. Focus then moves to nextSecureField; with no next field,
     * clearFocusWhenComplete clears focus and hides the keyboard. With neither, focus stays put.
     */
    private fun moveToNextField(view: SecureTextField) {
        view.onFieldComplete?.invoke()
        val next = view.nextSecureField
        when {
            next != null -> next.requestFocus()
            view.clearFocusWhenComplete -> {
                view.clearFocus()
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    fun setHint(hint: String) {
        editText.hint = hint
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The frame's enabled flag is copied to the edit text so that typing is blocked with it.
        editText.isEnabled = enabled
    }

    /**
     * Order: wipe the data, empty the edit text under updatingText, hide the error, and mark the
     * field invalid, which fires onValidationChanged(false) only if it was valid. Resetting
     * revealed means the next focus gain does not swap text back in.
     */
    fun clear() {
        secureData.fill('\u0000')
        secureData = CharArray(0)
        updatingText = true
        try {
            editText.setText("")
        } finally {
            updatingText = false
        }
        hideError()
        setFieldValid(false)
        revealed = false
    }

    fun setLabelColor(color: Int) {
        labelTextView.setTextColor(color)
    }

    fun setLabelTextSize(sizeSp: Float) {
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    }

    fun setTextSize(sizeSp: Float) {
        // Turns auto-size off first, as the XML text size path does, so the fixed size holds.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            editText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
        )
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    }

    fun setTextColor(color: Int) {
        editText.setTextColor(color)
    }

    fun setHintColor(color: Int) {
        editText.setHintTextColor(color)
    }

    fun setFontFamily(fontFamily: String) {
        editText.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL))
    }

    fun setTypeface(typeface: Typeface) {
        editText.setTypeface(typeface)
    }

    fun setBorderColor(color: Int) {
        borderColor = color
        // Goes through updateBorder so a visible error keeps its colour and a focused field shows
        // the focus colour.
        updateBorder(editText.hasFocus())
    }

    fun setFocusedBorderColor(color: Int) {
        focusedBorderColor = color
        updateBorder(editText.hasFocus())
    }

    fun setBorderWidth(@Px widthPx: Int) {
        borderWidth = widthPx
        updateBorder(editText.hasFocus())
    }

    fun setBorderWidthDp(@Dimension(unit = Dimension.DP) widthDp: Float) {
        // Truncates, so 1 dp at density 1.5 gives 1.5 px and becomes 1; 1.5 dp at density 2 gives
        // 3.
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, widthDp, context.resources.displayMetrics
        ).toInt()
        setBorderWidth(px)
    }

    fun setCornerRadius(@Px radiusPx: Float) {
        cornerRadius = radiusPx
        fieldBorder.cornerRadius = radiusPx
    }

    fun setCornerRadiusDp(@Dimension(unit = Dimension.DP) radiusDp: Float) {
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, radiusDp, context.resources.displayMetrics
        )
        setCornerRadius(px)
    }

    fun setErrorColor(color: Int) {
        errorColor = color
        errorTextView.setTextColor(color)
        // Restrokes only while the error is showing; otherwise the new colour waits for the next
        // showError.
        if (errorTextView.visibility == View.VISIBLE) {
            fieldBorder.setStroke(borderWidth, errorColor)
        }
    }

    fun setErrorTextSize(sizeSp: Float) {
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    }

    /**
     * Two-argument overload, separate from View.setPadding. It pads the inner wrapper with equal
     * left/right and top/bottom values, not the frame.
     */
    fun setPadding(@Px horizontalPx: Int, @Px verticalPx: Int) {
        paddingHorizontal = horizontalPx
        paddingVertical = verticalPx
        editWrapper.setPadding(horizontalPx, verticalPx, horizontalPx, verticalPx)
    }

    fun setPaddingDp(
        @Dimension(unit = Dimension.DP) horizontalDp: Float,
        @Dimension(unit = Dimension.DP) verticalDp: Float
    ) {
        val hPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, horizontalDp, context.resources.displayMetrics
        ).toInt()
        val vPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, verticalDp, context.resources.displayMetrics
        ).toInt()
        setPadding(hPx, vPx)
    }

    /**
     * Only secureData is wiped here; the edit text content, isFieldValid and revealed keep their
     * values. Being final, subclasses cannot skip this step.
     */
    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        secureData.fill('\u0000')
        secureData = CharArray(0)
    }

    override fun dispatchProvideStructure(structure: ViewStructure?) {
        super.dispatchProvideStructure(structure)
        // After super fills the structure, its text is replaced with an empty string and a 0..0
        // selection.
        structure?.setText("", 0, 0)
    }

    override fun dispatchProvideAutofillStructure(structure: ViewStructure, flags: Int) {
        super.dispatchProvideAutofillStructure(structure, flags)
        // Same blanking for the autofill structure, applied after super has filled it.
        structure.setText("", 0, 0)
    }

    final override fun onSaveInstanceState(): Parcelable {
        // Together with the empty dispatch overrides below, neither this view nor its children
        // save or restore anything.
        return BaseSavedState.EMPTY_STATE
    }

    final override fun onRestoreInstanceState(state: Parcelable?) {
    }

    final override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
    }

    final override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
    }

    /**
     * Before init completes, calls pass through to super, which covers calls from the View
     * constructor. Afterwards a ColorDrawable sets the border fill, null makes the fill
     * transparent, and any other drawable type is ignored.
     */
    override fun setBackground(background: Drawable?) {
        if (!initialized) {
            super.setBackground(background)
            return
        }
        when {
            background is ColorDrawable -> {
                backgroundColor = background.color
                fieldBorder.setColor(backgroundColor)
            }
            background == null -> {
                backgroundColor = Color.TRANSPARENT
                fieldBorder.setColor(backgroundColor)
            }
        }
    }

    override fun setBackgroundColor(color: Int) {
        if (!initialized) {
            super.setBackgroundColor(color)
            return
        }
        backgroundColor = color
        fieldBorder.setColor(color)
    }

    override fun setBackgroundResource(resId: Int) {
        if (!initialized) {
            super.setBackgroundResource(resId)
            return
        }
        // Resource 0 clears the fill; other resources are loaded and routed through setBackground,
        // so a resource that is not a colour drawable has no effect.
        if (resId == 0) {
            setBackground(null)
        } else {
            setBackground(context.getDrawable(resId))
        }
    }

    override fun getAutofillType(): Int = AUTOFILL_TYPE_TEXT

    override fun getAutofillValue(): AutofillValue? {
        // Builds the value from the current secureData; an empty array gives empty text.
        return AutofillValue.forText(String(secureData))
    }

    override fun autofill(value: AutofillValue?) {
        // Null values and types other than text or date (list, toggle) are ignored. Text is passed
        // through as is; a date becomes month/year.
        val text = when {
            value == null -> return
            value.isText -> value.textValue.toString()
            value.isDate -> {
                val cal = Calendar.getInstance()
                cal.timeInMillis = value.dateValue
                // Calendar.MONTH counts from 0, so month index 2 gives "03", and the result is
                // "03/" followed by the four-digit year in the default time zone.
                val month = String.format("%02d", cal.get(Calendar.MONTH) + 1)
                val year = cal.get(Calendar.YEAR).toString()
                "$month/$year"
            }
            else -> null
        }
        text?.let { onAutofill(it) }
    }

    private fun updateLabel() {
        // An explicit labelText wins; otherwise the subclass's defaultLabel is shown.
        labelTextView.text = labelText ?: defaultLabel
        labelTextView.visibility = if (showLabel) VISIBLE else GONE
    }

    private fun updateBorder(hasFocus: Boolean) {
        // Priority runs error colour, then the focus colour if one is set, then borderColor.
        when {
            errorTextView.visibility == View.VISIBLE -> {
                fieldBorder.setStroke(borderWidth, errorColor)
            }
            hasFocus && focusedBorderColor != 0 -> {
                fieldBorder.setStroke(borderWidth, focusedBorderColor)
            }
            else -> {
                fieldBorder.setStroke(borderWidth, borderColor)
            }
        }
    }

    companion object {
        internal val DEFAULT_BORDER_COLOR = Color.parseColor("#E5E5E5")
        private val ERROR_COLOR = Color.parseColor("#B00020")
        private val LABEL_COLOR = Color.parseColor("#757575")
        private val TEXT_COLOR = Color.parseColor("#111111")
        private val HINT_COLOR = Color.parseColor("#BDBDBD")

        /**
         * Returns the index in [formatted] just after the [digitCount]-th digit,
         * skipping any non-digit characters that follow it.
         */
        @JvmStatic
        protected fun findIndexAfterDigits(formatted: String, digitCount: Int): Int {
            // Example: "1234 5678" with digitCount 4 finds the fourth digit at index 3, skips the
            // space, and returns 5.
            if (digitCount <= 0) return 0
            var count = 0
            for (i in formatted.indices) {
                if (formatted[i].isDigit()) {
                    count++
                    if (count == digitCount) {
                        var pos = i + 1
                        while (pos < formatted.length && !formatted[pos].isDigit()) pos++
                        return pos
                    }
                }
            }
            // Reached when the text has fewer digits than digitCount, for example "12 3" with 5
            // gives 4.
            return formatted.length
        }
    }
}
