/*
 * Holds the Spanish texts of the card fields, the pay button, the payment statuses, the
 * one-time-code dialog and the development banner. They are one SecureFieldsStrings instance,
 * built when the class is first loaded and shared by every reader.
 */
package cz.zendavan.sdk.i18n.es;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

/**
 * Only the static field is used; being abstract, the class cannot be instantiated on its own. The
 * card-number, CVV and full-name texts appear twice with the same wording.
 */
public abstract class EsStrings {
    /**
     * Spanish writes the expiry placeholder as "MM/AA" (mes/año). Keep the 28 arguments in the shared
     * positional order; a swapped pair still compiles.
     */
    public static final SecureFieldsStrings messages = new SecureFieldsStrings(
            "Número de tarjeta",
            "Fecha de caducidad",
            "CVV",
            "Nombre completo",
            "Número de tarjeta",
            "MM/AA",
            "CVV",
            "Nombre completo",
            "Número de tarjeta no válido",
            "Mes no válido",
            "Tarjeta caducada",
            "El nombre completo es obligatorio",
            "Pagar",
            "...",
            "Pagado",
            "Autorizado",
            "Pendiente",
            "Procesando el pago…",
            "La autenticación del pago fue rechazada",
            "La autenticación del pago fue cancelada",
            "Se agotó el tiempo de autenticación del pago",
            "Pago cancelado",
            "Verificación de identidad",
            "Su banco requiere la confirmación del pago. Se ha enviado un código de un solo uso a su contacto registrado.",
            "Código de un solo uso",
            "Confirmar",
            "Cancelar",
            "\u26a0 MODO DE DESARROLLO — Mock 3DS");
}
