/*
 * Holds the Hungarian texts of the card fields, validation errors, pay button, payment statuses,
 * the one-time-code dialog and the development banner. They are one SecureFieldsStrings instance
 * created when the class is first loaded.
 */
package cz.zendavan.sdk.i18n.hu;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

/**
 * Being abstract, the class cannot be instantiated on its own; only the static messages field is
 * used. The card number, CVV and full-name texts each fill two slots.
 */
public abstract class HuStrings {
    /**
     * Hungarian uses "HH/ÉÉ" (hónap/év) for the expiry placeholder. The 28 arguments are positional;
     * two swapped strings still compile but appear in the wrong place.
     */
    public static final SecureFieldsStrings messages = new SecureFieldsStrings(
            "Kártyaszám",
            "Lejárati dátum",
            "CVV",
            "Teljes név",
            "Kártyaszám",
            "HH/ÉÉ",
            "CVV",
            "Teljes név",
            "Érvénytelen kártyaszám",
            "Érvénytelen hónap",
            "A kártya lejárt",
            "A teljes név megadása kötelező",
            "Fizetés",
            "...",
            "Kifizetve",
            "Engedélyezve",
            "Függőben",
            "Fizetés feldolgozása…",
            "A fizetés hitelesítését elutasították",
            "A fizetés hitelesítését megszakították",
            "A fizetés hitelesítésének ideje lejárt",
            "Fizetés megszakítva",
            "Személyazonosság ellenőrzése",
            "Bankja a fizetés megerősítését kéri. Egyszer használatos kódot küldtünk a regisztrált elérhetőségére.",
            "Egyszer használatos kód",
            "Megerősítés",
            "Mégse",
            "\u26a0 FEJLESZTŐI MÓD — Mock 3DS");
}
