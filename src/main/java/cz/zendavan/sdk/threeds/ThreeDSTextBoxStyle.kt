/*
 * Holds optional border, corner, colour and font-size settings for a text box, and runs every one
 * through the shared checks when constructed or copied.
 */
package cz.zendavan.sdk.threeds

import cz.zendavan.sdk.threeds.Validators.requireBorderWidth
import cz.zendavan.sdk.threeds.Validators.requireCornerRadius
import cz.zendavan.sdk.threeds.Validators.requireHexColor
import cz.zendavan.sdk.threeds.Validators.requireTextSize

/** How a text box looks. */
data class ThreeDSTextBoxStyle(
    val borderWidth: Int? = null,
    val borderColor: String? = null,
    val cornerRadius: Int? = null,
    val textColor: String? = null,
    val textFontSize: Int? = null,
) {
    init {
        requireHexColor(borderColor, "borderColor")
        requireHexColor(textColor, "textColor")
        requireTextSize(textFontSize, "textFontSize")
        // Unlike the colour and size checks above, the corner-radius and border-width checks take
        // no property name.
        requireCornerRadius(cornerRadius)
        requireBorderWidth(borderWidth)
    }
}
