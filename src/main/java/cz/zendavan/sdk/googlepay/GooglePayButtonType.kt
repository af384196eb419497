package cz.zendavan.sdk.googlepay

/**
 * Determines the Google Pay button text shown to the customer.
 */
enum class GooglePayButtonType(internal val sdkValue: Int) {
    /**
     * Entries are alphabetical, so ordinal never matches sdkValue; PLAIN is 8.
     */
    BOOK(2),
    BUY(1),
    CHECKOUT(3),
    DONATE(4),
    ORDER(5),
    PAY(6),
    PLAIN(8),
    SUBSCRIBE(7)
}
