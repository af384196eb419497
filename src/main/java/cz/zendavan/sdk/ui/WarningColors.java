/*
 * Fixed ARGB color ints for the text, background and border of warning styling, parsed when the
 * class initializes.
 */
package cz.zendavan.sdk.ui;

import android.graphics.Color;

/** Warning colors. */
public abstract class WarningColors {

    public static final int text = Color.parseColor("#E65100");
    public static final int background = Color.parseColor("#FFF3E0");
    public static final int border = Color.parseColor("#FFCC80");
}
