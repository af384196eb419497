// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dalrivan.threedsecure.sdk.android.emvco.AuthenticationRequestParameters;
import com.dalrivan.threedsecure.sdk.android.emvco.ThreeDS2Service;
import com.dalrivan.threedsecure.sdk.android.emvco.Transaction;
import com.dalrivan.threedsecure.sdk.android.emvco.customization.UiCustomization;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/** The service: initialize once with a context and the challenge screens' customization. */
public final class ThreeDSecureService implements ThreeDS2Service {

    public static final String SDK_REFERENCE_NUMBER = "DALRIVAN-3DS-STANDIN-0001";
    public static final String DEFAULT_MESSAGE_VERSION = "2.2.0";
    private static final String PREFS = "com.dalrivan.threedsecure.sdk.android";
    private static final String PREF_APP_ID = "sdkAppID";

    private final SecureRandom random = new SecureRandom();
    private Context context;
    private UiCustomization uiCustomization;
    private String sdkAppId;

    @Override
    public synchronized void initialize(Context context, UiCustomization uiCustomization) {
        if (context == null) throw new IllegalArgumentException("context is null");
        if (this.context != null) throw new IllegalStateException("The 3DS service is already initialized");
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The app id stays the same for the app's install, as the protocol expects.
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String appId = prefs.getString(PREF_APP_ID, null);
        if (appId == null) {
            appId = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_APP_ID, appId).apply();
        }
        this.context = app;
        this.uiCustomization = uiCustomization != null ? uiCustomization : new UiCustomization();
        this.sdkAppId = appId;
    }

    @Override
    public synchronized Transaction createTransaction(String directoryServerID, String messageVersion) {
        if (context == null) throw new IllegalStateException("The 3DS service is not initialized");
        if (directoryServerID == null || directoryServerID.trim().isEmpty()) {
            throw new IllegalArgumentException("directoryServerID is empty");
        }
        String version = messageVersion == null || messageVersion.trim().isEmpty()
                ? DEFAULT_MESSAGE_VERSION : messageVersion;
        String transactionId = UUID.randomUUID().toString();
        byte[] authValue = new byte[32];
        random.nextBytes(authValue);
        AuthenticationRequestParameters params = new AuthenticationRequestParameters(
                transactionId, deviceData(), ephemeralPublicKeyJwk(), sdkAppId, SDK_REFERENCE_NUMBER, version,
                Base64.getUrlEncoder().withoutPadding().encodeToString(authValue));
        return new ThreeDSecureTransaction(params, uiCustomization);
    }

    @Override
    public synchronized void cleanup(Context context) {
        this.context = null;
        this.uiCustomization = null;
    }

    private String deviceData() {
        try {
            JSONObject json = new JSONObject()
                    .put("platform", "Android")
                    .put("model", String.valueOf(Build.MODEL))
                    .put("osVersion", String.valueOf(Build.VERSION.RELEASE))
                    .put("sdkInt", Build.VERSION.SDK_INT)
                    .put("locale", Locale.getDefault().toLanguageTag())
                    .put("timeZone", TimeZone.getDefault().getID())
                    .put("appPackage", context.getPackageName());
            return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh EC P-256 key pair per transaction; only its public half is shown, as a JWK. */
    private static String ephemeralPublicKeyJwk() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            ECPublicKey key = (ECPublicKey) generator.generateKeyPair().getPublic();
            return new JSONObject()
                    .put("kty", "EC")
                    .put("crv", "P-256")
                    .put("x", coordinate(key.getW().getAffineX()))
                    .put("y", coordinate(key.getW().getAffineY()))
                    .toString();
        } catch (GeneralSecurityException | JSONException e) {
            throw new IllegalStateException("Cannot make the ephemeral key", e);
        }
    }

    /** A coordinate as exactly 32 unsigned big-endian bytes, Base64url without padding. */
    private static String coordinate(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[32];
        int length = Math.min(raw.length, 32);
        System.arraycopy(raw, raw.length - length, out, 32 - length, length);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
    }
}
