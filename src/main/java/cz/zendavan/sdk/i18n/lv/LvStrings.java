/*
 * Holds the Latvian texts of the card fields, validation errors, pay button, payment statuses, the
 * one-time-code dialog and the development banner. They are one SecureFieldsStrings instance
 * created when the class is first loaded.
 */
package cz.zendavan.sdk.i18n.lv;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

/**
 * Being abstract, the class cannot be instantiated on its own; only the static messages field is
 * read. The card number, CVV and full-name texts each fill two slots.
 */
public abstract class LvStrings {
    /**
     * Latvian uses "MM/GG" (mēnesis/gads) for the expiry placeholder. Keep all 28 strings in the shared
     * positional order; inserting one shifts every later text.
     */
    public static final SecureFieldsStrings messages = new SecureFieldsStrings(
            "Kartes numurs",
            "Derīguma termiņš",
            "CVV",
            "Vārds un uzvārds",
            "Kartes numurs",
            "MM/GG",
            "CVV",
            "Vārds un uzvārds",
            "Nederīgs kartes numurs",
            "Nederīgs mēnesis",
            "Kartes derīguma termiņš ir beidzies",
            "Vārds un uzvārds ir obligāts",
            "Maksāt",
            "...",
            "Samaksāts",
            "Autorizēts",
            "Gaida",
            "Apstrādā maksājumu…",
            "Maksājuma autentifikācija tika noraidīta",
            "Maksājuma autentifikācija tika atcelta",
            "Maksājuma autentifikācijas laiks ir beidzies",
            "Maksājums atcelts",
            "Identitātes pārbaude",
            "Jūsu banka pieprasa maksājuma apstiprinājumu. Vienreizējais kods ir nosūtīts uz jūsu reģistrēto kontaktinformāciju.",
            "Vienreizējais kods",
            "Apstiprināt",
            "Atcelt",
            "\u26a0 IZSTRĀDES REŽĪMS — Mock 3DS");
}
