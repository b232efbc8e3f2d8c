/*
 * Supplies the "EmConfig" shared preferences without being handed a Context. The application is
 * found by reflection on framework classes and held in a soft reference, so it is looked up again
 * only after that reference is cleared.
 */
package inapp

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.SoftReference

object PrefsProvider {

    val helper = PrefsHelper()

    class PrefsHelper {
        fun getPreferences(): SharedPreferences {
            // If the soft cache is empty, the application is fetched and cached. When both
            // reflective lookups fail, error throws IllegalStateException.
            val context = SoftCacheHolder.cache?.get() ?: getApplication().let {
                SoftReference(it).also {
                    SoftCacheHolder.cache = it
                }.get()
            } ?: error("Context is null")
            return context.getSharedPreferences("EmConfig", Context.MODE_PRIVATE)
        }

        // Tries ActivityThread.currentApplication first, and AppGlobals.getInitialApplication only
        // if that gives null or throws. Exceptions are printed, not rethrown.
        private fun getApplication(): Application? {
            var application: Application? = null
            try {
                application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null) as Application
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (application == null) {
                try {
                    application = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication")
                        .invoke(null) as Application
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return application
        }
    }

}
