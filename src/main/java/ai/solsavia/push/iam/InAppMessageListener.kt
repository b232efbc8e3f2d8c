/*
 * Base listener for in-app message events; every method is an empty open default, so a subclass
 * overrides only the events it needs.
 */
package ai.solsavia.push.iam

import ai.solsavia.push.iam.model.InAppAction
import ai.solsavia.push.iam.model.InAppCampaign

import androidx.annotation.Keep

@Keep
open class InAppMessageListener {

    open fun onInAppMessageShown(inAppCampaign: InAppCampaign) {}

    /**
     * 处理内联消息自定义操作
     */
    open fun handleInAppMessageCustomAction(customData: Map<String, Any?>?) {}

    /**
     * 内联消息点击
     */
    open fun onInAppMessageClicked(inAppCampaign: InAppCampaign, inAppAction: InAppAction) {}

    /**
     * 内联消息关闭
     */
    open fun onInAppMessageDismissed(inAppCampaign: InAppCampaign) {}
}
