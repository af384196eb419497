// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalrivan.threedsecure.sdk.android.emvco.ChallengeStatusReceiver;
import com.dalrivan.threedsecure.sdk.android.emvco.customization.UiCustomization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * An open challenge, kept in a static registry under its SDK transaction id (the id the challenge
 * activity gets in its intent), so the activity reaches the receiver. It reports one outcome only.
 */
public final class ChallengeSession {

    private static final Map<String, ChallengeSession> OPEN = new ConcurrentHashMap<>();

    private final String transactionId;
    private final ChallengeStatusReceiver receiver;
    private final UiCustomization uiCustomization;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> end(ChallengeStatusReceiver::timedout);
    private Activity activity;
    private boolean done;

    private ChallengeSession(String transactionId, ChallengeStatusReceiver receiver, UiCustomization uiCustomization) {
        this.transactionId = transactionId;
        this.receiver = receiver;
        this.uiCustomization = uiCustomization != null ? uiCustomization : new UiCustomization();
    }

    /** Registers a challenge and starts its timeout on the main looper. */
    public static ChallengeSession open(String transactionId, ChallengeStatusReceiver receiver,
                                        UiCustomization uiCustomization, int timeoutMinutes) {
        ChallengeSession session = new ChallengeSession(transactionId, receiver, uiCustomization);
        OPEN.put(transactionId, session);
        session.handler.postDelayed(session.timeout, timeoutMinutes * 60_000L);
        return session;
    }

    /** The open challenge of this transaction, or null. */
    public static ChallengeSession get(String transactionId) {
        return transactionId == null ? null : OPEN.get(transactionId);
    }

    public String getTransactionId() { return transactionId; }

    UiCustomization getUiCustomization() { return uiCustomization; }

    synchronized void attach(Activity activity) { this.activity = activity; }

    synchronized void detach(Activity activity) {
        if (this.activity == activity) this.activity = null;
    }

    /**
     * Ends the challenge once: unregisters it, stops the timeout, finishes the screen, then gives
     * the receiver to report (which may report nothing).
     */
    public void end(Consumer<ChallengeStatusReceiver> report) {
        Activity screen;
        synchronized (this) {
            if (done) return;
            done = true;
            screen = activity;
            activity = null;
        }
        OPEN.remove(transactionId, this);
        handler.removeCallbacks(timeout);
        if (screen != null && !screen.isFinishing()) screen.finish();
        report.accept(receiver);
    }
}
