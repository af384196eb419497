// Stand-in for Google Pay (com.google.android.gms.wallet), which is not served here.
// Only the constants the library uses.
package com.google.android.gms.wallet;

public final class WalletConstants {
    /** Real payments; the stand-in's sheet behaves the same in both environments. */
    public static final int ENVIRONMENT_PRODUCTION = 1;
    /** Test payments; the stand-in's sheet shows a "Test mode" line. */
    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {}
}
