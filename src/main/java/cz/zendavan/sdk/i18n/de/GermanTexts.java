/*
 * Provides the German texts for the secure card-entry fields and the payment flow through one
 * static SecureFieldsStrings instance, built when the class initializes.
 */
package cz.zendavan.sdk.i18n.de;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class GermanTexts {
    /**
     * Positional arguments: each value lands in the constructor parameter at the same index, so
     * reordering swaps texts silently. The order is labels, placeholders (expiry as MM/JJ),
     * validation errors, pay button, ellipsis, statuses, 3DS outcomes, the one-time-code dialog
     * and the developer-mode banner.
     */
    public static final SecureFieldsStrings strings = new SecureFieldsStrings(
            "Kartennummer",
            "Ablaufdatum",
            "CVV",
            "Vollständiger Name",
            "Kartennummer",
            "MM/JJ",
            "CVV",
            "Vollständiger Name",
            "Ungültige Kartennummer",
            "Ungültiger Monat",
            "Karte ist abgelaufen",
            "Vollständiger Name ist erforderlich",
            "Bezahlen",
            "...",
            "Bezahlt",
            "Autorisiert",
            "Wird verarbeitet",
            "Zahlung wird verarbeitet…",
            "Zahlungsauthentifizierung wurde abgelehnt",
            "Zahlungsauthentifizierung wurde abgebrochen",
            "Zahlungsauthentifizierung ist abgelaufen",
            "Zahlung abgebrochen",
            "Identitätsprüfung",
            "Ihre Bank erfordert eine Zahlungsbestätigung. Ein Einmalcode wurde an Ihren registrierten Kontakt gesendet.",
            "Einmalcode",
            "Bestätigen",
            "Abbrechen",
            "\u26a0 ENTWICKLUNGSMODUS — Mock 3DS");
}
