/*
 * Hosts the SDK's secure payment Android views inside Jetpack Compose through AndroidView. The
 * field, status and loading wrappers take a state holder and hand its existing view to the
 * factory, so each view lives as long as its state, not the composable. The two pay buttons
 * instead remember their own button, find the hosting activity by walking context wrappers, and
 * call setup inside a DisposableEffect, with teardown on dispose or when a key changes. Callbacks
 * pass through rememberUpdatedState, so a setup made once still reaches the caller's newest
 * lambdas.
 */
package cz.zendavan.sdk.compose

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import cz.zendavan.sdk.ZendavanSecureSession
import cz.zendavan.sdk.PaymentParams
import cz.zendavan.sdk.PaymentResult
import cz.zendavan.sdk.googlepay.SecureGooglePayButton
import cz.zendavan.sdk.ui.SecureCardDataCollector
import cz.zendavan.sdk.ui.SecureCvvField
import cz.zendavan.sdk.ui.SecureExpiryField
import cz.zendavan.sdk.ui.SecureFullNameField
import cz.zendavan.sdk.ui.SecureLoadingView
import cz.zendavan.sdk.ui.SecurePanField
import cz.zendavan.sdk.ui.SecurePayButton
import cz.zendavan.sdk.ui.SecurePaymentStatusView

/** Jetpack Compose wrapper for [SecurePanField]. */
@Composable
fun SecurePanField(
    state: SecurePanFieldState,
    modifier: Modifier = Modifier,
    onUpdate: ((SecurePanField) -> Unit)? = null,
) {
    // The factory ignores its context and returns the state's view, so showing one state in two
    // places at once would give that view two parents.
    AndroidView(
        factory = { context ->
            state.view
        },
        modifier = modifier,
        update = { view ->
            onUpdate?.invoke(view)
        },
    )
}

/** Jetpack Compose wrapper for [SecureExpiryField]. */
@Composable
fun SecureExpiryField(
    state: SecureExpiryFieldState,
    modifier: Modifier = Modifier,
    onUpdate: ((SecureExpiryField) -> Unit)? = null,
) {
    // Same pattern as the PAN wrapper: the state owns the view.
    AndroidView(
        factory = { context ->
            state.view
        },
        modifier = modifier,
        update = { view ->
            onUpdate?.invoke(view)
        },
    )
}

/** Jetpack Compose wrapper for [SecureCvvField]. */
@Composable
fun SecureCvvField(
    state: SecureCvvFieldState,
    modifier: Modifier = Modifier,
    onUpdate: ((SecureCvvField) -> Unit)? = null,
) {
    // The view comes from the state.
    AndroidView(
        factory = { context ->
            state.view
        },
        modifier = modifier,
        update = { view ->
            onUpdate?.invoke(view)
        },
    )
}

/** Jetpack Compose wrapper for [SecureFullNameField]. */
@Composable
fun SecureFullNameField(
    state: SecureFullNameFieldState,
    modifier: Modifier = Modifier,
    onUpdate: ((SecureFullNameField) -> Unit)? = null,
) {
    // The view comes from the state.
    AndroidView(
        factory = { context ->
            state.view
        },
        modifier = modifier,
        update = { view ->
            onUpdate?.invoke(view)
        },
    )
}

/** Jetpack Compose wrapper for [SecurePayButton]. */
@Composable
fun SecurePayButton(
    session: ZendavanSecureSession,
    collector: SecureCardDataCollector,
    onPaymentResult: (PaymentResult) -> Unit,
    paymentParamsProvider: () -> PaymentParams,
    modifier: Modifier = Modifier,
    onUpdate: ((SecurePayButton) -> Unit)? = null,
) {
    val context = LocalContext.current
    // The hosting Activity, found through any context wrappers (a theme or dialog context).
    val activity = remember(context) {
        // The sequence ends at the first context that isn't a ContextWrapper; first() throws
        // NoSuchElementException if no Activity was met before that.
        generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().first()
    }
    // Delegated state lets the lambdas passed to setup read the latest callback without re-running
    // the effect.
    val onPaymentResult by rememberUpdatedState(onPaymentResult)
    val paymentParamsProvider by rememberUpdatedState(paymentParamsProvider)
    // Remembered without a key, so the button is built once with the first context and kept across
    // recompositions.
    val button = remember { SecurePayButton(context) }

    // A change of session or collector tears down the old setup and runs setup again with the new
    // values.
    DisposableEffect(session, collector) {
        button.setup(
            session = session,
            activity = activity,
            collector = collector,
            onPaymentResult = { onPaymentResult(it) },
            paymentParamsProvider = { paymentParamsProvider() },
        )
        // Runs when the composable leaves composition and before each re-setup.
        onDispose { button.teardown() }
    }

    AndroidView(
        factory = { button },
        modifier = modifier,
        update = { view -> onUpdate?.invoke(view) },
    )
}

