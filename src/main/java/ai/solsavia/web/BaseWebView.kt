package ai.solsavia.web

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView

/**
 * The web view of a controller: scripts and DOM storage on, as the bridge needs them.
 */
@SuppressLint("SetJavaScriptEnabled")
open class BaseWebView(context: Context) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
