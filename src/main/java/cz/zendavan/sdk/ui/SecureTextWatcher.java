package cz.zendavan.sdk.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes every text edit to the field. Tracks {@code updatingText} so the handling
 * does not recursively re-enter here while it is running.
 */
public final class SecureTextWatcher implements TextWatcher {
    public final SecureTextField field;

    public SecureTextWatcher(SecureTextField field) {
        this.field = field;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override public void afterTextChanged(Editable s) {
        // Edits made by onTextCommitted fire this watcher again, and the flag makes those nested
        // calls return at once.
        if (field.getUpdatingText()) return;
        field.setUpdatingText(true);
        try {
            field.onTextCommitted(s != null ? s.toString() : "");
        } finally {
            field.setUpdatingText(false);
        }
    }
}
