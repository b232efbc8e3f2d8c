/*
 * Builds Android intents that open a URL in a browser, launch an installed app by package name, or
 * turn a store-style link into an intent. openBrowser builds its intent and passes it to launch,
 * while getAppOpenIntentByPackageName and parseGPIntent only return an intent for the caller to
 * start. launch starts an intent from the current activity if ContextUtils has one, and from the
 * application otherwise. Errors are logged as warnings; the two builders return null on failure.
 */
package inapp

import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

object IntentLauncher {

    fun openBrowser(url: String?) {
        try {
            var intent: Intent? = null
            // URLs with the "intent" scheme are parsed with their extras. Clearing the component
            // and selector, and requiring BROWSABLE, stops the URL from naming an explicit target
            // activity.
            if (url != null && url.startsWith("intent")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                // Assignment replaces any flags that were encoded in the URI.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            if (intent == null) {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // On devices whose manufacturer is "huawei" in any letter case, the BROWSABLE
                // category is not added and the component is left unchanged.
                if (!Build.MANUFACTURER.equals("huawei", ignoreCase = true)) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                }
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            launch(intent)
        } catch (e: java.lang.Exception) {
            logW("a openBrowser error: ", e)
        }
    }

    /**
     * Tries the package's launch intent first, then builds an explicit intent for the package's
     * first LAUNCHER activity, and returns null if neither works.
     */
    fun getAppOpenIntentByPackageName(
        context: Context?,
        packageName: String
    ): Intent? {
        try {
            val packageManager = context?.packageManager
            if (packageManager != null) {
                //1-пробуем получить  DeepLink
                var deepLinkIntent: Intent? = null
                // The launch intent is only tried below API level R (30). On newer levels,
                // resolution goes straight to the query.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    deepLinkIntent = packageManager.getLaunchIntentForPackage(packageName)
                }
                if (deepLinkIntent != null) {
                    deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    return deepLinkIntent
                }
                //2-пробуем  взять первый попавшийся через intent
                val pi = packageManager.getPackageInfo(packageName, 0)
                val resolveIntent = Intent(Intent.ACTION_MAIN, null)
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                resolveIntent.setPackage(pi.packageName)
                val resInfoList = context.packageManager.queryIntentActivities(resolveIntent, 0)
                // If the query returns an empty list, next() throws. The catch handles this, so
                // the method returns null.
                resInfoList.iterator().next()?.let {
                    val activityName = (it).activityInfo.name
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.component = ComponentName(packageName, activityName)
                    return intent
                }
                //3-не выйшло так не выйшло не будем открывать
            }
        } catch (e: Exception) {
            logW("a getAppOpenIntentByPackageName $packageName, error: ${e.message}")
        }
        return null
    }

    fun launch(intent: Intent) {
        // Activity
        if (ContextUtils.getActivity() != null) {
            val activity = ContextUtils.getActivity()
            activity!!.startActivity(intent)
        }
        // Context
        else {
            val activity = ContextUtils.getApplication()
            activity!!.startActivity(intent)
        }
    }

    fun parseGPIntent(url: String): Intent? {
        try {
            var intent = url
            val index = intent.indexOf("%23Intent&")
            if (index != -1) {
                // Removes the "%23" and changes '&' to ';' only in the tail. For example,
                // "a%23Intent&x=1" becomes "a#Intent;x=1".
                intent = intent.substring(0, index) + "#" + intent.substring(index + 3)
                    .replace('&', ';')
            }
            // A string that cannot be parsed throws URISyntaxException, which is caught and turned
            // into a null result.
            val parsed = Intent.parseUri(intent, Intent.URI_INTENT_SCHEME)
            parsed.addCategory(Intent.CATEGORY_BROWSABLE)
            parsed.component = null
            parsed.selector = null
            return parsed
        } catch (e: java.lang.Exception) {
            logW("a parseGPIntent error: ${e.message}")
            return null
        }
    }
}
