/*
 * Turns each EMVCo challenge status callback into one result object and posts the callback call
 * through the handler, so the callback runs on the handler's thread rather than the thread the SDK
 * called from. Missing event data is replaced with fixed fallback text instead of being passed on
 * as null.
 */
package cz.zendavan.sdk.threeds;

import android.os.Handler;

import com.dalrivan.threedsecure.sdk.android.emvco.ChallengeStatusReceiver;
import com.dalrivan.threedsecure.sdk.android.emvco.event.CompletionEvent;
import com.dalrivan.threedsecure.sdk.android.emvco.event.ProtocolErrorEvent;
import com.dalrivan.threedsecure.sdk.android.emvco.event.RuntimeErrorEvent;

import kotlin.jvm.functions.Function1;

/**
 * Delivers EMVCo SDK callbacks to a single Kotlin callback, posting them on the given handler.
 */
public final class ChallengeStatusDispatcher implements ChallengeStatusReceiver {

    public final Handler handler;
    public final Function1 callback;

    public ChallengeStatusDispatcher(Handler handler, Function1 callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void completed(CompletionEvent completionEvent) {
        // A null event and a null status both fall back to "unknown", so Authenticated never
        // receives null.
        String transactionStatus = completionEvent != null ? completionEvent.getTransactionStatus() : "unknown";
        if (transactionStatus == null) transactionStatus = "unknown";
        // Copied to a final local because the posted lambda may only capture effectively final
        // variables.
        final String finalStatus = transactionStatus;
        handler.post(() -> callback.invoke(new Authenticated(finalStatus)));
    }

    @Override
    public void cancelled() {
        handler.post(() -> callback.invoke(CancelledResult.INSTANCE));
    }

    @Override
    public void timedout() {
        handler.post(() -> callback.invoke(ChallengeTimedOut.INSTANCE));
    }

    @Override
    public void protocolError(ProtocolErrorEvent protocolErrorEvent) {
        String msg = "Unknown protocol error";
        // Each link of the event, message and description chain is checked, and any null keeps the
        // default text.
        if (protocolErrorEvent != null && protocolErrorEvent.getErrorMessage() != null &&
                protocolErrorEvent.getErrorMessage().getErrorDescription() != null) {
            msg = protocolErrorEvent.getErrorMessage().getErrorDescription();
        }
        final String finalMsg = msg;
        handler.post(() -> callback.invoke(new ProtocolError(finalMsg)));
    }

    @Override
    public void runtimeError(RuntimeErrorEvent runtimeErrorEvent) {
        String msg = "Unknown runtime error";
        // Only the event and its message are checked here, and a null message keeps the default
        // text.
        if (runtimeErrorEvent != null && runtimeErrorEvent.getErrorMessage() != null) {
            msg = runtimeErrorEvent.getErrorMessage();
        }
        final String finalMsg = msg;
        handler.post(() -> callback.invoke(new RuntimeError(finalMsg)));
    }
}
