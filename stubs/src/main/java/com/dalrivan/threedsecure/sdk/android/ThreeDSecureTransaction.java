// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dalrivan.threedsecure.sdk.android.emvco.AuthenticationRequestParameters;
import com.dalrivan.threedsecure.sdk.android.emvco.ChallengeParameters;
import com.dalrivan.threedsecure.sdk.android.emvco.ChallengeStatusReceiver;
import com.dalrivan.threedsecure.sdk.android.emvco.Transaction;
import com.dalrivan.threedsecure.sdk.android.emvco.customization.UiCustomization;
import com.dalrivan.threedsecure.sdk.android.emvco.event.ErrorMessage;
import com.dalrivan.threedsecure.sdk.android.emvco.event.ProtocolErrorEvent;
import com.dalrivan.threedsecure.sdk.android.emvco.event.RuntimeErrorEvent;
import com.dalrivan.threedsecure.sdk.android.ui.ChallengeActivity;
import com.dalrivan.threedsecure.sdk.android.ui.ChallengeSession;

/** A transaction made by {@link ThreeDSecureService}; see {@link Transaction#doChallenge}. */
final class ThreeDSecureTransaction implements Transaction {

    private final AuthenticationRequestParameters params;
    private final UiCustomization uiCustomization;
    private boolean closed;
    private boolean challenged;

    ThreeDSecureTransaction(AuthenticationRequestParameters params, UiCustomization uiCustomization) {
        this.params = params;
        this.uiCustomization = uiCustomization;
    }

    @Override
    public AuthenticationRequestParameters getAuthenticationRequestParameters() {
        return params;
    }

    @Override
    public void doChallenge(Activity activity, ChallengeParameters challengeParameters,
                            ChallengeStatusReceiver receiver, int timeoutMinutes) {
        if (activity == null || challengeParameters == null || receiver == null) {
            throw new IllegalArgumentException("activity, challengeParameters and receiver are required");
        }
        if (timeoutMinutes < 1) throw new IllegalArgumentException("timeout must be at least 1 minute");
        String id = params.getSDKTransactionID();
        Handler main = new Handler(Looper.getMainLooper());
        synchronized (this) {
            if (closed || challenged) {
                String why = closed ? "The transaction is closed" : "The challenge was already started";
                main.post(() -> receiver.runtimeError(new RuntimeErrorEvent("TRANSACTION_NOT_USABLE", why)));
                return;
            }
            challenged = true;
        }
        Class<? extends ChallengeActivity> screen = ChallengeActivity.screenFor(challengeParameters.getAcsUiType());
        if (screen == null) {
            ErrorMessage message = new ErrorMessage(id, "203", "Unsupported ACS UI type",
                    "acsUiType=" + challengeParameters.getAcsUiType());
            main.post(() -> receiver.protocolError(new ProtocolErrorEvent(id, message)));
            return;
        }
        ChallengeSession session = ChallengeSession.open(id, receiver, uiCustomization, timeoutMinutes);
        try {
            activity.startActivity(new Intent(activity, screen).putExtra(ChallengeActivity.EXTRA_TRANSACTION_ID, id));
        } catch (RuntimeException e) {
            session.end(r -> r.runtimeError(new RuntimeErrorEvent("CHALLENGE_SCREEN_FAILED", String.valueOf(e.getMessage()))));
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            closed = true;
        }
        ChallengeSession session = ChallengeSession.get(params.getSDKTransactionID());
        if (session != null) session.end(r -> { });
    }
}
