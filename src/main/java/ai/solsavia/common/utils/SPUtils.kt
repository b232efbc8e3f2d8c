/*
 * Typed static wrappers over the SharedPreferences returned by
 * PrefsProvider.helper.getPreferences(), which is looked up anew on every call. Getters return the
 * supplied default when the key is absent. Each put opens its own editor and commits with apply,
 * so the value is visible in memory at once, reaches disk asynchronously and reports no failure.
 */
package ai.solsavia.common.utils

import androidx.annotation.Keep
import inapp.PrefsProvider

@Keep
class SPUtils private constructor() {

    @Keep
    companion object {

        /**
         * Every accessor goes through PrefsProvider.helper.getPreferences(); reading a key with a
         * different type than it was stored with makes SharedPreferences throw ClassCastException.
         */
        @JvmStatic
        fun getBoolean(key: String, default: Boolean): Boolean {
            return PrefsProvider.helper.getPreferences().getBoolean(key, default)
        }

        @JvmStatic
        fun getInt(key: String, default: Int): Int {
            return PrefsProvider.helper.getPreferences().getInt(key, default)
        }

        @JvmStatic
        fun getLong(key: String, default: Long): Long {
            return PrefsProvider.helper.getPreferences().getLong(key, default)
        }

        @JvmStatic
        fun getString(key: String, defaultValue: String): String {
            // The elvis keeps the declared non-null return type even if the preferences hand back
            // null.
            return PrefsProvider.helper.getPreferences().getString(key, defaultValue) ?: defaultValue
        }

        @JvmStatic
        fun putBoolean(key: String, value: Boolean) {
            // Each put is a separate edit, so writing several keys through these helpers is not
            // one atomic change.
            PrefsProvider.helper.getPreferences().edit().putBoolean(key, value).apply()
        }

        @JvmStatic
        fun putInt(key: String, value: Int) {
            PrefsProvider.helper.getPreferences().edit().putInt(key, value).apply()
        }

        @JvmStatic
        fun putLong(key: String, value: Long) {
            PrefsProvider.helper.getPreferences().edit().putLong(key, value).apply()
        }

        @JvmStatic
        fun putString(key: String, value: String) {
            // Writing a key that already holds another type replaces it. A later getter of the old
            // type then throws ClassCastException.
            PrefsProvider.helper.getPreferences().edit().putString(key, value).apply()
        }
    }
}
