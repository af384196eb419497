package cz.zendavan.sdk.ui

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View

/**
 * Cardholder-name input row. Any character is accepted; the field is valid
 * once the entered name is not blank.
 */
class SecureFullNameField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SecureTextField(context, attrs, defStyleAttr) {

    /** Plain-text name value. */
    internal val value: String get() = String(secureData)

    override val defaultLabel: String get() = strings.fullNameLabel
    override fun getAutofillHint(): String = View.AUTOFILL_HINT_NAME

    init {
        setHint(strings.fullNameHint)
        // An empty field starts out invalid. It becomes valid only through a non-blank commit or
        // autofill.
        setFieldValid(false)
    }

    override fun attachEditText(editText: SecureEditText) {
        editText.apply {
            // CAP_WORDS asks the soft keyboard to capitalize the first letter of each word. It
            // does not change text that is pasted or typed on a hardware keyboard.
            inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            maxLines = 1
            setSingleLine(true)
        }
    }

    // Name is only validated for non-blank; no character-level filtering needed.
    override fun acceptsCharacter(char: Char): Boolean = true

    override fun onTextCommitted(rawText: String) {
        // The secure copy is stored even when it is blank, so that value, triggerValidation and
        // toggleReveal all read the last committed text.
        updateSecureData(rawText.toCharArray())
        if (rawText.isNotBlank()) {
            // Editing always clears a shown required-field error. That error returns only through
            // toggleReveal(false) or triggerValidation.
            hideError()
            setFieldValid(true)
        } else {
            hideError()
            setFieldValid(false)
        }
    }

    /**
     * Shows the required-field error when [gainingFocus] is false and the field
     * is blank.
     */
    override fun toggleReveal(gainingFocus: Boolean) {
        if (!gainingFocus && String(secureData).isBlank()) {
            showError(strings.fullNameRequiredError)
        }
    }

    /**
     * Imperative validation trigger: flags a blank field with the
     * required-field error and marks it invalid.
     */
    fun triggerValidation() {
        // A non-blank field is left as it is, because its validity was already set by the last
        // commit or autofill.
        if (String(secureData).isBlank()) {
            showError(strings.fullNameRequiredError)
            setFieldValid(false)
        }
    }

    override fun onAutofill(value: String) {
        // Autofill writes both the secure copy and the visible text so that the two stay in step.
        updateSecureData(value.toCharArray())
        setEditTextContent(value)
        hideError()
        setFieldValid(value.isNotBlank())
    }
}
