/*
 * Provides the Swedish texts for the card form and payment flow as one shared SecureFieldsStrings
 * value, created at class initialisation.
 */
package cz.zendavan.sdk.i18n.sv;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class SwedishStrings {
    /**
     * The constructor takes plain strings by position, so each entry must sit at the same index as
     * its counterpart in the other language files.
     */
    public static final SecureFieldsStrings strings = new SecureFieldsStrings(
        "Kortnummer",
        "Utgångsdatum",
        "CVV",
        "Fullständigt namn",
        "Kortnummer",
        "MM/ÅÅ",
        "CVV",
        "Fullständigt namn",
        "Ogiltigt kortnummer",
        "Ogiltig månad",
        "Kortet har gått ut",
        "Fullständigt namn krävs",
        "Betala",
        "...",
        "Betalt",
        "Auktoriserat",
        "Bearbetar",
        "Bearbetar betalning\u2026",
        "Betalningsautentisering nekades",
        "Betalningsautentisering avbröts",
        "Betalningsautentisering tidsgräns nådd",
        "Betalning avbruten",
        "Identitetsverifiering",
        "Din bank kräver betalningsbekräftelse. En engångskod har skickats till din registrerade kontakt.",
        "Engångskod",
        "Bekräfta",
        "Avbryt",
        "\u26A0 UTVECKLARLÄGE \u2014 Mock 3DS"
    );
}
