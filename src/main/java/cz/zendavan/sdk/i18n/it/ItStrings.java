/*
 * Holds the Italian texts of the card fields, validation errors, pay button, payment statuses, the
 * one-time-code dialog and the development banner. They are one SecureFieldsStrings instance
 * created when the class is first loaded.
 */
package cz.zendavan.sdk.i18n.it;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

/**
 * Being abstract, the class cannot be instantiated on its own; readers use only the static
 * messages. The card number, CVV and full-name texts each appear in two slots.
 */
public abstract class ItStrings {
    /**
     * Italian uses "MM/AA" (mese/anno) for the expiry placeholder. Keep the same 28-argument positional
     * layout as the other languages.
     */
    public static final SecureFieldsStrings messages = new SecureFieldsStrings(
            "Numero della carta",
            "Data di scadenza",
            "CVV",
            "Nome completo",
            "Numero della carta",
            "MM/AA",
            "CVV",
            "Nome completo",
            "Numero della carta non valido",
            "Mese non valido",
            "Carta scaduta",
            "Il nome completo è obbligatorio",
            "Paga",
            "...",
            "Pagato",
            "Autorizzato",
            "In attesa",
            "Elaborazione del pagamento…",
            "L'autenticazione del pagamento è stata rifiutata",
            "L'autenticazione del pagamento è stata annullata",
            "L'autenticazione del pagamento è scaduta",
            "Pagamento annullato",
            "Verifica dell'identità",
            "La tua banca richiede la conferma del pagamento. Un codice monouso è stato inviato al tuo contatto registrato.",
            "Codice monouso",
            "Conferma",
            "Annulla",
            "\u26a0 MODALITÀ SVILUPPO — Mock 3DS");
}
