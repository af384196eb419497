/*
 * Holds the Lithuanian texts of the card fields, validation errors, pay button, payment statuses,
 * the one-time-code dialog and the development banner. They are one SecureFieldsStrings instance
 * created when the class is first loaded.
 */
package cz.zendavan.sdk.i18n.lt;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

/**
 * Being abstract, the class cannot be instantiated on its own; only messages is read. The card
 * number, CVV and name texts each occupy two slots, and both halves of the expiry placeholder are
 * spelled "MM".
 */
public abstract class LtStrings {
    /**
     * Lithuanian uses "MM/MM" (mėnuo/metai) for the expiry placeholder. The 28 arguments fill the
     * constructor by position, so keep the order shared by every language file.
     */
    public static final SecureFieldsStrings messages = new SecureFieldsStrings(
            "Kortelės numeris",
            "Galiojimo data",
            "CVV",
            "Vardas ir pavardė",
            "Kortelės numeris",
            "MM/MM",
            "CVV",
            "Vardas ir pavardė",
            "Neteisingas kortelės numeris",
            "Neteisingas mėnuo",
            "Kortelės galiojimas baigėsi",
            "Vardas ir pavardė yra privalomi",
            "Mokėti",
            "...",
            "Apmokėta",
            "Autorizuota",
            "Laukiama",
            "Apdorojamas mokėjimas…",
            "Mokėjimo autentifikavimas atmestas",
            "Mokėjimo autentifikavimas atšauktas",
            "Baigėsi mokėjimo autentifikavimo laikas",
            "Mokėjimas atšauktas",
            "Tapatybės patvirtinimas",
            "Jūsų bankas reikalauja patvirtinti mokėjimą. Vienkartinis kodas išsiųstas jūsų registruotu kontaktu.",
            "Vienkartinis kodas",
            "Patvirtinti",
            "Atšaukti",
            "\u26a0 KŪRIMO REŽIMAS — Mock 3DS");
}
