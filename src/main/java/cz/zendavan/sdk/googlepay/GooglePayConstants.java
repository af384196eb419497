/*
 * Builds two shared JSON arrays once, when the class initializes: the accepted card networks VISA
 * and MASTERCARD, and the card authentication methods PAN_ONLY and CRYPTOGRAM_3DS.
 */
package cz.zendavan.sdk.googlepay;

import org.json.JSONArray;

public abstract class GooglePayConstants {
    public static final JSONArray authMethods;
    public static final JSONArray networks;

    static {
        // Each array is filled in a local and assigned to its static field only after it is
        // complete.
        JSONArray cardNetworks = new JSONArray();
        cardNetworks.put("VISA");
        cardNetworks.put("MASTERCARD");
        networks = cardNetworks;
        JSONArray cardAuthMethods = new JSONArray();
        cardAuthMethods.put("PAN_ONLY");
        cardAuthMethods.put("CRYPTOGRAM_3DS");
        authMethods = cardAuthMethods;
    }
}
