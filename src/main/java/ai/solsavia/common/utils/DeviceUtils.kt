/*
 * Works out device facts: a size class from the screen diagonal, a platform version read by
 * reflection, a session id and a stored install id. getDeviceType depends on
 * ContextUtils.getApplication returning an application. getSessionId keeps its id in
 * OsBrandUtils.cachedOsBrand only, while getUUID saves its id in preferences under "uid".
 */
package ai.solsavia.common.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.Keep
import inapp.OsBrandUtils
import inapp.PrefsProvider
import java.util.UUID
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * A utility class that provides utilities related to device and device SessionId.
 *
 */
@Keep
class DeviceUtils private constructor() {
    @Keep
    companion object {

        /**
         * Get device type from the screen diagonal.
         * - 1: below 6.5 inches
         * - 2: from 6.5 up to 9 inches
         * - 3: 9 inches and above
         */
        @JvmStatic
        fun getDeviceType(): Int {
            val metric = DisplayMetrics()
            val displayMetrics: DisplayMetrics = metric
            // Needs a non-null application, because the non-null cast to WindowManager throws when
            // getApplication returns null.
            val windowManager =
                (ContextUtils.getApplication()?.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val widthInches = (displayMetrics.widthPixels.toFloat() / displayMetrics.xdpi).toDouble()
            val heightInches = (displayMetrics.heightPixels.toFloat() / displayMetrics.ydpi).toDouble()
            // Example: 1080x2340 pixels at 400 dpi on both axes gives 2.7 by 5.85 inches, a
            // diagonal of about 6.44, so type 1.
            val screenInches = sqrt(heightInches.pow(2.0) + widthInches.pow(2.0))
            return if (screenInches < 6.5) {
                1
            } else if (screenInches >= 6.5 && screenInches < 9.0) {
                2
            } else if (screenInches >= 9.0) {
                3
            } else {
                // Reached only when screenInches is NaN, for example zero pixels over zero dpi,
                // because NaN fails every comparison.
                0
            }
        }

        /**
         * Get HarmonyOS version.
         */
        @JvmStatic
        fun getHarmonyOSVersion(): kotlin.String {
            try {
                val c = Class.forName("android.os.SystemProperties")

                val get = c.getMethod("get", String::class.java)
                // Returns "" when the result is not a String or when reflection throws.
                return get.invoke(c, "hw_sc.build.platform.version") as? String
                    ?: ""
            } catch (e: java.lang.Exception) {
                return ""
            }
        }

        /**
         * Get SessionId
         */
        @JvmStatic
        fun getSessionId(): String {
            if (OsBrandUtils.cachedOsBrand.isEmpty()) {
                synchronized(OsBrandUtils::class.java) {
                    // Checks again inside the lock, so two threads that both saw an empty value
                    // generate only one id.
                    if (OsBrandUtils.cachedOsBrand.isEmpty()) {
                        OsBrandUtils.cachedOsBrand = UUID.randomUUID().toString()
                    }
                }
            }
            return OsBrandUtils.cachedOsBrand
        }

        /**
         * Returns the stored UUID, creating and saving a new one when none is stored yet.
         */
        @JvmStatic
        fun getUUID(): String {
            val prefs = PrefsProvider.helper.getPreferences()
            var uuid: String = prefs.getString("uid", "") ?: ""
            // An empty stored value counts as missing, so a new id is generated and saved.
            if (uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString()
                prefs.edit().putString("uid", uuid).apply()
            }
            return uuid
        }

        /**
         * Method to generate Request Id.
         */
        @JvmStatic
        fun createReqId(): String = UUID.randomUUID().toString()

        @JvmStatic
        fun isHarmonyOS(): Boolean {
            return OsBrandUtils.harmonyChecker.isHarmonyOs()
        }
    }
}
