// Stand-in for Google Pay (com.google.android.gms.wallet), which is not served here.
// Holds the request JSON; PaymentsClient.isReadyToPay reads it.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {
    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        if (json == null) throw new NullPointerException("isReadyToPayRequestJson cannot be null!");
        return new IsReadyToPayRequest(json);
    }

    public String toJson() {
        return json;
    }
}
