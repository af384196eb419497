// Stand-in for Google Pay (com.google.android.gms.wallet), which is not served here.
// The payment sheet (PaymentSheetActivity) returns its PaymentData JSON in the result intent
// under EXTRA_PAYMENT_DATA; getFromIntent reads it back.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    /** Result-intent extra holding the PaymentData JSON string. */
    public static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.EXTRA_PAYMENT_DATA";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String json) {
        if (json == null) throw new NullPointerException("paymentDataJson cannot be null!");
        return new PaymentData(json);
    }

    /** The PaymentData the sheet put into {@code data}, or null when it holds none. */
    public static PaymentData getFromIntent(Intent data) {
        if (data == null) return null;
        String json = data.getStringExtra(EXTRA_PAYMENT_DATA);
        return json == null ? null : new PaymentData(json);
    }

    public void putIntoIntent(Intent data) {
        data.putExtra(EXTRA_PAYMENT_DATA, json);
    }

    public String toJson() {
        return json;
    }
}
