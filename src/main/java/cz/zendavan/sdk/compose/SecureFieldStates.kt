package cz.zendavan.sdk.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

import cz.zendavan.sdk.ZendavanError
import cz.zendavan.sdk.ZendavanSecureSession
import cz.zendavan.sdk.ui.SecureCardDataCollector

/**
 * Creates and remembers a [SecurePanFieldState] tied to the composition.
 *
 * Pass it to [rememberSecureDataCollector] for aggregated validation and focus chaining.
 *
 * @return Remembered instance of [SecurePanFieldState]
 * @see rememberSecureDataCollector
 */
@Composable
fun rememberSecurePanFieldState(): SecurePanFieldState {
    val context = LocalContext.current
    // Created once per composition slot; the context is captured only at first composition.
    return remember { SecurePanFieldState(context) }
}

/**
 * Creates and remembers a [SecureExpiryFieldState] tied to the composition.
 *
 * @return Remembered instance of [SecureExpiryFieldState]
 * @see rememberSecureDataCollector
 */
@Composable
fun rememberSecureExpiryFieldState(): SecureExpiryFieldState {
    val context = LocalContext.current
    return remember { SecureExpiryFieldState(context) }
}

/**
 * Creates and remembers a [SecureCvvFieldState] tied to the composition.
 *
 * @return Remembered instance of [SecureCvvFieldState]
 * @see rememberSecureDataCollector
 */
@Composable
fun rememberSecureCvvFieldState(): SecureCvvFieldState {
    val context = LocalContext.current
    return remember { SecureCvvFieldState(context) }
}

/**
 * Creates and remembers a [SecureFullNameFieldState] tied to the composition.
 *
 * @return Remembered instance of [SecureFullNameFieldState]
 */
@Composable
fun rememberSecureFullNameFieldState(): SecureFullNameFieldState {
    val context = LocalContext.current
    return remember { SecureFullNameFieldState(context) }
}

/**
 * Creates (and binds) a [SecureCardDataCollector] from the field state wrappers.
 *
 * This overload accepts the Compose-specific field states, unwraps them to
 * their underlying [cz.zendavan.sdk.ui] fields and optionally chains focus
 * `PAN → EXPIRY → CVV`.
 *
 * @param panState PAN field state (required)
 * @param expiryState Expiry field state (required)
 * @param cvvState CVV field state (required)
 * @param fullNameState Optional full-name field state — attached to [session] if non-null
 * @param session Session receiving the full-name attachment
 * @param chainFields When `true`, wires `nextSecureField` for auto-advance (default `true`)
 * @param onValidationChanged Forwards to [SecureCardDataCollector.onValidationChanged]
 * @param onFieldError Aggregated per-field error stream (PAN/expiry/CVV errors fan in)
 * @return A [SecureCardDataCollector] attached to the composition
 *
 * @see SecureCardDataCollector
 * @see rememberSecurePanFieldState
 * @see rememberSecureExpiryFieldState
 * @see rememberSecureCvvFieldState
 */
@Composable
fun rememberSecureDataCollector(
    panState: SecurePanFieldState,
    expiryState: SecureExpiryFieldState,
    cvvState: SecureCvvFieldState,
    fullNameState: SecureFullNameFieldState? = null,
    session: ZendavanSecureSession? = null,
    chainFields: Boolean = true,
    onValidationChanged: ((Boolean) -> Unit)? = null,
    onFieldError: ((ZendavanError) -> Unit)? = null
): SecureCardDataCollector {
    // Callbacks installed once by the effect below read these holders at call time, so a new
    // lambda takes effect without re-running the effect.
    val onValidationChangedState = rememberUpdatedState(onValidationChanged)
    val onFieldErrorState = rememberUpdatedState(onFieldError)
    // Keyed only on the three field states; changing fullNameState, session or the callbacks keeps
    // the same collector.
    val collector = remember(panState, expiryState, cvvState) {
        SecureCardDataCollector(
            panField = panState.view,
            expiryField = expiryState.view,
            cvvField = cvvState.view
        )
    }
    DisposableEffect(collector, fullNameState, session, chainFields) {
        // Kept so a callback already set on the collector still fires and is put back on dispose.
        val previousValidationCallback = collector.onValidationChanged
        collector.onValidationChanged = { valid ->
            previousValidationCallback?.invoke(valid)
            onValidationChangedState.value?.invoke(valid)
        }
        // Each field's handler is replaced here; all three fan into the single onFieldError
        // callback.
        panState.view.onFieldError = { error -> onFieldErrorState.value?.invoke(error) }
        expiryState.view.onFieldError = { error -> onFieldErrorState.value?.invoke(error) }
        cvvState.view.onFieldError = { error -> onFieldErrorState.value?.invoke(error) }
        // Only PAN → expiry and expiry → CVV are linked; CVV has no next field.
        if (chainFields) {
            panState.view.nextSecureField = expiryState.view
            expiryState.view.nextSecureField = cvvState.view
        }
        // The full-name field is attached only when both it and a session are given.
        if (fullNameState != null && session != null) {
            fullNameState.attachTo(session)
        }
        // Runs before the effect re-runs on a key change, so the old session is detached before a
        // new one is attached.
        onDispose {
            collector.onValidationChanged = previousValidationCallback
            panState.view.onFieldError = null
            expiryState.view.onFieldError = null
            cvvState.view.onFieldError = null
            panState.view.nextSecureField = null
            expiryState.view.nextSecureField = null
            // Same guard as the attach, so only a session that was attached gets detached.
            if (fullNameState != null && session != null) {
                fullNameState.detachFrom(session)
            }
        }
    }
    return collector
}
