/*
 * A single on/off switch, false until set; volatile, so a write is visible to reads on other
 * threads.
 */
package cz.zendavan.sdk.network;

public final class FlagHolder {

    public volatile boolean enabled = false;

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }
}
