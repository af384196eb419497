/*
 * Takes card-number input, keeps only digits in secureData, and displays them with spaces at
 * positions given by the detected card brand. Typed edits arrive through onTextCommitted and
 * autofill through onAutofill, and both go to updateNumber. updateNumber detects the brand,
 * truncates to the brand's longest valid length, rewrites the field text, and checks length plus
 * the Luhn checksum to set validity and any error. maskedText and secureText format the same
 * stored digits using the brand found by the last update.
 */
package cz.zendavan.sdk.ui

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.autofill.AutofillValue
import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.card.CardBrand

/**
 * PAN (card number) input field that formats digits with card-brand-specific spacing
 * and validates the number with the Luhn algorithm.
 */
class SecurePanField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SecureTextField(context, attrs, defStyleAttr) {

    /**
     * Set only by updateNumber and read for spacing in maskedText and secureText, so it reflects
     * the last processed number.
     */
    internal var detectedBrand: CardBrand = CardBrand.UNKNOWN
        private set

    override val defaultLabel: String get() = strings.panLabel

    public override fun getAutofillHint(): String = View.AUTOFILL_HINT_CREDIT_CARD_NUMBER

    override fun getAutofillValue(): AutofillValue? = null

    fun getLast4(): String {
        // Fewer than four stored digits gives an empty string rather than a partial ending.
        val digits = String(secureData).takeIf { it.length >= 4 } ?: return ""
        return digits.takeLast(4)
    }

    override fun acceptsCharacter(char: Char): Boolean = Character.isDigit(char)

    override fun attachEditText(editText: SecureEditText) {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.maxLines = 1
        editText.isSingleLine = true
    }

    /**
     * A space goes before the character at each listed index of the unspaced string; for example,
     * "41111111" with indices [4] becomes "4111 1111".
     */
    private fun String.insertSpaces(spaceIndices: List<Int>): String {
        return buildString {
            for (i in this@insertSpaces.indices) {
                if (spaceIndices.contains(i)) append(' ')
                append(this@insertSpaces[i])
            }
        }
    }

    override fun onTextCommitted(rawText: String) {
        // The cursor is converted to a count of digits before it, so it stays correct after spaces
        // are removed and then reinserted.
        var cursor = rawText.take(cursorPosition).count { it.isDigit() }

        val onlyDigits = rawText.filter { it.isDigit() }

        val currentSecureDigits = String(secureData)

        // If the digits equal those already stored, the edit changed only a separator, such as a
        // backspace over a space, so the digit before the cursor is removed instead; for example,
        // stored "41111" with cursor count 4 gives "4111" and a cursor of 3.
        val finalDigits = if (onlyDigits == currentSecureDigits && cursor > 0) {
            cursor -= 1
            onlyDigits.removeRange(cursor, cursor + 1)
        } else onlyDigits

        updateNumber(finalDigits, animated = false, rawText, cursor)
    }

    override fun onAutofill(value: String) {
        val onlyDigits = value.filter { it.isDigit() }
        // Autofill has no cursor or typed text, so it passes empty raw text and zero and takes the
        // animated path.
        updateNumber(onlyDigits, animated = true, "", 0)
    }

    override val maskedText: String get() {
        val currentSecureText = String(secureData)
        var count = 0
        val maskedSource = currentSecureText.map { char ->
            val finalChar = if (count < currentSecureText.length - 4) '*' else char
            count++
            finalChar
        }.joinToString("")
        return maskedSource.insertSpaces(detectedBrand.spaceIndices)
    }

    override val secureText: String get() {
        return String(secureData).insertSpaces(detectedBrand.spaceIndices)
    }

    fun updateNumber(number: String, animated: Boolean, rawText: String, cursor: Int) {
        val onlyDigits = number.filter { it.isDigit() }

        // The first brand in declaration order whose pattern matches anywhere in the digits wins;
        // UNKNOWN is skipped and serves only as the fallback.
        detectedBrand = CardBrand.entries.find { brand ->
            brand != CardBrand.UNKNOWN && brand.pattern.containsMatchIn(onlyDigits)
        } ?: CardBrand.UNKNOWN

        // A brand with no valid lengths allows up to 19 digits.
        val expectedMaxLength = detectedBrand.validLengths.maxOrNull() ?: 19
        val finalUnformatted = if (number.length > expectedMaxLength) {
            number.take(expectedMaxLength)
        } else number

        updateSecureData(finalUnformatted.toCharArray())

        val formatted = finalUnformatted.insertSpaces(detectedBrand.spaceIndices)

        // Typed edits rewrite the text only when the formatting differs, and they map the
        // digit-count cursor back to a position in the spaced text.
        if (animated) {
            setEditTextContent(formatted)
        } else if (formatted != rawText) {
            setTextAndCursor(formatted, findIndexAfterDigits(formatted, cursor))
        }

        val isLuhnValid = run {
            // The Luhn sum doubles every second digit from the right and subtracts 9 from any
            // result above 9; for "4111111111111111" the doubled digits give 22 and the others
            // give 8, so the sum of 30 is valid.
            val isLengthValid = detectedBrand.validLengths.contains(finalUnformatted.length)
            if (!isLengthValid || finalUnformatted.isEmpty()) {
                false
            } else {
                var sum = 0
                var doubleIt = false
                for (i in finalUnformatted.length - 1 downTo 0) {
                    val char = finalUnformatted[i]
                    // Any non-digit makes the whole check false through the labeled return from
                    // run.
                    if (char !in '0'..'9') {
                        return@run false
                    } else {
                        var digit = char - '0'
                        if (doubleIt) {
                            digit *= 2
                            if (digit > 9) digit -= 9
                        }
                        sum += digit
                        doubleIt = !doubleIt
                    }
                }
                sum % 10 == 0
            }
        }

        setFieldValid(isLuhnValid)

        // Errors appear only once the length reaches the brand's shortest valid length (16 if
        // none), so partial input is not flagged.
        val minLength = detectedBrand.validLengths.minOrNull() ?: 16
        if (finalUnformatted.length >= minLength && !isLuhnValid) {
            // The same failure is shown in the field and also reported through onFieldError as
            // InvalidPan.
            showError(strings.panInvalidError)
            onFieldError?.invoke(ZendavanError.InvalidPan)
        } else {
            hideError()
        }
    }
}
