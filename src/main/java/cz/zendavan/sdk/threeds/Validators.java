/*
 * Static checks that throw when a customization value is out of range and pass silently when the
 * value is null. Each range is inclusive at both ends.
 */
package cz.zendavan.sdk.threeds;

import kotlin.ranges.IntRange;
import kotlin.text.Regex;

/**
 * Validators for UI customization values. Pure JVM, no Android dependencies.
 *
 * <p>Each validator throws {@link IllegalArgumentException} naming the offending field.
 * Validators on a null value are no-ops.</p>
 */
public abstract class Validators {

    /**
     * Accepts '#' followed by exactly 6 or 8 hex digits in either case, so #1A2B3C and #FF1A2B3C
     * pass and #FFF fails.
     */
    public static final Regex hexColorRegex = new Regex("^#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})$");

    public static void requireHexColor(String value, String name) {
        if (value != null && !hexColorRegex.matches(value)) {
            throw new IllegalArgumentException(name + " must be a hex color in #RRGGBB or #AARRGGBB format, got \"" + value + "\"");
        }
    }

    public static void requireTextSize(Integer value, String name) {
        // IntRange includes both ends, so 8 and 48 pass while 7 and 49 throw.
        if (value != null && !new IntRange(8, 48).contains(value)) {
            throw new IllegalArgumentException(name + " must be between 8 and 48 sp, got " + value);
        }
    }

    public static void requireCornerRadius(Integer value) {
        if (value != null && !new IntRange(0, 64).contains(value)) {
            throw new IllegalArgumentException("cornerRadius must be between 0 and 64 dp, got " + value);
        }
    }

    public static void requireBorderWidth(Integer value) {
        if (value != null && !new IntRange(0, 16).contains(value)) {
            throw new IllegalArgumentException("borderWidth must be between 0 and 16 dp, got " + value);
        }
    }
}
