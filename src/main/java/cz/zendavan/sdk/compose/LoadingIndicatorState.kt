package cz.zendavan.sdk.compose

import cz.zendavan.sdk.i18n.Translation
import cz.zendavan.sdk.ui.SecureLoadingView

/**
 * State holder for the secure loading indicator View.
 *
 * Wraps [SecureLoadingView] for use in Jetpack Compose environments.
 *
 * All configuration properties map directly to properties on [SecureLoadingView].
 */
class LoadingIndicatorState internal constructor(
    internal val view: SecureLoadingView
) {
    /**
     * Reads and writes go straight to the view; this holder keeps no copy of its own.
     */
    var isLoadingEnabled: Boolean
        get() = view.isLoadingEnabled
        set(value) { view.isLoadingEnabled = value }

    var translation: Translation
        get() = view.translation
        set(value) { view.translation = value }

    /**
     * Only SDK code can construct this holder, so it always wraps an existing view.
     */
    fun show() = view.show()
    fun hide() = view.hide()

    /**
     * Colors are Int color values; sizes are in the dp or sp unit named by each setter.
     */
    fun setSpinnerColor(color: Int) = view.setSpinnerColor(color)
    fun setTrackColor(color: Int) = view.setTrackColor(color)
    fun setStrokeWidthDp(dp: Float) = view.setStrokeWidthDp(dp)
    fun setSpinnerSizeDp(dp: Float) = view.setSpinnerSizeDp(dp)
    fun setLoadingText(text: String?) = view.setLoadingText(text)
    fun setLoadingTextColor(color: Int) = view.setLoadingTextColor(color)
    fun setLoadingTextSizeSp(sp: Float) = view.setLoadingTextSizeSp(sp)
}
