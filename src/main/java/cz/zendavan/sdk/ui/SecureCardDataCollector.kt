package cz.zendavan.sdk.ui

import androidx.annotation.RestrictTo
import cz.zendavan.sdk.card.CardUtils
import cz.zendavan.sdk.card.EncryptedCardFields
import cz.zendavan.sdk.i18n.SecureFieldsStrings
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets
import java.security.PublicKey

/**
 * Developer-facing bridge between the three secure fields and the application.
 *
 * Collects the card data from the PAN, expiry and CVV fields, validates it and
 * encrypts it with a public key at payment time.
 * [isValid] returns true only when all three fields pass their respective validations.
 */
open class SecureCardDataCollector(
    /** Secure field for the card number. */
    val panField: SecurePanField,
    /** Secure field for the card expiry date (MM/YY). */
    val expiryField: SecureExpiryField,
    /** Secure field for the CVV/CVC security code. */
    val cvvField: SecureCvvField,
) {

    /**
     * Invoked whenever any field's validity changes.
     * Reports true only when all three fields are simultaneously valid.
     *
     * Setting this replaces any listener previously assigned to [panField],
     * [expiryField], or [cvvField] directly.
     */
    var onValidationChanged: ((isValid: Boolean) -> Unit)? = null
        set(value) {
            field = value
            // Every field gets this same callback, so the listener always receives the combined
            // state of all three fields, not the validity of the one that changed.
            val broadcast: (Boolean) -> Unit = {
                value?.invoke(isValid())
            }
            panField.onValidationChanged = broadcast
            expiryField.onValidationChanged = broadcast
            cvvField.onValidationChanged = broadcast
        }

    /**
     * Converts a CharArray to UTF-8 bytes without an immutable String intermediate and
     * zeros the temporary ByteBuffer before discarding it.
     */
    private fun toUtf8Bytes(chars: CharArray): ByteArray {
        val encoder = StandardCharsets.UTF_8.newEncoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
        // Sized for the worst case, so a single encode call cannot overflow. The UTF-8 encoder
        // allows 3 bytes per char, so a 16-char PAN gets a 48-byte buffer.
        val buf = ByteBuffer.allocate((chars.size * encoder.maxBytesPerChar()).toInt())
        // endOfInput is true because the whole array is passed in one call.
        encoder.encode(CharBuffer.wrap(chars), buf, true)
        encoder.flush(buf)
        // After the flush, position equals the number of bytes written, so only those bytes are
        // copied out.
        val result = ByteArray(buf.position())
        buf.flip()
        buf.get(result)
        // The heap buffer's backing array still holds the encoded plaintext, so it is wiped before
        // the buffer is dropped.
        buf.array().fill(0)
        return result
    }

    /**
     * True when all three fields contain valid card data.
     * Delegates to each field's `isFieldValid` implementation.
     */
    fun isValid(): Boolean = panField.isFieldValid && expiryField.isFieldValid && cvvField.isFieldValid

    /**
     * Encrypts the collected card data with the provided public key.
     *
     * Each field is independently encrypted and Base64-encoded.
     *
     * All temporary secrets — including the internal secure-data snapshots and UTF-8
     * byte arrays — are zeroed before this method returns.
     *
     * @param publicKey public key used for the encryption.
     * @return [EncryptedCardFields] with Base64-encoded encrypted PAN, expiry, and CVV.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    internal fun encryptFields(publicKey: PublicKey): EncryptedCardFields {
        // These are copies because encryptFieldsFromChars zeroes its arguments. That wipe hits the
        // copies, not the arrays the fields return.
        val panChars = panField.secureData.copyOf()
        val expiryChars = expiryField.secureData.copyOf()
        val cvvChars = cvvField.secureData.copyOf()
        return encryptFieldsFromChars(publicKey, panChars, expiryChars, cvvChars)
    }

    /** Returns a copy of the current PAN characters. */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    internal open fun getPanChars(): CharArray = panField.secureData.copyOf()

    /** Returns a copy of the current expiry characters. */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    internal open fun getExpiryChars(): CharArray = expiryField.secureData.copyOf()

    /** Returns a copy of the current CVV characters. */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    internal open fun getCvvChars(): CharArray = cvvField.secureData.copyOf()

    /**
     * Encrypts caller-supplied [panChars], [expiryChars], and [cvvChars] with [publicKey].
     * The provided char arrays are zeroed before this method returns.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    internal fun encryptFieldsFromChars(
        publicKey: PublicKey,
        panChars: CharArray,
        expiryChars: CharArray,
        cvvChars: CharArray,
    ): EncryptedCardFields {
        // The normalized expiry is encoded instead of the raw input, and it is wiped separately in
        // the finally block.
        val normalizedExpiry = CardUtils.normalizeExpiry(expiryChars)
        val panBytes = toUtf8Bytes(panChars)
        val expiryBytes = toUtf8Bytes(normalizedExpiry)
        val cvvBytes = toUtf8Bytes(cvvChars)
        try {
            return EncryptedCardFields(
                pan = android.util.Base64.encodeToString(
                    CardUtils.encryptWithOaep(publicKey, panBytes),
                    android.util.Base64.NO_WRAP,
                ),
                expire = android.util.Base64.encodeToString(
                    CardUtils.encryptWithOaep(publicKey, expiryBytes),
                    android.util.Base64.NO_WRAP,
                ),
                cvv = android.util.Base64.encodeToString(
                    CardUtils.encryptWithOaep(publicKey, cvvBytes),
                    android.util.Base64.NO_WRAP,
                ),
            )
        } finally {
            // The finally block runs whether encryption succeeds or throws, so the plaintext bytes
            // and chars are cleared on both paths.
            normalizedExpiry.fill('\u0000')
            panBytes.fill(0)
            expiryBytes.fill(0)
            cvvBytes.fill(0)
            panChars.fill('\u0000')
            expiryChars.fill('\u0000')
            cvvChars.fill('\u0000')
        }
    }

    /**
     * Returns a masked representation of the current PAN safe to show in UI.
     *
     * For PANs of more than 10 digits: first 8 + asterisks + last 2, e.g. `45764900****00`.
     * For shorter PANs: asterisks + last 2 digits, e.g. `*****02`.
     * Returns an empty string when no digits are entered yet.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    internal fun getMaskedPan(): String {
        val secureData = panField.secureData
        val first = 8
        val last = 2
        val len = secureData.size

        if (len == 0) return ""

        // With 14 digits, 4 are hidden, giving "45764900****00". At 10 digits or fewer this is
        // zero or negative, so the tail-only branch below is used.
        val hiddenLength = len - first - last
        if (hiddenLength > 0) {
            return StringBuilder(len).apply {
                append(secureData, 0, first)
                repeat(hiddenLength) { append('*') }
                append(secureData, len - last, last)
            }.toString()
        }

        // A 1-digit PAN gives tail 1 and hidden 0, so that digit is shown unmasked. A 10-digit PAN
        // gives "********" followed by its last two digits.
        val tail = minOf(last, len)
        val hidden = len - tail
        return StringBuilder(len).apply {
            repeat(hidden) { append('*') }
            append(secureData, hidden, tail)
        }.toString()
    }

    /**
     * Returns the name of the card network detected from the current PAN.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    internal fun getNetworkName(): String =
        panField.detectedBrand.name

    /** Clears all three fields. */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    internal fun clearFields() {
        panField.clear()
        expiryField.clear()
        cvvField.clear()
    }

    /** Clears focus from all three fields. */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    internal fun clearFocus() {
        panField.clearFocus()
        expiryField.clearFocus()
        cvvField.clearFocus()
    }

    /**
     * Applies locale-specific field strings and hints to all three fields.
     */
    internal fun applyStrings(strings: SecureFieldsStrings) {
        panField.strings = strings
        expiryField.strings = strings
        cvvField.strings = strings
        panField.setHint(strings.panHint)
        expiryField.setHint(strings.expiryHint)
        cvvField.setHint(strings.cvvHint)
    }
}
