// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android.emvco;

/** What the 3DS server needs from the SDK to authenticate one transaction. */
public final class AuthenticationRequestParameters {
    private final String sdkTransactionID;
    private final String deviceData;
    private final String sdkEphemeralPublicKey;
    private final String sdkAppID;
    private final String sdkReferenceNumber;
    private final String messageVersion;
    private final String sdkAuthValue;

    public AuthenticationRequestParameters(String sdkTransactionID, String deviceData, String sdkEphemeralPublicKey,
                                           String sdkAppID, String sdkReferenceNumber, String messageVersion,
                                           String sdkAuthValue) {
        this.sdkTransactionID = sdkTransactionID;
        this.deviceData = deviceData;
        this.sdkEphemeralPublicKey = sdkEphemeralPublicKey;
        this.sdkAppID = sdkAppID;
        this.sdkReferenceNumber = sdkReferenceNumber;
        this.messageVersion = messageVersion;
        this.sdkAuthValue = sdkAuthValue;
    }

    /** A fresh UUID for each transaction. */
    public String getSDKTransactionID() { return sdkTransactionID; }
    /** Base64 of a JSON object describing the device. */
    public String getDeviceData() { return deviceData; }
    /** The transaction's EC P-256 public key as JWK JSON: {"kty":"EC","crv":"P-256","x":...,"y":...}. */
    public String getSDKEphemeralPublicKey() { return sdkEphemeralPublicKey; }
    /** A UUID kept per app install. */
    public String getSDKAppID() { return sdkAppID; }
    public String getSDKReferenceNumber() { return sdkReferenceNumber; }
    public String getMessageVersion() { return messageVersion; }
    /** Base64url of 32 random bytes, fresh for each transaction. */
    public String getSDKAuthValue() { return sdkAuthValue; }
}
