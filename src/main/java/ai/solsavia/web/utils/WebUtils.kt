/*
 * Sends JavaScript into a WebView, either as a raw script, as a callback call carrying a JSON
 * result, or as an event report to sdk.onMessage. Each controller overload takes the controller's
 * WebView and delegates to the WebView overload. invokeSuccess and invokeFailed build the JSON,
 * invokeJSCallback formats it as "callbackId(json)", and evaluateJavascript posts it to the view's
 * thread.
 */
package ai.solsavia.web.utils

import ai.solsavia.common.log.logI
import ai.solsavia.common.log.logW
import ai.solsavia.web.BaseWebController
import android.webkit.WebView
import androidx.annotation.Keep
import org.json.JSONObject

/**
 * WebView 工具类
 */
@Keep
object WebUtils {

    val TAG = "WebUtils"

    /**
     * 执行 js 语句 [js]
     */
    @JvmStatic
    fun evaluateJavascript(controller: BaseWebController?, js: String?) {
        this.evaluateJavascript(controller?.getWebView(), js)
    }

    /**
     * 通知 js 执行[callbackId] 失败
     */
    @JvmStatic
    fun invokeFailed(controller: BaseWebController?, callbackId: String?) {
        this.invokeFailed(controller?.getWebView(), callbackId)
    }

    /**
     * 通知 js [callbackId] 执行成功并发送 [result] 结果
     */
    @JvmStatic
    fun invokeSuccess(controller: BaseWebController?, callbackId: String?, result: Any?) {
        this.invokeSuccess(controller?.getWebView(), callbackId, result)
    }

    /**
     * 执行 js 语句 [js]
     */
    @JvmStatic
    @Synchronized
    fun evaluateJavascript(webView: WebView?, js: String?) {
        // Calls with no WebView or with empty script are dropped silently; the method is
        // synchronized on the WebUtils object.
        if (webView == null) return
        if (js == null || js.isEmpty()) return
        // post queues the work on the view's UI thread, so any thread may call this; the null
        // result callback discards the script's return value.
        webView.post {
            webView.evaluateJavascript(js, null)
        }
    }

    /**
     * 通知 js 执行[callbackId] 失败
     */
    @JvmStatic
    fun invokeFailed(webView: WebView?, callbackId: String?) {
        // A missing callbackId is only logged, and nothing is sent to the page.
        if (callbackId == null || callbackId.isEmpty()) {
            logI("$TAG invokeJSCallback -- no callbackId provided")
            return
        }
        try {
            val resultJson = JSONObject()
            // -1 marks failure, and no data field is sent.
            resultJson.put("code", -1)
            invokeJSCallback(webView, callbackId, resultJson.toString())
        } catch (e: Exception) {
            logW("$TAG Exception in callback to JS: ${e.message}")
        }
    }

    /**
     * 通知 js [callbackId] 执行成功并发送 [result] 结果
     */
    @JvmStatic
    fun invokeSuccess(webView: WebView?, callbackId: String?, result: Any?) {
        if (callbackId == null || callbackId.isEmpty()) {
            logI("$TAG invokeJSCallback -- no callbackId provided")
            return
        }
        try {
            val resultJson = JSONObject()
            resultJson.put("code", 0)
            // org.json removes a key put with null, so result "ok" gives {"code":0,"data":"ok"}
            // and a null result gives {"code":0}.
            resultJson.put("data", result)
            invokeJSCallback(webView, callbackId, resultJson.toString())
        } catch (e: Exception) {
            logW("$TAG Exception in callback to JS: ${e.message}")
        }
    }

    /**
     * 执行 [callbackId] 方法
     */
    @JvmStatic
    fun invokeJSCallback(webView: WebView?, callbackId: String?, data: String?) {
        // Example: callbackId "cb1" with data {"code":-1} produces the script cb1({"code":-1}).
        val js = String.format("%s(%s)", callbackId, data)
        if (webView != null) {
            evaluateJavascript(webView, js)
        } else {
            logW("$TAG No available WebView to execute js")
        }
    }

    /**
     * 上报WV事件[event]
     */
    @JvmStatic
    fun reportWvEvent(controller: BaseWebController?, event: String) {
        try {
            logI("$TAG reportWvEvent: $event")
            // "%1s" inserts the event as is, so the event "close" becomes sdk.onMessage({ type:
            // "close"}).
            val js = String.format("sdk.onMessage({ type: \"%1s\"})", event)
            evaluateJavascript(controller, js)
        } catch (e: Exception) {
            logW("$TAG reportWvEvent Exception: ${e.message}")
        }
    }

}
