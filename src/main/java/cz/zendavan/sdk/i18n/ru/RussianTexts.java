/*
 * Supplies Russian wording for the secure card form as a static SecureFieldsStrings created at
 * class initialisation.
 */
package cz.zendavan.sdk.i18n.ru;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class RussianTexts {
    /**
     * CVV fills both the label and placeholder slots, and the badge keeps the Latin Mock 3DS text;
     * each string still occupies its own slot, so none can be merged.
     */
    public static final SecureFieldsStrings texts = new SecureFieldsStrings(
        "Номер карты", "Срок действия", "CVV", "Полное имя",
        "Номер карты", "ММ/ГГ", "CVV", "Полное имя",
        "Неверный номер карты", "Неверный месяц", "Срок действия карты истёк",
        "Полное имя обязательно",
        "Оплатить", "...",
        "Оплачено", "Авторизовано", "Обработка", "Обработка платежа…",
        "Аутентификация платежа отклонена",
        "Аутентификация платежа отменена",
        "Время аутентификации платежа истекло",
        "Платёж отменён",
        "Подтверждение личности",
        "Ваш банк требует подтверждения платежа. Одноразовый код был отправлен на ваш зарегистрированный контакт.",
        "Одноразовый код", "Подтвердить", "Отмена",
        "⚠ РЕЖИМ РАЗРАБОТКИ — Mock 3DS"
    );
}
