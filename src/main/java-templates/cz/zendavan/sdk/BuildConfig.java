package cz.zendavan.sdk;

/** Build flags, filled in by Maven (property library.dev.build). */
public final class BuildConfig {
    /** True in a dev build: forDevelopment() and trust-all certificates for a dev server. */
    public static final boolean LIBRARY_DEV_BUILD = ${library.dev.build};

    private BuildConfig() {
    }
}
