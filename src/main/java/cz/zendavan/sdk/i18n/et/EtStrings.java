package cz.zendavan.sdk.i18n.et;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class EtStrings {
    /**
     * Estonian uses "KK/AA" (kuu/aasta) for the expiry placeholder. The 28 arguments are positional and
     * must stay in the same order as in every other language file.
     */
    public static final SecureFieldsStrings messages = new SecureFieldsStrings(
            "Kaardi number",
            "Kehtivusaeg",
            "CVV",
            "Täisnimi",
            "Kaardi number",
            "KK/AA",
            "CVV",
            "Täisnimi",
            "Vigane kaardi number",
            "Vigane kuu",
            "Kaart on aegunud",
            "Täisnimi on kohustuslik",
            "Maksa",
            "...",
            "Makstud",
            "Autoriseeritud",
            "Ootel",
            "Makse töötlemine…",
            "Makse autentimine lükati tagasi",
            "Makse autentimine tühistati",
            "Makse autentimise aeg sai läbi",
            "Makse tühistatud",
            "Isikusamasuse kontroll",
            "Teie pank nõuab makse kinnitamist. Ühekordne kood saadeti teie registreeritud kontaktile.",
            "Ühekordne kood",
            "Kinnita",
            "Tühista",
            "\u26a0 ARENDUSREŽIIM — Mock 3DS");
}
