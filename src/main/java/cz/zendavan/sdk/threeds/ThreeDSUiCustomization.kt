/*
 * Converts optional styling settings into the 3DS library's UiCustomization. toSdkUiCustomization
 * builds a new UiCustomization on each call. Every ThreeDSButtonType gets a ButtonCustomization
 * with fallback colors. Label and text box customizations are set only when their style is
 * present, while a toolbar customization is always set. Only non-null style fields are copied. For
 * the toolbar button text, the caller's style takes priority over the translated cancel text.
 */
package cz.zendavan.sdk.threeds

import com.dalrivan.threedsecure.sdk.android.emvco.customization.ButtonCustomization
import com.dalrivan.threedsecure.sdk.android.emvco.customization.LabelCustomization
import com.dalrivan.threedsecure.sdk.android.emvco.customization.TextBoxCustomization
import com.dalrivan.threedsecure.sdk.android.emvco.customization.ToolbarCustomization
import com.dalrivan.threedsecure.sdk.android.emvco.customization.UiCustomization

data class ThreeDSUiCustomization(
    val buttons: Map<ThreeDSButtonType, ThreeDSButtonStyle>? = null,
    val labelStyle: ThreeDSLabelStyle? = null,
    val textBoxStyle: ThreeDSTextBoxStyle? = null,
    val toolbarStyle: ThreeDSToolbarStyle? = null,
) {
    /**
     * Maps the SDK UI customization to the native UiCustomization object supported by the SDK
     *
     * @param translatedCancelButton The translated cancel button text
     *
     * @return The native UiCustomization object supported by the SDK
     */
    internal fun toSdkUiCustomization(translatedCancelButton: String? = null): UiCustomization {
        val customization = UiCustomization()

        // Used when a button has no entry in buttons or its backgroundColor is null; for example,
        // a SUBMIT style with only textColor set still gets this background.
        val defaultButtonColor = "#4287f5"
        val defaultTextColor = "#FFFFFF"

        // Set all button types with default values first
        // Every button type gets a customization, even without an entry in buttons, so all five
        // receive the default colors.
        ThreeDSButtonType.entries.forEach { buttonType ->
            val buttonSetting = buttons?.get(buttonType)

            val button = ButtonCustomization()
            button.backgroundColor = buttonSetting?.backgroundColor ?: defaultButtonColor
            button.textColor = buttonSetting?.textColor ?: defaultTextColor
            // Corner radius and font size have no fallback, so when they are null the new
            // ButtonCustomization keeps its initial values.
            buttonSetting?.cornerRadius?.let { button.cornerRadius = it }
            buttonSetting?.textFontSize?.let { button.textFontSize = it }

            // The when is used as an expression, so it must be exhaustive, and any new
            // ThreeDSButtonType entry fails to compile until it is mapped here.
            val sdkButtonType = when (buttonType) {
                ThreeDSButtonType.SUBMIT -> UiCustomization.ButtonType.SUBMIT
                ThreeDSButtonType.CONTINUE -> UiCustomization.ButtonType.CONTINUE
                ThreeDSButtonType.NEXT -> UiCustomization.ButtonType.NEXT
                ThreeDSButtonType.CANCEL -> UiCustomization.ButtonType.CANCEL
                ThreeDSButtonType.RESEND -> UiCustomization.ButtonType.RESEND
            }
            customization.setButtonCustomization(button, sdkButtonType)
        }

        // Set label customization
        labelStyle?.let { labelSetting ->
            val label = LabelCustomization()
            labelSetting.headingTextColor?.let { label.headingTextColor = it }
            labelSetting.headingTextFontSize?.let { label.headingTextFontSize = it }
            labelSetting.textColor?.let { label.textColor = it }
            labelSetting.textFontSize?.let { label.textFontSize = it }
            // Reached only when labelStyle is non-null; otherwise setLabelCustomization is never
            // called.
            customization.setLabelCustomization(label)
        }

        // Set text box customization
        textBoxStyle?.let { textBoxSetting ->
            val textBox = TextBoxCustomization()
            textBoxSetting.borderWidth?.let { textBox.borderWidth = it }
            textBoxSetting.borderColor?.let { textBox.borderColor = it }
            textBoxSetting.cornerRadius?.let { textBox.cornerRadius = it }
            textBoxSetting.textColor?.let { textBox.textColor = it }
            textBoxSetting.textFontSize?.let { textBox.textFontSize = it }
            customization.setTextBoxCustomization(textBox)
        }

        // Set toolbar customization
        val toolbar = ToolbarCustomization()
        toolbarStyle?.let { toolbarSetting ->
            toolbarSetting.backgroundColor?.let { toolbar.backgroundColor = it }
            toolbarSetting.headerText?.let { toolbar.headerText = it }
            toolbarSetting.textColor?.let { toolbar.textColor = it }
            toolbarSetting.textFontSize?.let { toolbar.textFontSize = it }
        }

        // Set cancel button text
        val buttonTextToSet = if (toolbarStyle?.buttonText != null) {
            toolbarStyle.buttonText
        } else if (translatedCancelButton != null) {
            translatedCancelButton
        } else {
            null
        }

        buttonTextToSet?.let { toolbar.buttonText = it }
        // Always called, even with no toolbarStyle and no translation, in which case the toolbar
        // customization is passed with no properties assigned here.
        customization.setToolbarCustomization(toolbar)

        // This data class is never modified, so repeated calls with different translations give
        // independent results.
        return customization
    }
}
