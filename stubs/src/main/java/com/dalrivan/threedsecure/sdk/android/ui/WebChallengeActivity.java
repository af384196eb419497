// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android.ui;

/** Challenge screen for ACS UI type 05 (HTML). */
public class WebChallengeActivity extends ChallengeActivity {
    @Override
    protected String heading() {
        return "Complete the bank's page";
    }
}
