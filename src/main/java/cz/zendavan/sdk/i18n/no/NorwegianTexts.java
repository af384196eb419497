/*
 * Supplies the Norwegian texts as a single static SecureFieldsStrings, built once when the class
 * initialises.
 */
package cz.zendavan.sdk.i18n.no;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class NorwegianTexts {
    /**
     * The 28 strings follow the same slot order as the Dutch set, with the date placeholder
     * written MM/ÅÅ for month and year.
     */
    public static final SecureFieldsStrings texts = new SecureFieldsStrings(
        "Kortnummer", "Utløpsdato", "CVV", "Fullt navn",
        "Kortnummer", "MM/ÅÅ", "CVV", "Fullt navn",
        "Ugyldig kortnummer", "Ugyldig måned", "Kortet er utløpt",
        "Fullt navn er påkrevd",
        "Betal", "...",
        "Betalt", "Autorisert", "Behandler", "Behandler betaling…",
        "Betalingsautentisering ble avvist",
        "Betalingsautentisering ble avbrutt",
        "Betalingsautentisering tidsavbrutt",
        "Betaling avbrutt",
        "Identitetsbekreftelse",
        "Banken din krever betalingsbekreftelse. En engangskode er sendt til din registrerte kontakt.",
        "Engangskode", "Bekreft", "Avbryt",
        "⚠ UTVIKLERMODUS — Mock 3DS"
    );
}
