/*
 * Three fixed ARGB color ints for error styling, parsed once when the class initializes.
 */
package cz.zendavan.sdk.ui;

import android.graphics.Color;

/** Error colors. */
public abstract class ErrorColors {

    public static final int text = Color.parseColor("#B71C1C");
    public static final int background = Color.parseColor("#FFEBEE");
    public static final int border = Color.parseColor("#EF9A9A");
}
