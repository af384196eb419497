// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android.emvco;

import com.dalrivan.threedsecure.sdk.android.emvco.event.CompletionEvent;
import com.dalrivan.threedsecure.sdk.android.emvco.event.ProtocolErrorEvent;
import com.dalrivan.threedsecure.sdk.android.emvco.event.RuntimeErrorEvent;

/** Receives the one outcome of a challenge, on the main thread. */
public interface ChallengeStatusReceiver {
    void completed(CompletionEvent completionEvent);
    void cancelled();
    void timedout();
    void protocolError(ProtocolErrorEvent protocolErrorEvent);
    void runtimeError(RuntimeErrorEvent runtimeErrorEvent);
}
