package cz.zendavan.sdk.card

/**
 * Card networks recognised from the leading PAN digits. The name is reported as the card network.
 * UNKNOWN lists no valid lengths, so a number of an unrecognised network never validates.
 */
enum class CardBrand(
    internal val pattern: Regex,
    internal val validLengths: List<Int>,
    internal val spaceIndices: List<Int>,
) {
    VISA(Regex("^4"), listOf(16), listOf(4, 8, 12)),
    MASTERCARD(Regex("^(5[1-5]|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)"), listOf(16), listOf(4, 8, 12)),
    UNKNOWN(Regex("(?!)"), emptyList(), listOf(4, 8, 12, 16)),
}
