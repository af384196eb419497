// Stand-in for Google Pay (com.google.android.gms.wallet), which is not served here.
// isReadyToPay answers from the request JSON; loadPaymentData fails with a real
// ResolvableApiException whose resolution opens the stand-in's PaymentSheetActivity.
package com.google.android.gms.wallet;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PaymentsClient {
    static final List<String> KNOWN_NETWORKS = Arrays.asList(
            "AMEX", "DISCOVER", "ELECTRON", "ELO", "ELO_DEBIT", "INTERAC", "JCB", "MAESTRO",
            "MASTERCARD", "VISA");
    static final List<String> KNOWN_AUTH_METHODS = Arrays.asList("PAN_ONLY", "CRYPTOGRAM_3DS");

    private static final AtomicInteger REQUEST_CODES = new AtomicInteger(0x5a00);

    private final Context context;
    private final Wallet.WalletOptions options;

    PaymentsClient(Context context, Wallet.WalletOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The options given to Wallet.getPaymentsClient (not part of the real API; for tests). */
    public Wallet.WalletOptions getWalletOptions() {
        return options;
    }

    /** True iff allowedPaymentMethods holds a CARD method with known networks and auth methods. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // The real client also checks the device and the user's wallet. This one answers from the
        // request JSON alone, so existingPaymentMethodRequired and what the user has saved never
        // change the result.
        try {
            JSONObject json = new JSONObject(request.toJson());
            checkApiVersion(json);
            return Tasks.forResult(findCardMethod(json, false) != null);
        } catch (JSONException | IllegalArgumentException e) {
            return Tasks.forException(developerError(e));
        }
    }

    /**
     * Always fails: with a ResolvableApiException (RESOLUTION_REQUIRED) whose resolution starts
     * PaymentSheetActivity for a valid request, or with an ApiException (DEVELOPER_ERROR) naming
     * what is wrong with the request.
     */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        try {
            JSONObject json = new JSONObject(request.toJson());
            checkApiVersion(json);
            if (findCardMethod(json, true) == null) {
                throw new IllegalArgumentException(
                        "allowedPaymentMethods has no CARD method with known allowedCardNetworks, "
                                + "allowedAuthMethods and a tokenizationSpecification");
            }
            JSONObject tx = json.optJSONObject("transactionInfo");
            if (tx == null) throw new IllegalArgumentException("transactionInfo is required");
            if (tx.optString("currencyCode").isEmpty()) {
                throw new IllegalArgumentException("transactionInfo.currencyCode is required");
            }
            String status = tx.optString("totalPriceStatus");
            if (!status.equals("FINAL") && !status.equals("ESTIMATED") && !status.equals("NOT_CURRENTLY_KNOWN")) {
                throw new IllegalArgumentException("transactionInfo.totalPriceStatus is invalid: " + status);
            }
            if (!status.equals("NOT_CURRENTLY_KNOWN")
                    && !tx.optString("totalPrice").matches("\\d+(\\.\\d{1,2})?")) {
                throw new IllegalArgumentException("transactionInfo.totalPrice is invalid: " + tx.opt("totalPrice"));
            }
        } catch (JSONException | IllegalArgumentException e) {
            return Tasks.forException(developerError(e));
        }

        Intent intent = new Intent(context, PaymentSheetActivity.class)
                .putExtra(PaymentSheetActivity.EXTRA_REQUEST, request.toJson())
                .putExtra(PaymentSheetActivity.EXTRA_ENVIRONMENT, options.getEnvironment());
        PendingIntent resolution = PendingIntent.getActivity(context, REQUEST_CODES.getAndIncrement(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Status status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED,
                "Payment sheet must be shown", resolution);
        return Tasks.forException(new ResolvableApiException(status));
    }

    private static ApiException developerError(Exception cause) {
        return new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, cause.getMessage()));
    }

    private static void checkApiVersion(JSONObject json) {
        if (json.optInt("apiVersion", -1) != 2) {
            throw new IllegalArgumentException("apiVersion must be 2, was " + json.opt("apiVersion"));
        }
    }

    /**
     * The first CARD payment method with at least one known network and auth method (and, when
     * {@code needTokenization}, a tokenizationSpecification with a type; PAYMENT_GATEWAY needs a
     * gateway parameter), or null.
     */
    static JSONObject findCardMethod(JSONObject request, boolean needTokenization) {
        JSONArray methods = request.optJSONArray("allowedPaymentMethods");
        if (methods == null) return null;
        for (int i = 0; i < methods.length(); i++) {
            JSONObject method = methods.optJSONObject(i);
            if (method == null || !"CARD".equals(method.optString("type"))) continue;
            JSONObject params = method.optJSONObject("parameters");
            if (params == null) continue;
            if (known(params.optJSONArray("allowedCardNetworks"), KNOWN_NETWORKS).isEmpty()) continue;
            if (known(params.optJSONArray("allowedAuthMethods"), KNOWN_AUTH_METHODS).isEmpty()) continue;
            if (needTokenization) {
                JSONObject spec = method.optJSONObject("tokenizationSpecification");
                if (spec == null || spec.optString("type").isEmpty()) continue;
                JSONObject specParams = spec.optJSONObject("parameters");
                if ("PAYMENT_GATEWAY".equals(spec.optString("type"))
                        && (specParams == null || specParams.optString("gateway").isEmpty())) continue;
            }
            return method;
        }
        return null;
    }

    /** The entries of {@code values} that are in {@code known}, in request order. */
    static List<String> known(JSONArray values, List<String> known) {
        List<String> out = new java.util.ArrayList<>();
        if (values == null) return out;
        for (int i = 0; i < values.length(); i++) {
            String v = values.optString(i);
            if (known.contains(v) && !out.contains(v)) out.add(v);
        }
        return out;
    }
}
