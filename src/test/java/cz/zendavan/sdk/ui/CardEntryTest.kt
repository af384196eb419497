/*
 * Builds secure card fields in a plain activity under Robolectric and drives them with typed text,
 * deletions, focus moves and autofill, then reads back what each field shows and reports. The
 * helpers reach a field's inner SecureEditText through editOf, and reach the private label and
 * error TextViews of SecureTextField by reflection. idle drains the main looper so that checks
 * made after focus changes see its queued work done. A field reports errors through onFieldError
 * as ZendavanError values, and the shown error text and isFieldValid are checked alongside them.
 */
package cz.zendavan.sdk.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.autofill.AutofillValue
import android.widget.LinearLayout
import android.widget.TextView
import cz.zendavan.sdk.R
import cz.zendavan.sdk.editOf
import cz.zendavan.sdk.typeInto
import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.i18n.cs.CzechTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The secure fields in an activity, typed into as a user types. */
@RunWith(RobolectricTestRunner::class)
class CardEntryTest {
    private lateinit var activity: Activity
    private lateinit var root: LinearLayout

    /**
     * Each test gets a new activity with a vertical root, so fields from different tests never
     * share layout or focus.
     */
    @Before fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(root)
    }

    /**
     * Returns the field as the type passed in, so callers keep the subclass.
     */
    private fun <T : SecureTextField> add(field: T): T = field.also { root.addView(it) }

    private fun edit(field: SecureTextField): SecureEditText = editOf(field)

    /**
     * Reads a private field declared on SecureTextField by name. Renaming labelTextView or
     * errorTextView there breaks these tests only at run time.
     */
    private fun textView(field: SecureTextField, name: String): TextView =
        SecureTextField::class.java.getDeclaredField(name).apply { isAccessible = true }.get(field) as TextView

    /**
     * Text counts as an error only while the error view is VISIBLE; otherwise the result is null.
     */
    private fun error(field: SecureTextField): String? =
        textView(field, "errorTextView").takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * Runs whatever is queued on the main looper before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun type(field: SecureTextField, text: String) = typeInto(field, text)

    private fun backspace(field: SecureTextField) {
        val edit = edit(field)
        // Deletes the character just before the cursor, so the cursor must sit after at least one
        // character.
        edit.text.delete(edit.selectionEnd - 1, edit.selectionEnd)
        idle()
    }

    private fun shown(field: SecureTextField) = edit(field).text.toString()

    /**
     * Clears, focuses and types, so each retype starts from an empty, focused field.
     */
    private fun retype(field: SecureTextField, text: String) {
        field.clear()
        edit(field).requestFocus()
        type(field, text)
    }

    @Test fun validCardTypedIntoTheFieldsMakesTheCollectorValid() {
        val pan = add(SecurePanField(activity))
        val expiry = add(SecureExpiryField(activity))
        val cvv = add(SecureCvvField(activity))
        // The fields are chained, so a complete entry moves focus on, as the check after the PAN
        // shows.
        pan.nextSecureField = expiry
        expiry.nextSecureField = cvv
        val collector = SecureCardDataCollector(pan, expiry, cvv)
        val validity = mutableListOf<Boolean>()
        collector.onValidationChanged = { validity += it }

        type(pan, "4111111111111111")
        assertTrue(edit(expiry).hasFocus())
        type(expiry, "1230")
        assertEquals("12/30", shown(expiry))
        type(cvv, "123")

        assertTrue(collector.isValid())
        // The collector reported invalid twice before the third field made all three valid.
        assertEquals(listOf(false, false, true), validity)
        // The mask keeps the first eight digits, six stars and the last two: 16 digits give
        // 41111111******11.
        assertEquals("41111111******11", collector.getMaskedPan())
        assertEquals("VISA", collector.getNetworkName())
        collector.applyStrings(CzechTexts.strings)
        assertEquals(CzechTexts.strings.panLabel, textView(pan, "labelTextView").text.toString())
        collector.clearFields()
        assertEquals("", shown(pan))
        assertFalse(collector.isValid())
    }

    @Test fun panBrandSpacingLuhnAndLength() {
        val pan = add(SecurePanField(activity))
        add(SecureCvvField(activity))
        val errors = mutableListOf<ZendavanError>()
        pan.onFieldError = { errors += it }

        type(pan, "5555555555554444")
        // Digits are grouped by four: 5555555555554444 shows as 5555 5555 5555 4444, is recognised
        // as MASTERCARD and is valid.
        assertEquals("5555 5555 5555 4444", shown(pan))
        assertEquals("MASTERCARD", pan.detectedBrand.name)
        assertTrue(pan.isFieldValid)

        retype(pan, "411111111111111")
        // Fifteen digits show no error yet.
        assertNull(error(pan))
        // The sixteenth digit 2 gives 4111111111111112, which fails the Luhn check, so the field
        // turns invalid and reports InvalidPan.
        type(pan, "2")
        assertFalse(pan.isFieldValid)
        assertEquals("Invalid card number", error(pan))
        assertEquals(ZendavanError.InvalidPan, errors.last())

        retype(pan, "41111111111111119999")
        // Digits past the sixteenth are dropped.
        assertEquals("4111 1111 1111 1111", shown(pan))
        retype(pan, "4a1-1 1")
        // Letters, dashes and spaces are removed: 4a1-1 1 keeps 4111.
        assertEquals("4111", shown(pan))
    }

    @Test fun expiryMonthExpiredCurrentMonthAndSlash() {
        val expiry = add(SecureExpiryField(activity))
        add(SecureCvvField(activity))
        val errors = mutableListOf<ZendavanError>()
        expiry.onFieldError = { errors += it }

        // Month 13 is refused with InvalidExpiryMonth.
        type(expiry, "1325")
        assertEquals("Invalid month", error(expiry))
        assertEquals(ZendavanError.InvalidExpiryMonth, errors.last())
        // 01/20 is in the past and reports CardExpired.
        retype(expiry, "0120")
        assertEquals("Card expired", error(expiry))
        assertEquals(ZendavanError.CardExpired, errors.last())

        val now = Calendar.getInstance()
        // The current month and two-digit year, typed as MMYY, must still count as valid.
        retype(expiry, String.format("%02d%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100))
        assertTrue(expiry.isFieldValid)

        retype(expiry, "123")
        // A slash follows the second digit: 123 shows as 12/3.
        assertEquals("12/3", shown(expiry))
        // With the cursor after the slash, one backspace takes the slash and the 2 before it,
        // which leaves 13.
        edit(expiry).setSelection(3)
        backspace(expiry)
        assertEquals("13", shown(expiry))

        expiry.clear()
        // An autofilled date is shown as its month and two-digit year, 03/31 here.
        edit(expiry).autofill(AutofillValue.forDate(Calendar.getInstance().apply { set(2031, Calendar.MARCH, 15) }.timeInMillis))
        assertEquals("03/31", shown(expiry))
    }

    @Test fun cvvAndCardholderName() {
        val cvv = add(SecureCvvField(activity))
        val name = add(SecureFullNameField(activity))
        val errors = mutableListOf<ZendavanError>()
        cvv.onFieldError = { errors += it }
        type(cvv, "12")
        // Two digits already report InvalidCvv.
        assertEquals(ZendavanError.InvalidCvv, errors.last())
        type(cvv, "34")
        // Typing 34 after 12 stops at three digits, so the field shows 123.
        assertEquals("123", shown(cvv))
        assertTrue(cvv.isFieldValid)

        edit(name).requestFocus()
        edit(cvv).requestFocus()
        idle()
        // Focusing the name field and leaving it empty shows the required-name error once the
        // looper has run.
        assertEquals("Full name is required", error(name))
        type(name, "Jan Novák")
        assertTrue(name.isFieldValid)
        assertNull(error(name))
        name.clear()
        // After clear, triggerValidation marks the empty name invalid and shows the error again.
        name.triggerValidation()
        assertFalse(name.isFieldValid)
        assertEquals("Full name is required", error(name))
    }

    @Test fun validPanIsMaskedOnBlurAndRevealedOnFocus() {
        val pan = add(SecurePanField(activity))
        val other = add(SecureFullNameField(activity))
        type(pan, "4111111111111111")
        edit(other).requestFocus()
        idle()
        // On blur a valid PAN shows only its last four digits, with the grouping kept; focus
        // brings all the digits back.
        assertEquals("**** **** **** 1111", shown(pan))
        edit(pan).requestFocus()
        idle()
        assertEquals("4111 1111 1111 1111", shown(pan))
    }

    @Test fun xmlAttributesAreHonoured() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.secureFieldLabel, "Číslo karty")
            .addAttribute(R.attr.secureFieldHint, "0000 0000 0000 0000")
            .addAttribute(R.attr.secureFieldTextColor, "#FF0000")
            .build()
        val pan = add(SecurePanField(activity, attrs))
        assertEquals("Číslo karty", textView(pan, "labelTextView").text.toString())
        assertEquals("0000 0000 0000 0000", edit(pan).hint.toString())
        // The six-digit colour #FF0000 becomes opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000.toInt(), edit(pan).currentTextColor)
    }
}
