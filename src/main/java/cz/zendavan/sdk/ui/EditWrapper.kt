package cz.zendavan.sdk.ui

import android.content.Context
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout

/**
 * The bordered box around the edit text of a [SecureTextField]. A tap on its padding focuses the
 * owner's input. It is no autofill node itself and never saves its children.
 */
class EditWrapper(
    context: Context,
    private val owner: SecureTextField,
) : FrameLayout(context) {

    init {
        importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        isSaveEnabled = false
        isSaveFromParentEnabled = false
        setOnClickListener { owner.requestFocus() }
    }

    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
    }
}
