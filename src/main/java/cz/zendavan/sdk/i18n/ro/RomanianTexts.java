/*
 * Holds the Romanian translations of all 28 secure field strings in one static SecureFieldsStrings
 * instance.
 */
package cz.zendavan.sdk.i18n.ro;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class RomanianTexts {
    /**
     * Order matters more than wording: the third status string is the short processing label and
     * the fourth the longer processing message, matching the slots of the other sets.
     */
    public static final SecureFieldsStrings texts = new SecureFieldsStrings(
        "Numărul cardului", "Data expirării", "CVV", "Nume complet",
        "Numărul cardului", "LL/AA", "CVV", "Nume complet",
        "Număr de card invalid", "Lună invalidă", "Cardul a expirat",
        "Numele complet este obligatoriu",
        "Plătește", "...",
        "Plătit", "Autorizat", "Se procesează", "Se procesează plata…",
        "Autentificarea plății a fost refuzată",
        "Autentificarea plății a fost anulată",
        "Autentificarea plății a expirat",
        "Plată anulată",
        "Verificarea identității",
        "Banca dvs. necesită confirmarea plății. Un cod de unică folosință a fost trimis la contactul dvs. înregistrat.",
        "Cod de unică folosință", "Confirmare", "Anulare",
        "⚠ MOD DEV — Mock 3DS"
    );
}
