/*
 * Holds the Croatian texts of the card fields, validation errors, pay button, payment statuses,
 * the one-time-code dialog and the development banner. They are one SecureFieldsStrings instance
 * created when the class is first loaded.
 */
package cz.zendavan.sdk.i18n.hr;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

/**
 * Being abstract, the class cannot be instantiated on its own; readers use only messages. The card
 * number, CVV and name texts fill two slots each.
 */
public abstract class HrStrings {
    /**
     * Croatian uses "MM/GG" (mjesec/godina) for the expiry placeholder. Keep the 28 strings in the
     * shared order, since Java binds constructor arguments by position.
     */
    public static final SecureFieldsStrings messages = new SecureFieldsStrings(
            "Broj kartice",
            "Datum isteka",
            "CVV",
            "Ime i prezime",
            "Broj kartice",
            "MM/GG",
            "CVV",
            "Ime i prezime",
            "Neispravan broj kartice",
            "Neispravan mjesec",
            "Kartica je istekla",
            "Ime i prezime je obavezno",
            "Plati",
            "...",
            "Plaćeno",
            "Autorizirano",
            "Na čekanju",
            "Obrada plaćanja…",
            "Autentifikacija plaćanja je odbijena",
            "Autentifikacija plaćanja je otkazana",
            "Isteklo je vrijeme za autentifikaciju plaćanja",
            "Plaćanje otkazano",
            "Provjera identiteta",
            "Vaša banka zahtijeva potvrdu plaćanja. Jednokratni kôd poslan je na vaš registrirani kontakt.",
            "Jednokratni kôd",
            "Potvrdi",
            "Odustani",
            "\u26a0 RAZVOJNI NAČIN — Mock 3DS");
}
