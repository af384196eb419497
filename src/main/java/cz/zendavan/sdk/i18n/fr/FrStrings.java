/*
 * Holds the French texts of the card fields, validation errors, pay button, payment statuses, the
 * one-time-code dialog and the development banner. They are one SecureFieldsStrings instance
 * created when the class is first loaded.
 */
package cz.zendavan.sdk.i18n.fr;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

/**
 * Being abstract, the class cannot be instantiated on its own; only the static messages field is
 * meant to be read. Four texts appear twice.
 */
public abstract class FrStrings {
    /**
     * French uses "MM/AA" (mois/année) for the expiry placeholder. The 28 positional arguments mirror
     * every other language file; reordering them moves texts into the wrong slots.
     */
    public static final SecureFieldsStrings messages = new SecureFieldsStrings(
            "Numéro de carte",
            "Date d'expiration",
            "CVV",
            "Nom complet",
            "Numéro de carte",
            "MM/AA",
            "CVV",
            "Nom complet",
            "Numéro de carte invalide",
            "Mois invalide",
            "Carte expirée",
            "Le nom complet est obligatoire",
            "Payer",
            "...",
            "Payé",
            "Autorisé",
            "En attente",
            "Traitement du paiement…",
            "L'authentification du paiement a été refusée",
            "L'authentification du paiement a été annulée",
            "L'authentification du paiement a expiré",
            "Paiement annulé",
            "Vérification d'identité",
            "Votre banque exige une confirmation du paiement. Un code à usage unique a été envoyé à votre contact enregistré.",
            "Code à usage unique",
            "Confirmer",
            "Annuler",
            "\u26a0 MODE DÉVELOPPEMENT — Mock 3DS");
}
