/*
 * Decides which navigations stay inside the WebView. Internal schemes and plain http(s) load
 * normally. nativebrowser and nativewebview links open their url query parameter in the system
 * browser or in WebViewActivity. Play Store hosts go to the Play Store app, and any other scheme
 * is parsed into an intent and launched. When processUrlLoading returns true,
 * shouldOverrideUrlLoading stops the WebView from loading the URL.
 */
package ai.solsavia.web

import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.web.activity.WebViewActivity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import inapp.IntentLauncher
import java.util.Locale

@Keep
class CustomWebViewClient : WebViewClient() {
    private fun processUrlLoading(uri: Uri?): Boolean {
        // Returning false lets the WebView load the URL itself.
        if (uri == null || uri.scheme == null) {
            return false
        }
        val scheme = uri.scheme!!.lowercase(Locale.getDefault())
        when (scheme) {
            "chrome", "blob", "data", "file", "about", "javascript" -> return false
        }
        if ("nativebrowser" == scheme || "nativewebview" == scheme) {
            try {
                val urlParam = uri.getQueryParameter("url")
                // A nativewebview or nativebrowser link without a url parameter returns false and
                // is handed back to the WebView.
                if (urlParam == null || urlParam.isEmpty()) {
                    return false
                }
                if ("nativebrowser" == scheme) {
                    IntentLauncher.openBrowser(urlParam)
                } else {
                    val intent: Intent = if (ContextUtils.getActivity() != null) {
                        Intent(ContextUtils.getActivity(), WebViewActivity::class.java)
                    } else {
                        Intent(
                            ContextUtils.getApplication(), WebViewActivity::class.java
                        )
                    }
                    // NEW_TASK is required because the application context may start the activity
                    // when no activity is current.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("Url", urlParam)
                    if (ContextUtils.getActivity() != null) {
                        ContextUtils.getActivity()!!.startActivity(intent)
                    } else {
                        ContextUtils.getApplication()!!.startActivity(intent)
                    }
                }
                return true
            } catch (e: Exception) {
                // After a failure the link is not returned here; it falls through to the generic
                // intent path below, which returns true.
                Log.w("CustomWebViewClient", "nativebrowser error", e)
            }
        }

        // Google Play 链接交给 Play 商店打开
        if (uri.host != null && "play.google.com".equals(uri.host, true)) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setPackage("com.android.vending")
                intent.setData(uri)
                if (ContextUtils.getActivity() != null) {
                    ContextUtils.getActivity()!!.startActivity(intent)
                } else {
                    ContextUtils.getApplication()!!.startActivity(intent)
                }
            } catch (e: Exception) {
                logW("a openGooglePlay $uri , error: " + e.message)
            }
            return true
        }
        if ("http" == scheme || "https" == scheme) {
            return false
        }
        try {
            var intent: Intent? = null
            val url = uri.toString()
            // android-app URIs are parsed by the platform, and every other scheme goes to
            // IntentLauncher.parseGPIntent.
            if (url.startsWith("android-app://")) {
                intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME)
            } else {
                intent = IntentLauncher.parseGPIntent(url)
            }
            if (intent != null) {
                // Adding BROWSABLE and clearing component and selector means the intent resolves
                // only through its action, data and categories, like a link from a browser. Only
                // market links are pinned to the Play Store package.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.setComponent(null)
                intent.setSelector(null)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val intentScheme = uri.scheme!!.lowercase(Locale.getDefault())
                if ("market" == intentScheme) {
                    intent.setPackage("com.android.vending")
                }
                IntentLauncher.launch(intent)
            }
        } catch (e: Exception) {
            logW("a openIntentByUri error: " + e.message)
        }
        // Any remaining scheme is consumed, even if no intent was produced or launching failed.
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return if (processUrlLoading(request?.url)) {
            true
        } else super.shouldOverrideUrlLoading(view, request)
    }
}
