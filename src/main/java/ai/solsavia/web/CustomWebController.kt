/*
 * Sets up a BaseWebController with its own bridge, the given callback, and CustomWebViewClient to
 * route links that leave the page.
 */
package ai.solsavia.web

import android.content.Context
import androidx.annotation.Keep

@Keep
class CustomWebController(context: Context, callback: BaseJsCallback?) :
    BaseWebController(context) {

    init {
        val bridge = BaseJsBridge(this)
        setJsCallback(callback)
        addJavascriptInterface(bridge)
        getWebView().webViewClient = CustomWebViewClient()
    }
}
