/*
 * Provides card helpers: RSA-OAEP encryption using SHA-256 for both the digest and MGF1, and
 * conversion of an MMYY expiry into YYYYMM characters.
 */
package cz.zendavan.sdk.card

import java.security.PublicKey
import java.security.spec.MGF1ParameterSpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

object CardUtils {
    fun encryptWithOaep(publicKey: PublicKey, plaintext: ByteArray): ByteArray {
        // Passing explicit OAEP parameters pins MGF1 to SHA-256 instead of relying on the
        // provider's default.
        val oaepParams = OAEPParameterSpec(
            "SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT
        )
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParams)
        return cipher.doFinal(plaintext)
    }

    /** Turns MMYY into YYYYMM, moving to the next century when YY lies before the current year. */
    fun normalizeExpiry(mmyy: CharArray): CharArray {
        // Input that is not exactly four characters comes back as an unchanged copy.
        if (mmyy.size != 4) return mmyy.copyOf()
        val now = Calendar.getInstance()
        var century = now.get(Calendar.YEAR) / 100
        val currentYy = now.get(Calendar.YEAR) % 100
        val expiryYy = (mmyy[2] - '0') * 10 + (mmyy[3] - '0')
        // For example, in 2025 the input "0124" gives 24 < 25, so the century becomes 21 and the
        // result is "212401".
        if (expiryYy < currentYy) century++
        val fullYear = (century * 100 + expiryYy).toString()
        return charArrayOf(
            fullYear[0], fullYear[1], fullYear[2], fullYear[3],
            mmyy[0], mmyy[1]
        )
    }
}
