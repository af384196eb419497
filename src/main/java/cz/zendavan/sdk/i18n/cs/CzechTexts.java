/*
 * Supplies the Czech card-form and payment-flow texts as a single static SecureFieldsStrings
 * instance, created when the class initializes.
 */
package cz.zendavan.sdk.i18n.cs;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class CzechTexts {
    /**
     * Order is significant: labels, then placeholders (expiry as MM/RR), then validation errors,
     * pay button, ellipsis, statuses, 3DS outcomes, the identity-verification dialog texts and,
     * last, the development-mode Mock 3DS notice.
     */
    public static final SecureFieldsStrings strings = new SecureFieldsStrings(
            "Číslo karty",
            "Datum platnosti",
            "CVV",
            "Celé jméno",
            "Číslo karty",
            "MM/RR",
            "CVV",
            "Celé jméno",
            "Chybné číslo karty",
            "Neplatný měsíc",
            "Karta je prošlá",
            "Celé jméno je povinné",
            "Zaplatit",
            "...",
            "Zaplaceno",
            "Autorizováno",
            "Zpracovává se",
            "Zpracovávám platbu…",
            "Platba byla zamítnuta",
            "Ověření platby bylo zrušeno",
            "Časový limit ověření platby vypršel",
            "Platba zrušena",
            "Ověření totožnosti",
            "Banka vyžaduje potvrzení platby. Jednorázový kód byl odeslán na váš registrovaný kontakt.",
            "Jednorázový kód",
            "Potvrdit",
            "Zrušit",
            "\u26a0 VÝVOJOVÝ REŽIM — Mock 3DS");
}
