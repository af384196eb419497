/*
 * Holds the Bulgarian user-facing texts for the card-entry fields and the payment flow as one
 * shared SecureFieldsStrings instance, built when the class initializes.
 */
package cz.zendavan.sdk.i18n.bg;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class BulgarianTexts {
    /**
     * Arguments are positional, so their order must match the SecureFieldsStrings constructor:
     * four field labels, four placeholders (the expiry format written as Unicode escapes), four
     * validation errors, the pay button and an ellipsis, payment statuses, 3DS outcome messages,
     * the one-time-code dialog texts and a development-mode Mock 3DS banner.
     */
    public static final SecureFieldsStrings strings = new SecureFieldsStrings(
            "Номер на картата",
            "Дата на изтичане",
            "CVV",
            "Пълно име",
            "Номер на картата",
            "\u041c\u041c/\u0413\u0413",
            "CVV",
            "Пълно име",
            "Невалиден номер на картата",
            "Невалиден месец",
            "Картата е изтекла",
            "Пълното име е задължително",
            "Плати",
            "...",
            "Платено",
            "Разрешено",
            "Обработва се",
            "Обработване на плащането…",
            "Удостоверяването на плащането беше отказано",
            "Удостоверяването на плащането беше отменено",
            "Времето за удостоверяване на плащането изтече",
            "Плащането беше отменено",
            "Потвърждение на самоличността",
            "Банката изисква потвърждение на плащането. Еднократен код е изпратен на регистрирания ви контакт.",
            "Еднократен код",
            "Потвърди",
            "Отказ",
            "\u26a0 РЕЖИМ НА РАЗРАБОТКА — Mock 3DS");
}