/** Jetpack Compose wrapper for [SecureGooglePayButton]. */
@Composable
fun SecureGooglePayButton(
    session: ZendavanSecureSession,
    onPaymentResult: (PaymentResult) -> Unit,
    paymentParamsProvider: () -> PaymentParams,
    modifier: Modifier = Modifier,
    onUpdate: ((SecureGooglePayButton) -> Unit)? = null,
) {
    val context = LocalContext.current
    // Walk the context wrappers to find the hosting FragmentActivity, if any
    val activity = remember(context) {
        // Unlike the Pay button's lookup, this loop yields null instead of throwing when no
        // FragmentActivity is found.
        var ctx: Context? = context
        var fragmentActivity: FragmentActivity? = null
        while (ctx != null) {
            if (ctx is FragmentActivity) {
                fragmentActivity = ctx
                break
            }
            ctx = (ctx as? ContextWrapper)?.baseContext
        }
        fragmentActivity
    }
    val onPaymentResult by rememberUpdatedState(onPaymentResult)
    val paymentParamsProvider by rememberUpdatedState(paymentParamsProvider)
    val button = remember { SecureGooglePayButton(context) }

    // Keyed on activity too, so finding a different FragmentActivity re-runs setup.
    DisposableEffect(session, activity) {
        // Without a FragmentActivity setup is skipped, but onDispose still calls teardown.
        if (activity != null) {
            button.setup(
                secureSession = session,
                activity = activity,
                onPaymentResult = { onPaymentResult(it) },
                paymentParamsProvider = { paymentParamsProvider() },
            )
        }
        onDispose { button.teardown() }
    }

    AndroidView(
        factory = { button },
        modifier = modifier,
        update = { view ->
            view.isEnabled = activity != null
            onUpdate?.invoke(view)
        },
    )
}

/** Remembers a [PaymentStatusState] for use with [SecurePaymentStatusView]. */
@Composable
fun rememberPaymentStatusState(): PaymentStatusState {
    val context = LocalContext.current
    // No key, so the state keeps the context from the first composition.
    return remember { PaymentStatusState(context) }
}

/** Jetpack Compose wrapper for [SecurePaymentStatusView]. */
@Composable
fun SecurePaymentStatusView(
    state: PaymentStatusState,
    modifier: Modifier = Modifier,
) {
    // No update block, so nothing is reapplied to the view on recomposition.
    AndroidView(
        factory = { state.view },
        modifier = modifier,
    )
}

/** Remembers a [LoadingIndicatorState] whose [SecureLoadingView] is set up with [session]. */
@Composable
fun rememberLoadingIndicatorState(session: ZendavanSecureSession): LoadingIndicatorState {
    val context = LocalContext.current
    // Keyed on session: a new session builds a new SecureLoadingView and runs its setup with that
    // session.
    return remember(session) {
        LoadingIndicatorState(SecureLoadingView(context).apply { setup(session) })
    }
}

/** Jetpack Compose wrapper for [SecureLoadingView]. */
@Composable
fun SecureLoadingIndicator(
    state: LoadingIndicatorState,
    modifier: Modifier = Modifier,
    onUpdate: ((SecureLoadingView) -> Unit)? = null,
) {
    // The view belongs to the state from rememberLoadingIndicatorState.
    AndroidView(
        factory = { state.view },
        modifier = modifier,
        update = { view -> onUpdate?.invoke(view) },
    )
}
