/*
 * Carries the pan, expire and cvv strings, and toString prints all three values.
 */
package cz.zendavan.sdk.card

data class EncryptedCardFields(
    val pan: String,
    val expire: String,
    val cvv: String,
) {
    override fun toString(): String = "EncryptedFields(pan=$pan, expire=$expire, cvv=$cvv)"
}
