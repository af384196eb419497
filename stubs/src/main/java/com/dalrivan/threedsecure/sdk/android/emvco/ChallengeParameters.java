// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android.emvco;

/**
 * The ACS's data for one challenge. acsUiType picks the challenge screen: "01"/"TEXT" (also when
 * empty), "02"/"SINGLE_SELECT", "03"/"MULTI_SELECT", "04"/"OOB", "05"/"HTML".
 */
public final class ChallengeParameters {
    private String threeDSServerTransactionID;
    private String acsTransactionID;
    private String acsRefNumber;
    private String acsSignedContent;
    private String acsUiType;

    public String getThreeDSServerTransactionID() { return threeDSServerTransactionID; }
    public void setThreeDSServerTransactionID(String value) { threeDSServerTransactionID = value; }

    public String getAcsTransactionID() { return acsTransactionID; }
    public void setAcsTransactionID(String value) { acsTransactionID = value; }

    public String getAcsRefNumber() { return acsRefNumber; }
    public void setAcsRefNumber(String value) { acsRefNumber = value; }

    public String getAcsSignedContent() { return acsSignedContent; }
    public void setAcsSignedContent(String value) { acsSignedContent = value; }

    public String getAcsUiType() { return acsUiType; }
    public void setAcsUiType(String value) { acsUiType = value; }
}
