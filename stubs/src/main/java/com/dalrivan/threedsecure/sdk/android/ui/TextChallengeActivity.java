// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android.ui;

/** Challenge screen for ACS UI type 01 (text); the default. */
public class TextChallengeActivity extends ChallengeActivity {
    @Override
    protected String heading() {
        return "Enter the code";
    }
}
