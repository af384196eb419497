// Stand-in for Google Pay (com.google.android.gms.wallet), which is not served here.
// The payment sheet that PaymentsClient.loadPaymentData's resolution opens: a plain Activity built
// in code. It shows the merchant and amount from the request, a "Pay" button (view tag "pay",
// or call pay()) and a "Cancel" button (view tag "cancel", or call cancel()). Pay finishes with
// RESULT_OK and an intent holding the PaymentData JSON built from the request (read it with
// PaymentData.getFromIntent); Cancel finishes with RESULT_CANCELED. A missing or unreadable
// request finishes with RESULT_FIRST_USER (an error).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PaymentSheetActivity extends Activity {
    /** Intent extra: the PaymentDataRequest JSON. */
    public static final String EXTRA_REQUEST = "com.google.android.gms.wallet.EXTRA_PAYMENT_DATA_REQUEST";
    /** Intent extra: the WalletConstants environment of the client. */
    public static final String EXTRA_ENVIRONMENT = "com.google.android.gms.wallet.EXTRA_ENVIRONMENT";

    private JSONObject request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra(EXTRA_REQUEST);
        try {
            request = new JSONObject(json == null ? "" : json);
            if (PaymentsClient.findCardMethod(request, true) == null) throw new JSONException("no CARD method");
        } catch (JSONException e) {
            setResult(RESULT_FIRST_USER);
            finish();
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (24 * dp);
        root.setPadding(pad, pad, pad, pad);

        root.addView(label(merchantText(request), 20, "merchant"));
        root.addView(label(amountText(request), 28, "amount"));
        Card card = chooseCard(request);
        root.addView(label(card.description, 16, "card"));
        if (getIntent().getIntExtra(EXTRA_ENVIRONMENT, WalletConstants.ENVIRONMENT_TEST)
                == WalletConstants.ENVIRONMENT_TEST) {
            root.addView(label("Test mode: no real card is charged", 12, "environment"));
        }
        Button pay = new Button(this);
        pay.setText("Pay");
        pay.setTag("pay");
        pay.setOnClickListener(v -> pay());
        root.addView(pay);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setTag("cancel");
        cancel.setOnClickListener(v -> cancel());
        root.addView(cancel);
        setContentView(root);
    }

    private TextView label(String text, int sp, String tag) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sp);
        view.setGravity(Gravity.CENTER);
        view.setTag(tag);
        return view;
    }

    /** Finishes with RESULT_OK and the PaymentData built from the request. */
    public void pay() {
        if (request == null || isFinishing()) return;
        try {
            Intent data = new Intent();
            PaymentData.fromJson(buildPaymentData(request)).putIntoIntent(data);
            setResult(RESULT_OK, data);
        } catch (JSONException | GeneralSecurityException e) {
            setResult(RESULT_FIRST_USER);
        }
        finish();
    }

    /** Finishes with RESULT_CANCELED. */
    public void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    static String merchantText(JSONObject request) {
        JSONObject merchant = request.optJSONObject("merchantInfo");
        if (merchant != null && !merchant.optString("merchantName").isEmpty()) return merchant.optString("merchantName");
        if (merchant != null && !merchant.optString("merchantId").isEmpty()) return merchant.optString("merchantId");
        return "Unknown merchant";
    }

    static String amountText(JSONObject request) {
        JSONObject tx = request.optJSONObject("transactionInfo");
        if (tx == null) return "";
        String currency = tx.optString("currencyCode");
        switch (tx.optString("totalPriceStatus")) {
            case "NOT_CURRENTLY_KNOWN": return "Amount not yet known (" + currency + ")";
            case "ESTIMATED": return "Estimated total: " + tx.optString("totalPrice") + " " + currency;
            default: return "Total: " + tx.optString("totalPrice") + " " + currency;
        }
    }

    /** The test card the sheet pays with: the first allowed network the stand-in knows. */
    static final class Card {
        final String network, pan, authMethod, description;

        Card(String network, String pan, String authMethod) {
            this.network = network;
            this.pan = pan;
            this.authMethod = authMethod;
            String name = network.charAt(0) + network.substring(1).toLowerCase(Locale.ROOT);
            this.description = name + " \u2022\u2022\u2022\u2022 " + lastFour();
        }

        String lastFour() {
            return pan.substring(pan.length() - 4);
        }
    }

    static Card chooseCard(JSONObject request) {
        JSONObject params = PaymentsClient.findCardMethod(request, true).optJSONObject("parameters");
        String network = PaymentsClient.known(params.optJSONArray("allowedCardNetworks"), PaymentsClient.KNOWN_NETWORKS).get(0);
        List<String> auth = PaymentsClient.known(params.optJSONArray("allowedAuthMethods"), PaymentsClient.KNOWN_AUTH_METHODS);
        // The real sheet lets the user pick a card from their account. This stub always uses the
        // first allowed network it knows, with a fixed test number for that network. It takes
        // PAN_ONLY whenever the request allows it and CRYPTOGRAM_3DS only otherwise.
        return new Card(network, testPan(network), auth.contains("PAN_ONLY") ? "PAN_ONLY" : "CRYPTOGRAM_3DS");
    }

    private static String testPan(String network) {
        switch (network) {
            case "VISA": return "4111111111111111";
            case "MASTERCARD": return "5555555555554444";
            case "AMEX": return "378282246310005";
            case "DISCOVER": return "6011111111111117";
            case "JCB": return "3530111333300000";
            case "MAESTRO": return "6759649826438453";
            case "ELECTRON": return "4917300800000000";
            default: return "4000000000000002";
        }
    }

    /**
     * PaymentData JSON (API 2.0) for {@code request}: paymentMethodData with type CARD, a
     * description, info {cardNetwork, cardDetails = last four digits} and tokenizationData
     * {type from the request's tokenizationSpecification, token}. The token is a JSON string
     * holding every tokenizationSpecification parameter (gateway, gatewayMerchantId, ...) plus
     * protocolVersion "ECv2", a signedMessage {encryptedMessage = base64 of the plain payment
     * method JSON (authMethod, pan, expirationMonth/Year, and cryptogram/eciIndicator for
     * CRYPTOGRAM_3DS), ephemeralPublicKey, tag} and a signature (base64 SHA-256 over
     * gatewayMerchantId + signedMessage).
     */
    static String buildPaymentData(JSONObject request) throws JSONException, GeneralSecurityException {
        JSONObject method = PaymentsClient.findCardMethod(request, true);
        JSONObject spec = method.getJSONObject("tokenizationSpecification");
        JSONObject specParams = spec.optJSONObject("parameters");
        Card card = chooseCard(request);
        SecureRandom random = new SecureRandom();
        Base64.Encoder b64 = Base64.getEncoder();

        // The expiry is always month 12 of the year three years ahead. No billing address, email
        // or other optional data is ever added, whatever the request asks for.
        JSONObject details = new JSONObject()
                .put("authMethod", card.authMethod)
                .put("pan", card.pan)
                .put("expirationMonth", 12)
                .put("expirationYear", Calendar.getInstance().get(Calendar.YEAR) + 3);
        if (card.authMethod.equals("CRYPTOGRAM_3DS")) {
            details.put("cryptogram", b64.encodeToString(randomBytes(random, 20)));
            details.put("eciIndicator", "05");
        }
        byte[] messageId = randomBytes(random, 16);
        JSONObject plain = new JSONObject()
                .put("messageExpiration", String.valueOf(System.currentTimeMillis() + 7L * 24 * 3600 * 1000))
                .put("messageId", b64.encodeToString(messageId))
                .put("paymentMethod", "CARD")
                .put("paymentMethodDetails", details);

        byte[] ephemeralKey = randomBytes(random, 65);
        ephemeralKey[0] = 0x04;
        // In a real ECv2 payload, encryptedMessage is AES-encrypted for the recipient's key and
        // ephemeralPublicKey is a real EC public key. Here the message is only Base64 of the plain
        // JSON, and the key is random bytes with a leading 0x04.
        String encrypted = b64.encodeToString(plain.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(ephemeralKey, "HmacSHA256"));
        String signedMessage = new JSONObject()
                .put("encryptedMessage", encrypted)
                .put("ephemeralPublicKey", b64.encodeToString(ephemeralKey))
                .put("tag", b64.encodeToString(mac.doFinal(encrypted.getBytes(StandardCharsets.UTF_8))))
                .toString();

        JSONObject token = new JSONObject();
        if (specParams != null) {
            for (Iterator<String> keys = specParams.keys(); keys.hasNext(); ) {
                String key = keys.next();
                token.put(key, specParams.get(key));
            }
        }
        String gatewayMerchantId = specParams == null ? "" : specParams.optString("gatewayMerchantId");
        // A real ECv2 token carries an ECDSA signature made with an intermediateSigningKey and
        // includes that key. Here the signature is an unkeyed SHA-256 digest, and no
        // intermediateSigningKey field is added.
        byte[] signature = MessageDigest.getInstance("SHA-256")
                .digest((gatewayMerchantId + signedMessage).getBytes(StandardCharsets.UTF_8));
        token.put("protocolVersion", "ECv2")
                .put("signature", b64.encodeToString(signature))
                .put("signedMessage", signedMessage);

        JSONObject paymentMethodData = new JSONObject()
                .put("type", "CARD")
                .put("description", card.description)
                .put("info", new JSONObject()
                        .put("cardNetwork", card.network)
                        .put("cardDetails", card.lastFour()))
                .put("tokenizationData", new JSONObject()
                        .put("type", spec.getString("type"))
                        .put("token", token.toString()));
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0)
                .put("paymentMethodData", paymentMethodData)
                .toString();
    }

    private static byte[] randomBytes(SecureRandom random, int n) {
        byte[] out = new byte[n];
        random.nextBytes(out);
        return out;
    }
}
