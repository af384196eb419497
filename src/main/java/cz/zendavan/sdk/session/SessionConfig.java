/*
 * Holds mutable per-session settings read and written from several threads. Every field is
 * volatile, so each single read or write is visible everywhere, but related fields are not updated
 * together as one atomic step.
 */
package cz.zendavan.sdk.session;

import java.util.List;

/**
 * Session configuration holder with volatile fields.
 */
public final class SessionConfig {
    /**
     * baseUrl, userAgent and sessionId start as empty strings, so their getters return "" instead
     * of null before they are set.
     */
    public volatile String baseUrl = "";
    /**
     * token, messageVersion and sdkUiTypes start as null, unlike the strings initialised to
     * empty.
     */
    public volatile String token;
    public volatile String userAgent = "";
    public volatile String sessionId = "";
    public volatile boolean active;
    public volatile String messageVersion;
    public volatile List sdkUiTypes;
    public volatile boolean devMode;
    public volatile String lang;
    /**
     * Poll defaults are a 1000 ms interval and a 120000 ms, or two-minute, timeout, held as long.
     */
    public volatile long pollIntervalMs = 1000L;
    public volatile long pollTimeoutMs = 120000L;
    /**
     * The request timeouts are 30000 ms for payment and 15000 ms for status, both held as int.
     */
    public volatile int paymentRequestTimeoutMs = 30000;
    public volatile int statusRequestTimeoutMs = 15000;

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final int getPaymentRequestTimeoutMs() {
        return this.paymentRequestTimeoutMs;
    }

    public final int getStatusRequestTimeoutMs() {
        return this.statusRequestTimeoutMs;
    }
}
