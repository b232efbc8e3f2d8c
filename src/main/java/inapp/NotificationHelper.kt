/*
 * Provides notification helpers: loading a bitmap from a URL, an app asset or a drawable name,
 * checking whether notifications are enabled, looking up drawable ids, and parsing HTML text into
 * a Spanned. Failures are logged and turned into null, false or 0 instead of being thrown.
 */
package inapp

import inapp.ErrorLogUtils.logError
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils
import android.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Spanned
import androidx.core.app.NotificationManagerCompat
import androidx.core.text.HtmlCompat
import java.net.URL

internal object NotificationHelper {

    /**
     * Returns null for null or blank input. An http or https source is downloaded on the calling
     * thread. Anything else is tried as an asset path, then as that path plus each image
     * extension, then as a drawable name through getResourceIcon. Each failed step only logs and
     * moves on.
     */
    fun loadBitmap(source: String?): Bitmap? {
        if (source.isNullOrBlank()) return null
        // Trims every character up to and including the space, so control characters go too.
        val realSource = source.trim { it <= ' ' }
        var bitmap: Bitmap? = null
        if (realSource.startsWith("http://") || realSource.startsWith("https://")) {
            try {
                bitmap = URL(realSource).openConnection().inputStream.use { BitmapFactory.decodeStream(it) }
            } catch (e: Throwable) {
                logError(
                    e,
                    StringBuilder().append("NotificationManager getBitmapFromURL ").append(realSource)
                        .append(", error: ")
                )
            }
        } else {
            try {
                val context = ContextUtils.getApplication() as Context
                bitmap = null
                try {
                    bitmap = context.assets.open(realSource).use { BitmapFactory.decodeStream(it) }
                } catch (e: Throwable) {
                    logW("NotificationManager BitmapFactory.decodeStream error: ${e.message}")
                }
                if (bitmap == null) {
                    // Example: source "icon" tries asset "icon", then "icon.png", "icon.webp" and
                    // so on, and stops at the first one that decodes.
                    for (fileName in listOf(".png", ".webp", ".jpg", ".gif", ".bmp")) {
                        try {
                            bitmap = context.assets.open(realSource + fileName).use { BitmapFactory.decodeStream(it) }
                        } catch (e: Throwable) {
                            logW("NotificationManager BitmapFactory.decodeStream error: ${e.message}")
                        }
                        if (bitmap != null) {
                            break
                        }
                    }
                }
                if (bitmap == null) {
                    val resourceIcon = getResourceIcon(realSource)
                    if (resourceIcon != 0) {
                        val resources = context.resources
                        bitmap = BitmapFactory.decodeResource(resources, resourceIcon)
                    }
                }
            } catch (e: Throwable) {
                logError(e, StringBuilder("NotificationManager getBitmapFromAssetsOrResourceName error: "))
            }
        }

        return bitmap
    }

    /**
     * Any exception, such as a null application context, yields false.
     */
    fun areNotificationsEnabled(): Boolean {
        return try {
            val context = ContextUtils.getApplication()!!
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Looks the name up first among the app's own drawables, then as a field of android.R.drawable
     * by reflection. An unknown name throws there and the catch returns 0, which loadBitmap treats
     * as not found.
     */
    fun getResourceIcon(resourceName: String): Int {
        return try {
            val realIconName = resourceName.trim { it <= ' ' }
            val context = ContextUtils.getApplication() as Context
            val resourceId =
                context.resources.getIdentifier(realIconName, "drawable", context.packageName)
            if (resourceId != 0) {
                return resourceId
            }
            R.drawable::class.java.getField(realIconName).getInt(null)
        } catch (e: Throwable) {
            logError(e, StringBuilder("NotificationManager getResourceIcon error: "))
            0
        }
    }

    fun toSpanned(text: String): Spanned {
        // Flag 0 is the legacy HTML mode; HtmlCompat also parses it below API 24.
        return HtmlCompat.fromHtml(text, 0)
    }
}
