// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android.emvco.customization;

/** Text settings shared by every customization. A font size of 0 means "not set". */
public abstract class Customization {
    private String textColor;
    private int textFontSize;

    public String getTextColor() { return textColor; }
    public void setTextColor(String textColor) { this.textColor = textColor; }

    public int getTextFontSize() { return textFontSize; }
    public void setTextFontSize(int textFontSize) { this.textFontSize = textFontSize; }
}
