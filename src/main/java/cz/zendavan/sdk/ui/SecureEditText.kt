package cz.zendavan.sdk.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.text.InputFilter
import android.view.autofill.AutofillValue
import android.widget.EditText

/**
 * The edit text inside a [SecureTextField]. Typed characters pass through the owner's
 * acceptsCharacter, autofill goes through the owner, and the text is never saved.
 */
@SuppressLint("AppCompatCustomView")
class SecureEditText(
    context: Context,
    owner: SecureTextField,
) : EditText(context) {

    // Null only while the EditText constructor runs, which already asks for autofill data.
    private val owner: SecureTextField? = owner

    init {
        // Text the field writes itself (formatting spaces, the expiry slash) is let through as it
        // is. Only input from the user is filtered character by character.
        filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            if (owner.updatingText) return@InputFilter null
            val kept = StringBuilder(end - start)
            for (i in start until end) {
                if (owner.acceptsCharacter(source[i])) kept.append(source[i])
            }
            if (kept.length == end - start) null else kept
        })
    }

    // The owner's autofill() turns a date value into text before handing it to the field, and
    // the owner decides which value, if any, is reported back.
    override fun autofill(value: AutofillValue?) {
        owner?.autofill(value)
    }

    override fun getAutofillValue(): AutofillValue? = owner?.autofillValue

    // An EditText always freezes its text. Here neither the text nor the selection is saved.
    override fun getFreezesText(): Boolean = false

    override fun onSaveInstanceState(): Parcelable? {
        super.onSaveInstanceState()
        return BaseSavedState.EMPTY_STATE
    }
}
