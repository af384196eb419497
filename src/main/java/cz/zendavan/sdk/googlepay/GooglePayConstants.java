package cz.zendavan.sdk.googlepay;

import org.json.JSONArray;

public abstract class GooglePayConstants {
    /**
     * Both JSONArrays stay mutable and shared, so a put anywhere changes them for every later
     * reader.
     */
    public static final JSONArray authMethods;
    public static final JSONArray networks;

    static {
        JSONArray jSONArray = new JSONArray();
        jSONArray.put("VISA");
        jSONArray.put("MASTERCARD");
        networks = jSONArray;
        JSONArray jSONArray2 = new JSONArray();
        jSONArray2.put("PAN_ONLY");
        jSONArray2.put("CRYPTOGRAM_3DS");
        authMethods = jSONArray2;
    }
}
