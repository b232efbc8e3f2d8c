/*
 * Wraps one BaseWebView for pages that talk back through a JavaScript bridge exposed to script as
 * sdk. A BaseJsCallback receives close requests and, when it is a CloseableJsCallback,
 * close-button visibility changes. Pause, resume and back events are reported to the page through
 * WebUtils only after setJsLoaded(true). Until then these events are dropped and mStatus is left
 * unchanged. destroy sets DESTROY and tears down the view, so it has to be the last call.
 */
package ai.solsavia.web

import ai.solsavia.web.utils.WebUtils
import android.app.Activity
import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.annotation.Keep
import inapp.CloseableJsCallback

@Keep
open class BaseWebController(context: Context) {

    @JvmField
    var isJsLoaded: Boolean = false
    private var mJsCallback: BaseJsCallback? = null
    /**
     * Stored even when no callback is set, so isCloseVisible always returns the last requested
     * value.
     */
    private var isCloseBtnVisible = true
    @JvmField
    var mUrl: String? = null
    private val mWebView = BaseWebView(context)

    @JvmField
    var mStatus: ControllerStatus = ControllerStatus.INVISIBLE

    fun addJavascriptInterface(bridge: BaseJsBridge?) {
        bridge?.let {
            mWebView.addJavascriptInterface(it, "sdk")
        }
    }

    open fun close() {
        mJsCallback?.close()
    }

    open fun dataLoaded() {
    }

    fun destroy() {
        mStatus = ControllerStatus.DESTROY
        mWebView.setWebChromeClient(null)
        mWebView.destroy()
    }

    val context: Context
        get() = mWebView.context

    fun getWebView(): BaseWebView = mWebView

    fun isCloseVisible(): Boolean {
        return isCloseBtnVisible
    }

    /**
     * 使用提供的“baseUrl”的站点权限加载“data”。
     */
    fun loadDataWithBaseURL(
        baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?
    ) {
        mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    fun loadUrl(url: String?) {
        // A null url is ignored, leaving mUrl and the current page untouched.
        if (url != null) {
            mUrl = url
            mWebView.loadUrl("$url")
        }
    }

    open fun onBackPressed() {
        // 如果 js 未加载完成 - 不会报告 onBackPress。
        if (isJsLoaded) {
            WebUtils.reportWvEvent(this, "wv.onBackPress")
        }
    }

    open fun onPause(activity: Activity?) {
        // 如果 js 未加载完成 - Pause not reported
        if (isJsLoaded) {
            mStatus = ControllerStatus.PAUSE
            WebUtils.reportWvEvent(this, "wv.pause")
        }
    }

    open fun onResume(activity: Activity?) {
        // 如果 js 未加载完成 - 恢复不会报告。
        if (isJsLoaded) {
            mStatus = ControllerStatus.RESUME
            WebUtils.reportWvEvent(this, "wv.resume")
        }
    }

    open fun setCloseVisible(visible: Boolean) {
        isCloseBtnVisible = visible
        // Only a CloseableJsCallback is notified; other callback types are not told about the
        // change.
        if (mJsCallback is CloseableJsCallback) {
            (mJsCallback as CloseableJsCallback).setCloseVisible(visible)
        }
    }

    fun setJsCallback(callback: BaseJsCallback?) {
        this.mJsCallback = callback
    }

    open fun setJsLoaded(isJsLoaded: Boolean) {
        this.isJsLoaded = isJsLoaded
    }

    fun setWebChromeClient(client: WebChromeClient?) {
        // A null client is ignored, so the previously set chrome client stays in place.
        if (client != null) {
            mWebView.webChromeClient = client
        }
    }

    fun setWebViewClient(client: WebViewClient?) {
        // As with the chrome client, a null value keeps the current WebViewClient.
        client?.let {
            mWebView.webViewClient = it
        }
    }
}
