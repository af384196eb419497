package cz.zendavan.sdk.i18n

/**
 * Localizable strings used on the Secure Fields screen.
 *
 * Each bundled language provides a complete set; [secureFieldsStrings] picks the set for a
 * [Translation] and applies the values that the translation overrides. Pass custom values to
 * the constructor to localize the UI directly.
 */
data class SecureFieldsStrings(
    // Field labels
    val panLabel: String,
    val expiryLabel: String,
    val cvvLabel: String,
    val fullNameLabel: String,
    // Placeholders
    val panHint: String,
    val expiryHint: String,
    val cvvHint: String,
    val fullNameHint: String,
    // Validation error messages
    val panInvalidError: String,
    val expiryInvalidMonthError: String,
    val expiryExpiredError: String,
    val fullNameRequiredError: String,
    // Buttons
    val payButtonText: String,
    val payButtonProcessingText: String,
    // Status banner copy
    val statusPaid: String,
    val statusAuthorized: String,
    val statusPending: String,
    // Loading + errors
    val loadingProcessingText: String,
    val errorThreeDSDenied: String,
    val errorThreeDSChallengeCancelled: String,
    val errorThreeDSChallengeTimedOut: String,
    val errorCancelled: String,
    // Mock 3DS challenge copy
    val mock3dsHeading: String,
    val mock3dsInstructions: String,
    val mock3dsOtpLabel: String,
    val mock3dsSubmitButton: String,
    val mock3dsCancelButton: String,
    val mock3dsDevBadge: String,
)
