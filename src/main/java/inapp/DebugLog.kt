/*
 * Holds process-wide debug-logging switches and answers queries through the nested checker. The
 * system flag is read once when the object first loads, while both public flags are re-read on
 * every check, so they can be changed at any time.
 */
package inapp

internal object DebugLog {
    @JvmField
    var forceDebug = false
    @JvmField
    val checker = DebugLogChecker()
    @JvmField
    var debugOverride = false
    private var systemDebugEnabled: Boolean

    class DebugLogChecker {

        fun isDebugLoggable(): Boolean {
            // Forcing debug turns on all logging, while dev logging follows only the system
            // property or the override.
            return forceDebug || isSystemDebug()
        }

        fun isSystemDebug(): Boolean {
            return systemDebugEnabled || debugOverride
        }

        fun isEnabled() = isDebugLoggable()

        fun isDevEnabled() = isSystemDebug()

        val isSLogEnabled get() = isEnabled()

        val isDevLogEnabled get() = isDevEnabled()
    }

    // Reads the "debug.log.enable" system property through the hidden SystemProperties API
    init {
        val systemPropertiesClass = Class.forName("android.os.SystemProperties")
        val getMethod = systemPropertiesClass.getMethod("get", String::class.java, String::class.java)
        val systemDebug = getMethod.invoke(null, "debug.log.enable", "") as String
        systemDebugEnabled = "true" == systemDebug
    }
}
