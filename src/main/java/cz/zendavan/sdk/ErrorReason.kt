/*
 * Fixed set of payment failure reasons as enum constants.
 */
package cz.zendavan.sdk

/**
 * Error reason codes for payment errors
 */
enum class ErrorReason {
    CUSTOMER_CLICK,
    FRAUD_SUSPECTED,
    ESHOP_CANCELLED,
    PROVIDER_REPORT,
    PROVIDER_TIMEOUT,
    CUSTOMER_TIMEOUT,
    ACS_TIMEOUT,
    INVALID_CARDNO_EXPIRY,
    INVALID_CVC,
    LIMIT_EXCEEDED,
    NO_FUNDS,
    REJECTED_BY_BANK,
    /**
     * Leading underscore: Kotlin identifiers cannot begin with digits.
     */
    _3DS_AUTH_FAIL,
    NOT_SPECIFIED
}
