/*
 * Holds optional colour and font-size settings for challenge heading and body text, and sends each
 * value to the shared checks at construction.
 */
package cz.zendavan.sdk.threeds

import cz.zendavan.sdk.threeds.Validators.requireHexColor
import cz.zendavan.sdk.threeds.Validators.requireTextSize

/** How the heading and body text of a challenge screen looks. */
data class ThreeDSLabelStyle(
    val headingTextColor: String? = null,
    val headingTextFontSize: Int? = null,
    val textColor: String? = null,
    val textFontSize: Int? = null,
) {
    /**
     * Heading and body values go through the same checks, and each call is tagged with its own
     * property name.
     */
    init {
        requireHexColor(headingTextColor, "headingTextColor")
        requireHexColor(textColor, "textColor")
        requireTextSize(headingTextFontSize, "headingTextFontSize")
        requireTextSize(textFontSize, "textFontSize")
    }
}
