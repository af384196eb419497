package cz.zendavan.sdk.threeds

import android.app.Application
import android.content.Context
import com.dalrivan.threedsecure.sdk.android.ThreeDSecureService
import com.dalrivan.threedsecure.sdk.android.emvco.ThreeDS2Service

/**
 * Owns the 3DS SDK service of one session: initializes it once, with the UI customization from
 * [ThreeDSConfig], and keeps [ChallengeWindowStyler] registered on the Application while the
 * service lives. [release] undoes both.
 */
internal class ThreeDsServiceHolder {

    private var service: ThreeDS2Service? = null
    private var appContext: Context? = null
    private var styler: ChallengeWindowStyler? = null

    /**
     * Returns the initialized service, initializing it on the first call. Later calls return the
     * same service and ignore their arguments.
     *
     * @param cancelText The translated cancel button text, used unless the toolbar style sets one.
     */
    @Synchronized
    fun getOrInitService(context: Context, config: ThreeDSConfig, cancelText: String?): ThreeDS2Service {
        service?.let { return it }
        val appContext = context.applicationContext ?: context
        // Without a configured customization the defaults still apply, so the buttons get the
        // default colors and the cancel button the translated text.
        val uiCustomization = (config.uiCustomization ?: ThreeDSUiCustomization())
            .toSdkUiCustomization(cancelText)
        val svc = ThreeDSecureService()
        svc.initialize(appContext, uiCustomization)
        // The styler needs the Application to see the SDK's challenge activities being created.
        (appContext as? Application)?.let { app ->
            styler = ChallengeWindowStyler(app, config.challengeWindowCornerRadiusDp).also { it.register() }
        }
        this.appContext = appContext
        service = svc
        return svc
    }

    /**
     * Unregisters the styler and cleans up the service. The next [getOrInitService] starts anew.
     */
    @Synchronized
    fun release() {
        styler?.unregister()
        styler = null
        val context = appContext
        if (context != null) service?.cleanup(context)
        service = null
        appContext = null
    }
}
