// Stand-in for Google Pay (com.google.android.gms.wallet), which is not served here.
// Options for the stand-in PayButton: theme (1 dark, 2 light), type (1..8, kept but the
// placeholder always says "Pay"), corner radius in dp and the allowed payment methods JSON array.
package com.google.android.gms.wallet.button;

public final class ButtonOptions {
    private int buttonTheme = 1;
    private int buttonType = 1;
    private int cornerRadius = -1;
    private String allowedPaymentMethods;

    private ButtonOptions() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getButtonTheme() {
        return buttonTheme;
    }

    public int getButtonType() {
        return buttonType;
    }

    /** Corner radius in dp, or -1 when unset. */
    public int getCornerRadius() {
        return cornerRadius;
    }

    public String getAllowedPaymentMethods() {
        return allowedPaymentMethods;
    }

    public static final class Builder {
        private final ButtonOptions options = new ButtonOptions();

        private Builder() {}

        public Builder setButtonTheme(int buttonTheme) {
            options.buttonTheme = buttonTheme;
            return this;
        }

        public Builder setButtonType(int buttonType) {
            options.buttonType = buttonType;
            return this;
        }

        public Builder setCornerRadius(int cornerRadiusDp) {
            options.cornerRadius = cornerRadiusDp;
            return this;
        }

        public Builder setAllowedPaymentMethods(String allowedPaymentMethodsJsonArray) {
            options.allowedPaymentMethods = allowedPaymentMethodsJsonArray;
            return this;
        }

        public ButtonOptions build() {
            if (options.allowedPaymentMethods == null) {
                throw new IllegalStateException("allowedPaymentMethods must be set");
            }
            return options;
        }
    }
}
