/*
 * Adjusts the windows of the 3DS SDK's challenge activities as they are created, by listening to
 * every activity lifecycle event in the application and acting only on five challenge activity
 * classes. register and unregister attach and detach that listener and are meant to be paired.
 * Each matching challenge screen is made not to finish on outside touches and, when a corner
 * radius is given, gets a rounded window background built from its existing background or a
 * fallback color.
 */
package cz.zendavan.sdk.threeds

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.dalrivan.threedsecure.sdk.android.ui.MultiSelectChallengeActivity
import com.dalrivan.threedsecure.sdk.android.ui.OOBChallengeActivity
import com.dalrivan.threedsecure.sdk.android.ui.SingleSelectChallengeActivity
import com.dalrivan.threedsecure.sdk.android.ui.TextChallengeActivity
import com.dalrivan.threedsecure.sdk.android.ui.WebChallengeActivity

/**
 * A null cornerRadiusDp leaves window backgrounds untouched, so only the outside-touch change is
 * applied.
 */
internal class ChallengeWindowStyler(
    private val application: Application,
    private val cornerRadiusDp: Int?,
) : Application.ActivityLifecycleCallbacks {

    /**
     * Tracks whether the callbacks are attached, so repeated register calls add the listener once
     * and unregister does nothing when it is absent.
     */
    private var registered = false

    fun register() {
        if (!registered) {
            application.registerActivityLifecycleCallbacks(this)
            registered = true
        }
    }

    fun unregister() {
        if (registered) {
            application.unregisterActivityLifecycleCallbacks(this)
            registered = false
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Every other activity in the app passes through unchanged.
        if (activity !is OOBChallengeActivity &&
            activity !is TextChallengeActivity &&
            activity !is SingleSelectChallengeActivity &&
            activity !is MultiSelectChallengeActivity &&
            activity !is WebChallengeActivity
        ) {
            return
        }

        // Stops a tap outside a dialog-styled challenge window from finishing the activity.
        activity.setFinishOnTouchOutside(false)

        if (cornerRadiusDp != null) {
            val density = activity.resources.displayMetrics.density
            // Converts dp to pixels; for example 12 dp at density 2.5 gives 30 px.
            val radiusPx = cornerRadiusDp * density
            val existingBg = activity.window?.decorView?.background

            if (existingBg is GradientDrawable) {
                // mutate gives this drawable its own state, so the radius change does not spread
                // to other drawables that share the same constant state.
                val mutable = existingBg.mutate() as GradientDrawable
                mutable.cornerRadius = radiusPx
                activity.window?.setBackgroundDrawable(mutable)
            } else {
                val windowBackground = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = radiusPx
                }
                // A plain color background keeps its color; anything else, including no
                // background, uses the platform dark background in night mode or white otherwise.
                val fillColor = when {
                    existingBg is android.graphics.drawable.ColorDrawable -> existingBg.color
                    else -> {
                        val isNight = (activity.resources.configuration.uiMode and
                                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                        val colorId = if (isNight) android.R.color.background_dark
                        else android.R.color.white
                        ContextCompat.getColor(activity, colorId).let {
                            // A resolved color of 0, which is fully transparent, falls back to
                            // opaque white.
                            if (it == 0) Color.WHITE else it
                        }
                    }
                }
                windowBackground.setColor(fillColor)
                activity.window?.setBackgroundDrawable(windowBackground)
            }
        }
    }

    /**
     * No other lifecycle event needs handling.
     */
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
