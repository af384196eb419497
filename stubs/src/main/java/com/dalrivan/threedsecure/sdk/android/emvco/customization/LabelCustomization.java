// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android.emvco.customization;

/** Look of the challenge screen's heading and body labels. */
public class LabelCustomization extends Customization {
    private String headingTextColor;
    private int headingTextFontSize;

    public String getHeadingTextColor() { return headingTextColor; }
    public void setHeadingTextColor(String headingTextColor) { this.headingTextColor = headingTextColor; }

    public int getHeadingTextFontSize() { return headingTextFontSize; }
    public void setHeadingTextFontSize(int headingTextFontSize) { this.headingTextFontSize = headingTextFontSize; }
}
