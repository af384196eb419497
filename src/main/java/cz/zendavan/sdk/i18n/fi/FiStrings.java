/*
 * Holds the Finnish texts of the card fields, validation errors, pay button, payment statuses, the
 * one-time-code dialog and the development banner. They are a single SecureFieldsStrings built
 * when the class is first loaded.
 */
package cz.zendavan.sdk.i18n.fi;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

/**
 * Being abstract, the class cannot be instantiated on its own; callers read only messages. "Maksa"
 * and "Kortin numero" are each reused in two slots.
 */
public abstract class FiStrings {
    /**
     * Finnish uses "KK/VV" (kuukausi/vuosi) for the expiry placeholder. Arguments bind by position, so
     * keep all 28 in the shared order.
     */
    public static final SecureFieldsStrings messages = new SecureFieldsStrings(
            "Kortin numero",
            "Voimassaoloaika",
            "CVV",
            "Koko nimi",
            "Kortin numero",
            "KK/VV",
            "CVV",
            "Koko nimi",
            "Virheellinen kortin numero",
            "Virheellinen kuukausi",
            "Kortti on vanhentunut",
            "Koko nimi on pakollinen",
            "Maksa",
            "...",
            "Maksettu",
            "Valtuutettu",
            "Odottaa",
            "Maksua käsitellään…",
            "Maksun todennus hylättiin",
            "Maksun todennus peruutettiin",
            "Maksun todennuksen aikaraja ylittyi",
            "Maksu peruutettu",
            "Henkilöllisyyden vahvistus",
            "Pankkisi edellyttää maksun vahvistamista. Kertakäyttöinen koodi on lähetetty rekisteröityyn yhteystietoosi.",
            "Kertakäyttöinen koodi",
            "Vahvista",
            "Peruuta",
            "\u26a0 KEHITYSTILA — Mock 3DS");
}
