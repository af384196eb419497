/*
 * Defines the Portuguese set of secure field texts as one static constant, created when the class
 * is first initialised.
 */
package cz.zendavan.sdk.i18n.pt;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class PortugueseTexts {
    /**
     * The expiry placeholder MM/AA reads month then two-digit year, and the eight status slots run
     * from paid through cancelled payment in the same order as the other language sets here.
     */
    public static final SecureFieldsStrings texts = new SecureFieldsStrings(
        "Número do cartão", "Data de validade", "CVV", "Nome completo",
        "Número do cartão", "MM/AA", "CVV", "Nome completo",
        "Número de cartão inválido", "Mês inválido", "Cartão expirado",
        "O nome completo é obrigatório",
        "Pagar", "...",
        "Pago", "Autorizado", "A processar", "A processar pagamento…",
        "A autenticação do pagamento foi recusada",
        "A autenticação do pagamento foi cancelada",
        "A autenticação do pagamento expirou",
        "Pagamento cancelado",
        "Verificação de identidade",
        "O seu banco requer confirmação de pagamento. Um código de uso único foi enviado para o seu contacto registado.",
        "Código de uso único", "Confirmar", "Cancelar",
        "⚠ MODO DEV — Mock 3DS"
    );
}
