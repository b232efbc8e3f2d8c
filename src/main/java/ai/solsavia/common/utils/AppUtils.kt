package ai.solsavia.common.utils

import ai.solsavia.common.log.logW
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.Keep
import inapp.PrefsProvider

/**
 * Utility class for accessing application-level information and metadata.
 *
 * This object provides centralized access to app-specific data such as version codes,
 * version names, and metadata values defined in the AndroidManifest.xml.
 *
 * The application context is obtained from [ContextUtils.getApplication].
 *
 * @see ContextUtils
 */
@Keep
class AppUtils private constructor() {
    @Keep
    companion object {

        /**
         * Returns the application's version code.
         *
         * @return The version code as defined in the `android:versionCode` attribute of the
         *   AndroidManifest.xml, or `0` if the version code cannot be retrieved.
         *
         * @see PackageInfo.versionCode
         * @see PackageInfo.getLongVersionCode (API 28+)
         */
        @JvmStatic
        fun getAppVersionCode(): Int {
            // Stays 0 when there is no application context or the package lookup fails.
            var versionCode: Int = 0
            val context = ContextUtils.getApplication()
            if (null != context) {
                try {
                    val pm = context.getPackageManager()
                    val packageInfo: PackageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS)
                    versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // toInt() keeps only the low 32 bits of the long code, which hold
                        // android:versionCode; a versionCodeMajor in the upper bits is dropped.
                        packageInfo.getLongVersionCode().toInt()
                    } else {
                        packageInfo.versionCode
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // Only NameNotFoundException is caught here; any other exception reaches the
                    // caller.
                    logW("a Failed to get version code: " + e.message)
                }
            }
            return versionCode
        }

        /**
         * Returns the application version name.
         *
         * @return The version name as defined in the 'android:versionName' attribute
         *   of the AndroidManifest.xml, or an empty string if no application context is available.
         *
         * @see PackageInfo.versionName
         */
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun getAppVersionName(): String? {
            // "" only when there is no context. Null is returned when the manifest sets no
            // versionName, and NameNotFoundException reaches the caller.
            var versionName: String? = ""
            val context = ContextUtils.getApplication()
            if (null != context) {
                val pm = context.getPackageManager()
                val packageInfo =
                    pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS)
                versionName = packageInfo.versionName
            }
            return versionName
        }

        /**
         * Returns the time when the app was first installed on the device.
         *
         * @return The install timestamp in milliseconds since epoch (January 1, 1970 UTC),
         *   or `0` if no application context is available.
         */
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun getFirstInstallTime(): Long {
            // 0 only when there is no context. NameNotFoundException reaches the caller.
            var installTime: Long = 0L
            val context = ContextUtils.getApplication()
            if (null != context) {
                val pm = context.getPackageManager()
                val packageInfo =
                    pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS)
                installTime = packageInfo.firstInstallTime
            }

            return installTime
        }

        /**
         * Retrieves the timestamp of the first time the app was opened,
         * and stores it in SharedPreferences if it does not exist.
         *
         * @return The timestamp (in milliseconds since epoch) of the first open time.
         */
        @JvmStatic
        fun getFirstOpenTime(): Long {
            val now = System.currentTimeMillis()
            val prefs = PrefsProvider.helper.getPreferences()
            // "now" is the default, so a missing entry reads back equal to now and is stored.
            // Example: a first call at 1000 stores 1000, and later calls return 1000.
            val firstOpenTime: Long = prefs.getLong("FirstOpenTime", now)
            if (firstOpenTime == now) {
                // apply() writes asynchronously, so a process killed right after may lose the
                // value and record a later time.
                prefs.edit().putLong("FirstOpenTime", firstOpenTime).apply()
            }
            return firstOpenTime
        }

        /**
         * Retrieves a value from the application's metadata defined in `AndroidManifest.xml`.
         *
         * Note: The value must be declared inside the <application> tag as follows:
         * <meta-data />
         *
         * @param context The [Context] to access package information and application metadata.
         * @param key The meta-data key defined in the manifest file.
         * @return The value associated with the specified meta-data key, `null` if the key is not found,
         *   or `""` if an error occurs.
         */
        @JvmStatic
        fun getMetaData(context: Context, key: String?): String? {
            // Three outcomes: the string, null for a missing or non-string key, or "" when
            // anything throws.
            var value: String? = ""
            try {
                val info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                // metaData is null when the application declares no meta-data; the resulting
                // exception is caught below and gives "".
                value = info.metaData.getString(key)
            } catch (e: Exception) {
                logW("a Failed to load meta-data, NameNotFound: " + e.message)
                value = ""
            }
            return value
        }

        /**
         * Checks whether an APK with the specified package name is installed on the device.
         *
         * @param context The [Context] used to access the [PackageManager].
         * @param packageName The package name of the APK to check.
         * @return `true` if the package is installed, `false` otherwise.
         */
        @JvmStatic
        fun isApkInstalled(context: Context, packageName: String?): Boolean {
            var installed = false
            try {
                // A null name is looked up as "", which is not found, so the result is false. Any
                // exception also gives false.
                context.packageManager.getPackageInfo(
                    packageName ?: "", 256
                )
                installed = true
            } catch (e: Exception) {
            }
            return installed
        }
    }
}
