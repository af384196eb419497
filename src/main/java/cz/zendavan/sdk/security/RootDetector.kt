/*
 * Checks the build tags, then fixed su paths, then installed packages, and stops at the first sign
 * of root.
 */
package cz.zendavan.sdk.security

import android.content.Context
import android.os.Build
import java.io.File

/** Tells whether the device looks rooted: su binaries, root manager apps or test-keys builds. */
internal object RootDetector {
    private val suPaths = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su",
        "/system/bin/.ext/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
    )
    private val rootPackages = listOf(
        "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser",
        "com.noshufou.android.su",
    )

    fun isRooted(context: Context): Boolean {
        // Build.TAGS can be null; comparing with true turns null into "not rooted".
        if (Build.TAGS?.contains("test-keys") == true) return true
        if (suPaths.any { File(it).exists() }) return true
        return rootPackages.any { pkg ->
            try {
                // getPackageInfo throws when the package is missing, and any exception here counts
                // as not installed.
                context.packageManager.getPackageInfo(pkg, 0)
                true
            } catch (_: Exception) {
                false
            }
        }
    }
}
