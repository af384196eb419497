/*
 * Keeps the CVV as at most three digits in the secure buffer held by the base class, fed by typed
 * text and by autofill. Both entry points strip non-digits and cut to three before applyDigits
 * stores the digits, rewrites the visible text when needed, sets validity and reports an
 * incomplete code.
 */
package cz.zendavan.sdk.ui

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.autofill.AutofillValue
import cz.zendavan.sdk.ZendavanError

/**
 * Secure input field for the card CVV/CVC code.
 *
 * Accepts up to three digits and clears focus once the code is complete.
 * [onFieldError] fires with [ZendavanError.InvalidCvv] while the entered code is incomplete.
 */
class SecureCvvField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SecureTextField(context, attrs, defStyleAttr) {

    init {
        clearFocusWhenComplete = true
    }

    override fun getAutofillHint(): String = View.AUTOFILL_HINT_CREDIT_CARD_SECURITY_CODE
    /**
     * Reports no current value to the autofill framework.
     */
    override fun getAutofillValue(): AutofillValue? = null

    override val defaultLabel: String get() = strings.cvvLabel

    override fun acceptsCharacter(char: Char): Boolean = char.isDigit()

    override fun attachEditText(editText: SecureEditText) {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.maxLines = 1
        editText.isSingleLine = true
    }

    override fun onTextCommitted(rawText: String) {
        val digits = rawText.filter { it.isDigit() }.take(3)
        applyDigits(digits, false, rawText)
    }

    override fun onAutofill(value: String) {
        val digits = value.filter { it.isDigit() }.take(3)
        applyDigits(digits, true, "")
    }

    override val maskedText: String get() = "*".repeat(secureData.size)
    override val secureText: String get() = String(secureData)

    private fun applyDigits(digits: String, force: Boolean, rawText: String) {
        updateSecureData(digits.toCharArray())
        // Typed text is rewritten only when filtering changed it (for example "12a" becomes "12"),
        // while autofill always writes its digits back.
        if (force || digits != rawText) setEditTextContent(digits)
        val valid = digits.length == 3
        setFieldValid(valid)
        when {
            // Only one or two digits raise InvalidCvv; an empty field raises no error, so clearing
            // it stays silent.
            digits.isNotEmpty() && !valid -> onFieldError?.invoke(ZendavanError.InvalidCvv)
        }
    }
}
