/*
 * Reads the small notification icon and accent color from the app's manifest meta-data once, when
 * the lazily built singleton is first accessed. Each key may hold an int or a string. An icon name
 * is resolved as a mipmap in the app package, and a color string is parsed as hexadecimal. Any
 * failure is logged and leaves that field null, so callers must treat both fields as optional.
 */
package inapp

import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import java.math.BigInteger

class ManifestInfo internal constructor() {
    @JvmField
    var smallIconResId: Int? = null

    @JvmField
    var accentColor: Int? = null

    init {
        try {
            val context = ContextUtils.getApplication() as Context
            val pm = context.packageManager
            val ai: ApplicationInfo
            // API 33 added the flags-object overload, and older releases use the int-flags form.
            ai = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getApplicationInfo(
                    context.packageName,
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            }
            val metaData = ai.metaData

            val smallIcon = getMetaValue(metaData, "ai.solsavia.sdk.SMALL_ICON")
            smallIconResId = if (smallIcon is Int) {
                smallIcon
            } else if (smallIcon is String) {
                resolveIconResId(context, smallIcon)
            } else {
                null
            }

            try {
                val color = getMetaValue(metaData, "ai.solsavia.sdk.ACCENT_COLOR")
                accentColor = if (color is Int) {
                    color
                } else if (color is String) {
                    // "FF0000" parses to 16711680, while "FF000000" exceeds Int range as a
                    // BigInteger and toInt keeps the low 32 bits, giving the signed ARGB value
                    // -16777216.
                    BigInteger(color, 16).toInt()
                } else {
                    null
                }
            } catch (th: Exception) {
                // A bad color string is caught here, so the icon already read is kept.
                logW("ManifestInfo get accent color error: ", th)
            }
        } catch (th: Throwable) {
            logW("ManifestInfo get meta data error: ", th)
        }
    }

    private fun getMetaValue(metaData: Bundle, key: String?): Any? {
        return try {
            metaData[key]
        } catch (_: Throwable) {
            null
        }
    }

    private fun resolveIconResId(context: Context, smallIcon: String?): Int {
        if (smallIcon.isNullOrEmpty()) {
            // getIdentifier returns 0 for an unknown name, so an empty name and a missing icon
            // give the same result.
            return 0
        }
        return context.resources.getIdentifier(smallIcon, "mipmap", context.packageName)
    }

    companion object {
        private val lazyInstance: Lazy<ManifestInfo> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                ManifestInfo()
            }

        @JvmStatic
        val instance: ManifestInfo  by lazyInstance
    }
}
