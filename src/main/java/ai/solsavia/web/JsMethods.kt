/*
 * Maps names to the handlers for calls that page script makes through the JavaScript bridge. It
 * comes pre-filled with handlers that open a browser, a WebViewActivity or another app, mark
 * script or data as loaded, toggle the close button, and close. Each handler gets the controller,
 * the call's JSON arguments and a callback id. It reports back with invokeSuccess or invokeFailed
 * using that id. Handlers can be added or replaced by name at runtime.
 */
package ai.solsavia.web

import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.web.activity.WebViewActivity
import ai.solsavia.web.utils.WebUtils
import android.content.Intent
import androidx.annotation.Keep
import inapp.IntentLauncher
import org.json.JSONObject
import java.util.HashMap

@Keep
object JsMethods {

    /**
     * This is a plain HashMap with no synchronization of its own. A name mapped to null looks the
     * same to getJsMethodHandler as an unregistered name.
     */
    private val JS_METHOD_HANDLERS = HashMap<String, JsMethodHandler?>()

    init {
        JS_METHOD_HANDLERS["openBrowser"] =
            object : JsMethodHandler {
                override fun handle(
                    controller: BaseWebController?, obj: JSONObject?, callbackId: String?
                ) {
                    // 验证 url 字符串，如果无效则报告无效
                    val urlParam = obj?.optString("param")
                    // optString returns an empty string for a missing param, so both a null obj
                    // and a missing param take the failure path.
                    if (urlParam == null || urlParam.isEmpty()) {
                        WebUtils.invokeFailed(controller, callbackId)
                        return
                    }
                    IntentLauncher.openBrowser(urlParam)
                    // Success is reported as soon as openBrowser returns, and its outcome is not
                    // checked.
                    WebUtils.invokeSuccess(controller, callbackId, null)
                }
            }

        JS_METHOD_HANDLERS["openWebview"] =
            object : JsMethodHandler {
                override fun handle(
                    controller: BaseWebController?, obj: JSONObject?, callbackId: String?
                ) {
                    // 仅在 url 不为空时打开 WebView，否则报告失败
                    var urlParam = obj?.optString("param")
                    // As with the nativewebview link in CustomWebViewClient, the page url reaches
                    // WebViewActivity in the Url extra. NEW_TASK allows starting it from the
                    // application context.
                    if (!urlParam.isNullOrEmpty()) {
                        val intent =
                            if (ContextUtils.getActivity() != null) {
                                Intent(ContextUtils.getActivity(), WebViewActivity::class.java)
                            } else {
                                Intent(
                                    ContextUtils.getApplication(), WebViewActivity::class.java
                                )
                            }
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("Url", urlParam)
                        if (ContextUtils.getActivity() != null) {
                            ContextUtils.getActivity()!!.startActivity(intent)
                        } else {
                            ContextUtils.getApplication()!!.startActivity(intent)
                        }
                    } else {
                        WebUtils.invokeFailed(controller, callbackId)
                        return
                    }
                    WebUtils.invokeSuccess(controller, callbackId, null)
                }
            }

        JS_METHOD_HANDLERS["openApp"] =
            object : JsMethodHandler {
                override fun handle(
                    controller: BaseWebController?, obj: JSONObject?, callbackId: String?
                ) {
                    // 按包名打开应用，失败时回调失败
                    val packageNameParam = obj?.optString("param")
                    // An empty package name, or one with no launch intent, fails. A throwable from
                    // the lookup or from startActivity is also reported as a failure instead of
                    // escaping.
                    try {
                        if (packageNameParam == null || packageNameParam.isEmpty()) {
                            WebUtils.invokeFailed(controller, callbackId)
                            return
                        }
                        val openIntent: Intent? =
                            IntentLauncher.getAppOpenIntentByPackageName(
                                ContextUtils.getApplication(), packageNameParam
                            )
                        if (openIntent == null) {
                            WebUtils.invokeFailed(controller, callbackId)
                            return
                        }
                        ContextUtils.getApplication()?.startActivity(openIntent)
                        WebUtils.invokeSuccess(controller, callbackId, null)
                    } catch (e: Throwable) {
                        WebUtils.invokeFailed(controller, callbackId)
                    }
                }
            }

        JS_METHOD_HANDLERS["jsLoaded"] =
            object : JsMethodHandler {
                override fun handle(
                    controller: BaseWebController?, obj: JSONObject?, callbackId: String?
                ) {
                    // Setting this flag is what enables the controller's pause, resume and back
                    // reports.
                    controller?.setJsLoaded(true)
                    WebUtils.invokeSuccess(controller, callbackId, null)
                }
            }

        JS_METHOD_HANDLERS["dataLoaded"] =
            object : JsMethodHandler {
                override fun handle(
                    controller: BaseWebController?, obj: JSONObject?, callbackId: String?
                ) {
                    // dataLoaded does nothing in BaseWebController, so the effect depends on the
                    // subclass.
                    controller?.dataLoaded()
                    WebUtils.invokeSuccess(controller, callbackId, null)
                }
            }

        JS_METHOD_HANDLERS["setCloseVisible"] =
            object : JsMethodHandler {
                override fun handle(
                    controller: BaseWebController?, obj: JSONObject?, callbackId: String?
                ) {
                    // optBoolean defaults to false, so a missing param hides the close button.
                    // Only a null obj leaves visibility unchanged, and success is reported either
                    // way.
                    val closeVisible = obj?.optBoolean("param")
                    if (closeVisible != null) {
                        controller?.setCloseVisible(closeVisible)
                    }
                    WebUtils.invokeSuccess(controller, callbackId, null)
                }
            }

        JS_METHOD_HANDLERS["close"] =
            object : JsMethodHandler {
                override fun handle(
                    controller: BaseWebController?, obj: JSONObject?, callbackId: String?
                ) {
                    // In BaseWebController, close forwards to the JS callback when one is set.
                    controller?.close()
                    WebUtils.invokeSuccess(controller, callbackId, null)
                }
            }
    }

    @JvmStatic
    fun addJsMethodHandler(name: String?, handler: JsMethodHandler?) {
        // A null name is ignored, and an existing name is overwritten, including built-in
        // handlers.
        name?.let { JS_METHOD_HANDLERS[name] = handler }
    }

    @JvmStatic
    fun getJsMethodHandler(name: String?): JsMethodHandler? {
        // Returns null for a null name or an unknown name.
        if (name == null) return null
        return JS_METHOD_HANDLERS[name]
    }
}
