/*
 * Gives the Slovak texts for the card fields, statuses and 3DS dialog as one static constant.
 */
package cz.zendavan.sdk.i18n.sk;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class SlovakTexts {
    /**
     * Card number and full name repeat across label and placeholder slots; the date placeholder
     * MM/RR means month and year, and the list ends with the dialog buttons and badge.
     */
    public static final SecureFieldsStrings texts = new SecureFieldsStrings(
        "Číslo karty", "Dátum platnosti", "CVV", "Celé meno",
        "Číslo karty", "MM/RR", "CVV", "Celé meno",
        "Neplatné číslo karty", "Neplatný mesiac", "Platnosť karty vypršala",
        "Celé meno je povinné",
        "Zaplatiť", "...",
        "Zaplatené", "Autorizované", "Spracúva sa", "Spracúvam platbu…",
        "Overenie platby bolo zamietnuté",
        "Overenie platby bolo zrušené",
        "Overenie platby vypršalo",
        "Platba zrušená",
        "Overenie totožnosti",
        "Banka vyžaduje potvrdenie platby. Jednorazový kód bol odoslaný na váš registrovaný kontakt.",
        "Jednorazový kód", "Potvrdiť", "Zrušiť",
        "⚠ VÝVOJOVÝ REŽIM — Mock 3DS"
    );
}
