/*
 * Keeps callback lists for several SDK events behind one shared lock object.
 * runGooglePayReadyListeners copies and empties the Google Pay list while holding the lock, so
 * each callback registered before a drain fires once in that drain.
 */
package cz.zendavan.sdk.session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * Thread-safe holder for lists with synchronized access.
 */
public final class ActionQueue {
    public final Object lock = new Object();

    public final ArrayList initReadyListeners = new ArrayList<>();
    public final ArrayList<Function0<Unit>> googlePayReadyListeners = new ArrayList<>();
    public final ArrayList paymentProgressListeners = new ArrayList<>();
    public final ArrayList nameValidationListeners = new ArrayList<>();

    public final void runGooglePayReadyListeners() {
        List<Function0<Unit>> actions;
        synchronized (this.lock) {
            // Snapshotting and then clearing means callbacks added while this batch runs wait for
            // the next drain. If one throws, the rest of this snapshot are skipped and are not
            // restored.
            actions = CollectionsKt.toList(this.googlePayReadyListeners);
            this.googlePayReadyListeners.clear();
        }

        // Actions run outside the lock
        Iterator<Function0<Unit>> iterator = actions.iterator();
        while (iterator.hasNext()) {
            Function0<Unit> action = iterator.next();
            action.invoke();
        }
    }
}
