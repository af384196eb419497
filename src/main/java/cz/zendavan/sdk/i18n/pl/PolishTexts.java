/*
 * Provides Polish wording for card field labels, placeholders, validation errors, button, payment
 * states and the 3DS confirmation dialog through one static SecureFieldsStrings.
 */
package cz.zendavan.sdk.i18n.pl;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class PolishTexts {
    /**
     * Arguments are matched purely by position, so swapping two strings, such as the dialog title
     * and body, compiles yet shows each in the other's place.
     */
    public static final SecureFieldsStrings texts = new SecureFieldsStrings(
        "Numer karty", "Data ważności", "CVV", "Imię i nazwisko",
        "Numer karty", "MM/RR", "CVV", "Imię i nazwisko",
        "Nieprawidłowy numer karty", "Nieprawidłowy miesiąc", "Karta wygasła",
        "Imię i nazwisko jest wymagane",
        "Zapłać", "...",
        "Zapłacono", "Autoryzowano", "Przetwarzanie", "Przetwarzanie płatności…",
        "Uwierzytelnienie płatności zostało odrzucone",
        "Uwierzytelnienie płatności zostało anulowane",
        "Uwierzytelnienie płatności przekroczyło limit czasu",
        "Płatność anulowana",
        "Weryfikacja tożsamości",
        "Twój bank wymaga potwierdzenia płatności. Jednorazowy kod został wysłany na zarejestrowany kontakt.",
        "Jednorazowy kod", "Potwierdź", "Anuluj",
        "⚠ TRYB DEWELOPERSKI — Mock 3DS"
    );
}
