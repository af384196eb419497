// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android.emvco;

import android.app.Activity;

/** One 3-D Secure transaction, made by {@link ThreeDS2Service#createTransaction}. */
public interface Transaction {
    AuthenticationRequestParameters getAuthenticationRequestParameters();

    /**
     * Opens the challenge screen chosen by the parameters' acsUiType with activity.startActivity and
     * reports exactly one outcome to the receiver on the main thread: submit gives completed("Y"),
     * cancel (or the screen finishing otherwise) cancelled, no answer within timeoutMinutes
     * timedout, an unknown acsUiType a protocol error, a closed or already challenged transaction a
     * runtime error.
     *
     * @throws IllegalArgumentException when activity, parameters or receiver is null, or the
     *     timeout is below 1 minute
     */
    void doChallenge(Activity activity, ChallengeParameters challengeParameters,
                     ChallengeStatusReceiver receiver, int timeoutMinutes);

    /** Ends the transaction; an open challenge screen is closed without reporting anything. */
    void close();
}
