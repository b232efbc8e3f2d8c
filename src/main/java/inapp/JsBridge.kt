/*
 * Registers two JavaScript bridge handlers for in-app web pages, and registerHandlers must run
 * before a page calls "iamClick" or "setIamBannerHeight". The click handler forwards the page's
 * parameter to the message manager along with the controller's test mode and campaign id. The
 * height handler stores the reported banner height on the controller and fires its onShown hook.
 * Both reply through WebUtils using the callback id the page supplied.
 */
package inapp

import ai.solsavia.common.log.logD
import ai.solsavia.push.iam.InAppMessageManager
import ai.solsavia.web.BaseWebController
import ai.solsavia.web.JsMethodHandler
import ai.solsavia.web.JsMethods
import ai.solsavia.web.utils.WebUtils
import org.json.JSONObject

object JsBridge {

    val helper = JsBridgeHelper()

    class JsBridgeHelper {
        fun registerHandlers() {
            JsMethods.addJsMethodHandler("iamClick", IamClickHandler())
            JsMethods.addJsMethodHandler("setIamBannerHeight", BannerHeightHandler())
        }

        class IamClickHandler : JsMethodHandler {
            override fun handle(controller: BaseWebController, data: JSONObject?, callback: String?) {
                // Requires the controller to be an InAppWebController and data to be non-null; if
                // either fails, the code throws before any reply is sent.
                val iamController = controller as InAppWebController
                val params = data!!
                InAppMessageManager.instance.clickCampaign(iamController.testMode, iamController.campaignId, params.optJSONObject("param"))
                WebUtils.invokeSuccess(controller, callback, null)
            }
        }

        class BannerHeightHandler : JsMethodHandler {
            override fun handle(controller: BaseWebController, data: JSONObject?, callback: String?) {
                if (controller is InAppWebController) {
                    // Missing data or a missing "param" gives height 0. The height is stored
                    // before onShown runs, so the hook sees the new value.
                    val height = data?.optInt("param") ?: 0
                    logD("InApp.IAMController setBannerHeight: $height")
                    controller.pendingFlag = height
                    controller.onShown?.invoke()
                    WebUtils.invokeSuccess(controller, callback, null)
                } else {
                    WebUtils.invokeFailed(controller, callback)
                }
            }
        }
    }

}
