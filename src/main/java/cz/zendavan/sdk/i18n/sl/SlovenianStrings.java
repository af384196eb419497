/*
 * Supplies Slovenian text for the secure card fields as a single SecureFieldsStrings instance,
 * built once when the class loads and shared by every reader of the static field.
 */
package cz.zendavan.sdk.i18n.sl;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class SlovenianStrings {
    /**
     * Arguments are positional. Keep this order: labels, placeholders, validation errors, pay and
     * status texts, authentication outcomes, one-time-code dialog, development banner.
     */
    public static final SecureFieldsStrings strings = new SecureFieldsStrings(
        "Številka kartice",
        "Datum poteka",
        "CVV",
        "Polno ime",
        "Številka kartice",
        "MM/LL",
        "CVV",
        "Polno ime",
        "Neveljavna številka kartice",
        "Neveljaven mesec",
        "Kartica je potekla",
        "Polno ime je obvezno",
        "Plačaj",
        "...",
        "Plačano",
        "Odobreno",
        "Obdelava",
        "Obdelava plačila\u2026",
        "Avtentikacija plačila je bila zavrnjena",
        "Avtentikacija plačila je bila preklicana",
        "Avtentikacija plačila je potekla",
        "Plačilo preklicano",
        "Preverjanje identitete",
        "Vaša banka zahteva potrditev plačila. Enkratna koda je bila poslana na vaš registriran kontakt.",
        "Enkratna koda",
        "Potrdi",
        "Prekliči",
        "\u26A0 RAZVIJALSKI NAČIN \u2014 Mock 3DS"
    );
}
