/*
 * Defines each error the SDK reports as a closed set of singleton values, each pairing a fixed
 * upper snake case code with a human-readable message. Section comments group the subtypes by
 * area: application permission, session setup, card validation, payment creation and Google Pay,
 * status polling and the 3D Secure challenge. ZendavanException carries one of these values and
 * takes its message as the exception message, so the same error can be handled as a value or
 * thrown.
 */
package cz.zendavan.sdk

/**
 * Detailed errors that can occur during SDK operations
 */
sealed class ZendavanError {
    /**
     * Every subtype is a data object, so each error is a single shared instance compared by
     * identity. A when over ZendavanError is exhaustive without else as long as every case is
     * listed.
     */
    abstract val code: String
    /**
     * ZendavanException passes this text to Exception's constructor, so the thrown exception's
     * message equals it, e.g. "Invalid CVV code" for InvalidCvv.
     */
    abstract val message: String

    // SDK Application errors
    data object ApplicationNotAllowed : ZendavanError() {
        /**
         * Each code is its object name in upper snake case, and no two objects share one, so the
         * code alone identifies the error.
         */
        override val code: String = "APPLICATION_NOT_ALLOWED"
        override val message: String = "This application is not allowed to use the SDK"
    }

    // Session errors
    data object InitUnauthorized : ZendavanError() {
        override val code: String = "INIT_UNAUTHORIZED"
        override val message: String = "Session initialization failed due to invalid authorization"
    }

    data object InitFailed : ZendavanError() {
        override val code: String = "INIT_FAILED"
        override val message: String = "Session initialization failed"
    }

    data object InitNetworkError : ZendavanError() {
        override val code: String = "INIT_NETWORK_ERROR"
        override val message: String = "Session initialization failed due to a network error"
    }

    /**
     * Filed with the session errors because, as its message says, it blocks initialization itself
     * rather than a later operation.
     */
    data object DeviceRooted : ZendavanError() {
        override val code: String = "DEVICE_ROOTED"
        override val message: String = "Initialization blocked: device appears to be rooted or tampered"
    }

    /**
     * Unlike the Init errors, this one concerns call order: its message tells the caller to run
     * initialize() first.
     */
    data object SessionNotInitialized : ZendavanError() {
        override val code: String = "SESSION_NOT_INITIALIZED"
        override val message: String = "Session not initialized. Call initialize() first."
    }

    // Card validation errors
    data object InvalidPan : ZendavanError() {
        override val code: String = "INVALID_PAN"
        override val message: String = "Invalid card number"
    }

    data object InvalidExpiryMonth : ZendavanError() {
        override val code: String = "INVALID_EXPIRY_MONTH"
        override val message: String = "Invalid expiry month"
    }

    data object CardExpired : ZendavanError() {
        override val code: String = "CARD_EXPIRED"
        override val message: String = "Card has expired"
    }

    data object InvalidCvv : ZendavanError() {
        override val code: String = "INVALID_CVV"
        override val message: String = "Invalid CVV code"
    }

    data object MissingCardholderName : ZendavanError() {
        override val code: String = "MISSING_CARDHOLDER_NAME"
        override val message: String = "Full name is required"
    }

    /**
     * A catch-all for card input, unlike the five errors above, each tied to one field: number,
     * month, expiry date, CVV or name.
     */
    data object InvalidCardData : ZendavanError() {
        override val code: String = "INVALID_CARD_DATA"
        override val message: String = "Card data is not valid"
    }

    // Payment errors
    data object PaymentCreateFailed : ZendavanError() {
        override val code: String = "PAYMENT_CREATE_FAILED"
        override val message: String = "Payment creation failed"
    }

    /**
     * The payment errors follow the same split as the Init errors, keeping a network fault apart
     * from other failures.
     */
    data object PaymentNetworkError : ZendavanError() {
        override val code: String = "PAYMENT_NETWORK_ERROR"
        override val message: String = "Payment request failed due to a network error"
    }

    data object PaymentFailed : ZendavanError() {
        override val code: String = "PAYMENT_FAILED"
        override val message: String = "Payment failed"
    }

    /**
     * The three Google Pay errors separate missing setup, a user cancel and any other failure.
     */
    data object GooglePayNotConfigured : ZendavanError() {
        override val code: String = "GOOGLE_PAY_NOT_CONFIGURED"
        override val message: String = "Google Pay is not configured"
    }

    data object GooglePayCancelled : ZendavanError() {
        override val code: String = "GOOGLE_PAY_CANCELLED"
        override val message: String = "Google Pay was cancelled by the user"
    }

    data object GooglePayFailed : ZendavanError() {
        override val code: String = "GOOGLE_PAY_FAILED"
        override val message: String = "Google Pay payment failed"
    }

    // Polling errors
    data object PollingNetworkError : ZendavanError() {
        override val code: String = "POLLING_NETWORK_ERROR"
        override val message: String = "Payment status check failed due to a network error"
    }

    data object PollingTimeout : ZendavanError() {
        override val code: String = "POLLING_TIMEOUT"
        override val message: String = "Payment status check timed out"
    }

    // 3DS challenge errors
    data object ThreeDSChallengeTimeout : ZendavanError() {
        override val code: String = "THREE_DS_CHALLENGE_TIMEOUT"
        override val message: String = "3D Secure challenge timed out"
    }

    /**
     * Kept apart from ThreeDSChallengeTimeout and from ThreeDSFailed, which covers authentication
     * that did not pass.
     */
    data object ThreeDSChallengeCancelled : ZendavanError() {
        override val code: String = "THREE_DS_CHALLENGE_CANCELLED"
        override val message: String = "3D Secure challenge was cancelled"
    }

    data object ThreeDSFailed : ZendavanError() {
        override val code: String = "THREE_DS_FAILED"
        override val message: String = "3D Secure authentication failed"
    }

    override fun toString(): String = "$code: $message"
}
