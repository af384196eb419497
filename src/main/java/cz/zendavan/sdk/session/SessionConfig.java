package cz.zendavan.sdk.session;

import java.util.List;

/**
 * Session configuration holder with volatile fields.
 */
public final class SessionConfig {
    /**
     * Each field is volatile on its own. Reading several fields together gives no consistent
     * snapshot across concurrent updates.
     */
    public volatile String baseUrl = "";
    /**
     * token, redirectUrl and allowedMethods start as null, unlike the strings initialised to
     * empty.
     */
    public volatile String token;
    public volatile String merchantId = "";
    public volatile String sessionId = "";
    public volatile boolean active;
    public volatile String redirectUrl;
    public volatile List allowedMethods;
    public volatile boolean devMode;
    public volatile String lang;
    /**
     * All durations are in milliseconds: polling every 1 s, with a 120 s overall timeout.
     */
    public volatile long pollIntervalMs = 1000L;
    public volatile long timeoutMs = 120000L;
    public volatile int connectTimeoutMs = 30000;
    public volatile int readTimeoutMs = 15000;

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getMerchantId() {
        return this.merchantId;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final int getConnectTimeoutMs() {
        return this.connectTimeoutMs;
    }

    public final int getReadTimeoutMs() {
        return this.readTimeoutMs;
    }
}
