package cz.zendavan.sdk.i18n.en;

import cz.zendavan.sdk.i18n.SecureFieldsStrings;

public abstract class EnStrings {
    /**
     * English is the reference set and the fallback for any language without its own bundle. The 28
     * arguments are positional and follow the declared order of SecureFieldsStrings.
     */
    public static final SecureFieldsStrings messages = new SecureFieldsStrings(
            "Card number",
            "Expiry date",
            "CVV",
            "Full name",
            "Card number",
            "MM/YY",
            "CVV",
            "Full name",
            "Invalid card number",
            "Invalid month",
            "Card expired",
            "Full name is required",
            "Pay",
            "...",
            "Paid",
            "Authorized",
            "Pending",
            "Processing payment…",
            "Payment authentication was declined",
            "Payment authentication was cancelled",
            "Payment authentication timed out",
            "Payment cancelled",
            "Identity verification",
            "Your bank requires payment confirmation. A one-time code has been sent to your registered contact.",
            "One-time code",
            "Confirm",
            "Cancel",
            "\u26a0 DEVELOPMENT MODE — Mock 3DS");
}
