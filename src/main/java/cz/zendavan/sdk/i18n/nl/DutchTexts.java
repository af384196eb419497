/*
 * Holds the Dutch strings for the card entry fields, payment status and 3DS dialog in one static
 * SecureFieldsStrings.
 */
package cz.zendavan.sdk.i18n.nl;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

/**
 * Declared abstract and holds no instance state, so callers read the static field instead of
 * creating objects.
 */
public abstract class DutchTexts {
    /**
     * All 28 arguments are Strings, so a swap still compiles; keep the groups in the constructor's
     * order, sized 4, 4, 4, 2, 8, 5 and 1.
     */
    public static final SecureFieldsStrings texts = new SecureFieldsStrings(
        // Labels
        "Kaartnummer", "Vervaldatum", "CVV", "Volledige naam",
        // Placeholders
        "Kaartnummer", "MM/JJ", "CVV", "Volledige naam",
        // Validation
        "Ongeldig kaartnummer", "Ongeldige maand", "Kaart is verlopen",
        "Volledige naam is verplicht",
        // Button
        "Betalen", "...",
        // Status
        "Betaald", "Geautoriseerd", "Verwerking", "Betaling verwerken…",
        "Betalingsauthenticatie geweigerd",
        "Betalingsauthenticatie geannuleerd",
        "Betalingsauthenticatie verlopen",
        "Betaling geannuleerd",
        // 3DS dialog
        "Identiteitsverificatie",
        "Uw bank vereist betalingsbevestiging. Een eenmalige code is verzonden naar uw geregistreerde contactpersoon.",
        "Eenmalige code", "Bevestigen", "Annuleren",
        // Mock badge
        "⚠ ONTWIKKELMODUS — Mock 3DS"
    );
}
