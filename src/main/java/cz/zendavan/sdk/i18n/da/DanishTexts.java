/*
 * Supplies the Danish card-form and payment-flow texts as a single static SecureFieldsStrings
 * instance, created when the class initializes.
 */
package cz.zendavan.sdk.i18n.da;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class DanishTexts {
    /**
     * The values are passed by position, in the same order as the other locales: field labels,
     * placeholders (expiry as MM/ÅÅ), validation errors, pay and status texts, 3DS results, the
     * one-time-code dialog and the Mock 3DS warning.
     */
    public static final SecureFieldsStrings strings = new SecureFieldsStrings(
            "Kortnummer",
            "Udløbsdato",
            "CVV",
            "Fuldt navn",
            "Kortnummer",
            "MM/ÅÅ",
            "CVV",
            "Fuldt navn",
            "Ugyldigt kortnummer",
            "Ugyldig måned",
            "Kortet er udløbet",
            "Fuldt navn er påkrævet",
            "Betal",
            "...",
            "Betalt",
            "Autoriseret",
            "Behandles",
            "Behandler betaling…",
            "Betalingsgodkendelse blev afvist",
            "Betalingsgodkendelse blev annulleret",
            "Betalingsgodkendelse udløb",
            "Betaling annulleret",
            "Identitetsbekræftelse",
            "Din bank kræver betalingsbekræftelse. En engangskode er sendt til din registrerede kontakt.",
            "Engangskode",
            "Bekræft",
            "Annuller",
            "\u26a0 UDVIKLERTILSTAND — Mock 3DS");
}
