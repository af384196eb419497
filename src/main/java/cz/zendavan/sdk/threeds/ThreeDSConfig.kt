package cz.zendavan.sdk.threeds

/** 3-D Secure settings. */
data class ThreeDSConfig(
    val uiCustomization: ThreeDSUiCustomization? = null,
    /** 3-D Secure protocol version: `"2.1.0"` or `"2.2.0"`. */
    val defaultMessageVersion: String = "2.2.0",
    /** Timeout of a 3-D Secure challenge in minutes, in the range 1–30. */
    val challengeTimeoutMinutes: Int = 5,
    /**
     * Corner radius of the 3-D Secure challenge window in dp, in the range 0–64, or `null`.
     */
    val challengeWindowCornerRadiusDp: Int? = null,
) {
    init {
        // require throws IllegalArgumentException; both bounds are inclusive, so 1 and 30 pass and
        // 0 fails.
        require(challengeTimeoutMinutes in 1..30) { "challengeTimeoutMinutes must be between 1 and 30" }
        // Exact string match, so "2.2" or "2.2.0 " is rejected.
        require(defaultMessageVersion in setOf("2.1.0", "2.2.0")) {
            "defaultMessageVersion must be \"2.1.0\" or \"2.2.0\""
        }
        // Null skips the range check; 0 and 64 are accepted.
        require(challengeWindowCornerRadiusDp == null || challengeWindowCornerRadiusDp in 0..64) {
            "challengeWindowCornerRadiusDp must be null or between 0 and 64"
        }
    }
}
