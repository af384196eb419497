/*
 * Holds the Ukrainian wording for card fields, errors, payment states and the one-time-code
 * challenge in one SecureFieldsStrings object, created when the class is first loaded.
 */
package cz.zendavan.sdk.i18n.uk;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class UkrainianStrings {
    /**
     * Order matters: the sixth argument is the expiry placeholder and the last is the
     * development-mode banner, matching the other language files' positions.
     */
    public static final SecureFieldsStrings strings = new SecureFieldsStrings(
        "Номер картки",
        "Термін дії",
        "CVV",
        "Повне ім'я",
        "Номер картки",
        "\u041C\u041C/\u0420\u0420",
        "CVV",
        "Повне ім'я",
        "Неправильний номер картки",
        "Неправильний місяць",
        "Термін дії картки закінчився",
        "Повне ім'я є обов'язковим",
        "Сплатити",
        "...",
        "Сплачено",
        "Авторизовано",
        "Обробляється",
        "Обробка платежу\u2026",
        "Автентифікацію платежу відхилено",
        "Автентифікацію платежу скасовано",
        "Час автентифікації платежу вийшов",
        "Платіж скасовано",
        "Перевірка особи",
        "Ваш банк вимагає підтвердження платежу. Одноразовий код було надіслано на ваш зареєстрований контакт.",
        "Одноразовий код",
        "Підтвердити",
        "Скасувати",
        "\u26A0 РЕЖИМ РОЗРОБНИКА \u2014 Mock 3DS"
    );
}
