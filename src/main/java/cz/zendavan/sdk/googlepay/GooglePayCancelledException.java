/*
 * Checked exception whose only constructor fixes a user-cancelled Google Pay message.
 */
package cz.zendavan.sdk.googlepay;

public final class GooglePayCancelledException extends Exception {
    public GooglePayCancelledException() {
        super("Google Pay cancelled by user");
    }
}
