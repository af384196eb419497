package cz.zendavan.sdk.googlepay

/**
 * Controls the color theme of the Google Pay button.
 */
enum class GooglePayButtonTheme(internal val sdkValue: Int) {
    /**
     * The integer code comes from sdkValue, not ordinal; DARK's ordinal is 0.
     */
    DARK(1),
    LIGHT(2)
}
