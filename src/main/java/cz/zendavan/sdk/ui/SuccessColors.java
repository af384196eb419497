/*
 * Fixed ARGB color ints for the text, background and border of success styling, parsed when the
 * class initializes.
 */
package cz.zendavan.sdk.ui;

import android.graphics.Color;

/** Success colors. */
public abstract class SuccessColors {

    public static final int text = Color.parseColor("#1B5E20");
    public static final int background = Color.parseColor("#E8F5E9");
    public static final int border = Color.parseColor("#A5D6A7");
}
