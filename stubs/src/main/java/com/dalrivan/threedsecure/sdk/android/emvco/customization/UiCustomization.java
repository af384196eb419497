// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android.emvco.customization;

import java.util.EnumMap;
import java.util.Map;

/** All customizations of the challenge screens, handed to the service when it is initialized. */
public class UiCustomization {
    public enum ButtonType { SUBMIT, CONTINUE, NEXT, CANCEL, RESEND }

    private final Map<ButtonType, ButtonCustomization> buttons = new EnumMap<>(ButtonType.class);
    private ToolbarCustomization toolbarCustomization;
    private LabelCustomization labelCustomization;
    private TextBoxCustomization textBoxCustomization;

    public void setButtonCustomization(ButtonCustomization customization, ButtonType type) {
        if (type == null) throw new IllegalArgumentException("button type is null");
        buttons.put(type, customization);
    }

    public ButtonCustomization getButtonCustomization(ButtonType type) { return buttons.get(type); }

    public void setToolbarCustomization(ToolbarCustomization customization) { toolbarCustomization = customization; }
    public ToolbarCustomization getToolbarCustomization() { return toolbarCustomization; }

    public void setLabelCustomization(LabelCustomization customization) { labelCustomization = customization; }
    public LabelCustomization getLabelCustomization() { return labelCustomization; }

    public void setTextBoxCustomization(TextBoxCustomization customization) { textBoxCustomization = customization; }
    public TextBoxCustomization getTextBoxCustomization() { return textBoxCustomization; }
}
