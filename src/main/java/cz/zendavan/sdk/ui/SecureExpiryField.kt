/*
 * Keeps the card expiry as up to four MMYY digits in the secure buffer, shown to the user as
 * MM/YY. Typed text and autofill are reduced to digits and passed to applyExpiry. applyExpiry
 * stores them, reformats the visible text and keeps the cursor after the same digit. It then
 * checks the month range and compares the date with the current month, showing an expired or
 * invalid-month error only once all four digits are present.
 */
package cz.zendavan.sdk.ui

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import cz.zendavan.sdk.ZendavanError
import java.util.Calendar

class SecureExpiryField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SecureTextField(context, attrs, defStyleAttr) {

    override fun getAutofillHint(): String = View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DATE

    override val defaultLabel: String get() = strings.expiryLabel

    override fun acceptsCharacter(char: Char): Boolean = char.isDigit()

    /**
     * Counts the digits left of the cursor, clamping the cursor to the text length, so the cursor
     * can be set after that many digits once the slash is reinserted.
     */
    private fun cursorDigitsBefore(rawText: String, rawPos: Int): Int =
        rawText.substring(0, rawPos.coerceAtMost(rawText.length)).count { it.isDigit() }

    override fun attachEditText(editText: SecureEditText) {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.maxLines = 1
        editText.isSingleLine = true
    }

    override fun onTextCommitted(rawText: String) {
        val prefixDigits = cursorDigitsBefore(rawText, cursorPosition)
        val allDigits = rawText.filter { it.isDigit() }
        var digits = allDigits.take(4)
        var targetDigits = prefixDigits.coerceAtMost(digits.length)
        // Deleting only the separator leaves the digits unchanged, so drop the digit before the cursor instead.
        if (allDigits.length <= 4 && digits == String(secureData) && targetDigits > 0) {
            // For example, deleting the slash in "12/3" gives "123" with the cursor after two
            // digits, so "2" is removed and the result is "13" with the cursor after "1".
            digits = digits.removeRange(targetDigits - 1, targetDigits).toString()
            targetDigits--
        }
        applyExpiry(digits, false, rawText, targetDigits)
    }

    override fun onAutofill(value: String) {
        // Longer values such as MMYYYY keep the month and the last two year digits
        val full = value.filter { it.isDigit() }
        val digits = when {
            // For example, "122027" becomes "1227"; a five-digit value keeps its first four
            // digits.
            full.length >= 6 -> full.take(2) + full.takeLast(2)
            full.length == 4 -> full
            else -> full.take(4)
        }
        applyExpiry(digits, true, "", 0)
    }

    private fun applyExpiry(digits: String, force: Boolean, rawText: String, targetDigits: Int) {
        updateSecureData(digits.toCharArray())
        val formatted = formatExpiry(digits)
        when {
            force -> setEditTextContent(formatted)
            // Typed text is replaced only when its format differs, and the cursor goes after
            // targetDigits digits.
            formatted != rawText -> setTextAndCursor(formatted, findIndexAfterDigits(formatted, targetDigits))
        }
        val now = Calendar.getInstance()
        // Only two-digit years are compared, matching the YY part of the entry.
        val currentYy = now.get(Calendar.YEAR) % 100
        val currentMm = now.get(Calendar.MONTH) + 1
        val mm = digits.take(2).toIntOrNull()
        val yy = digits.drop(2).toIntOrNull()
        val valid = digits.length == 4 && mm != null && yy != null &&
            mm in 1..12 &&
            (yy > currentYy || (yy == currentYy && mm >= currentMm))
        setFieldValid(valid)
        when {
            digits.length == 4 && !valid -> {
                // A four-digit entry with a month in range can only fail by being in the past, so
                // it is reported as expired; "1327" gets the month error instead.
                if (mm in 1..12) {
                    showError(strings.expiryExpiredError)
                    onFieldError?.invoke(ZendavanError.CardExpired)
                } else {
                    showError(strings.expiryInvalidMonthError)
                    onFieldError?.invoke(ZendavanError.InvalidExpiryMonth)
                }
            }
            else -> {
                // Partial entries show no error.
                hideError()
            }
        }
    }

    companion object {
        /**
         * The slash is added only once a third digit exists: "12" stays "12" and "123" becomes
         * "12/3".
         */
        private fun formatExpiry(s: String): String =
            if (s.length > 2) s.take(2) + "/" + s.drop(2) else s
    }
}
