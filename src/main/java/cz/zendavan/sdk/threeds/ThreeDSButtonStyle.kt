/*
 * Holds optional appearance settings for a challenge button and passes each one to the shared
 * checks when an instance is built.
 */
package cz.zendavan.sdk.threeds

import cz.zendavan.sdk.threeds.Validators.requireCornerRadius
import cz.zendavan.sdk.threeds.Validators.requireHexColor
import cz.zendavan.sdk.threeds.Validators.requireTextSize

/** How a challenge button looks. */
data class ThreeDSButtonStyle(
    val backgroundColor: String? = null,
    val cornerRadius: Int? = null,
    val textColor: String? = null,
    val textFontSize: Int? = null,
) {
    /**
     * copy() also goes through the primary constructor, so these checks run again for every copied
     * instance.
     */
    init {
        requireHexColor(backgroundColor, "backgroundColor")
        requireHexColor(textColor, "textColor")
        requireTextSize(textFontSize, "textFontSize")
        requireCornerRadius(cornerRadius)
    }
}
