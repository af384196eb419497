/*
 * Holds optional toolbar styling for the 3DS challenge screen, validating its colors and font size
 * whenever an instance is built.
 */
package cz.zendavan.sdk.threeds

import cz.zendavan.sdk.threeds.Validators.requireHexColor
import cz.zendavan.sdk.threeds.Validators.requireTextSize

data class ThreeDSToolbarStyle(
    val backgroundColor: String? = null,
    val headerText: String? = null,
    val buttonText: String? = null,
    val textColor: String? = null,
    val textFontSize: Int? = null,
) {
    /**
     * Runs on every construction and copy; headerText and buttonText are not checked.
     */
    init {
        requireHexColor(backgroundColor, "backgroundColor")
        requireHexColor(textColor, "textColor")
        requireTextSize(textFontSize, "textFontSize")
    }
}
