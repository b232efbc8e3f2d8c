/*
 * Shows an in-app web message as an overlay on the given activity, and can be run as a plain
 * function. On the UI thread it cancels the controller's pending timeout. It then gives up and
 * releases the controller with no exit effect if a type 0 message has no positive pendingFlag or
 * another message is already attached. Otherwise it claims the shared attached flag, wraps the
 * controller's web view in a new InAppLayout stored as controller.popup, sizes and places it, and
 * adds it to the window's root frame with its enter animation.
 */
package inapp

import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.common.utils.ScreenUtils
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

internal class BannerShowTask(
    private val controller: InAppWebController,
    private val iamMessage: InAppDetail,
    private val campaignId: Long,
    private val activity: Activity
) : Function0<Unit> {

    override fun invoke() {
        showOnUiThread()
    }

    fun showOnUiThread() {
        // Removing the timeout before the UI hop stops the handler from running a pending timeout
        // task while the banner is being shown.
        controller.handler.removeCallbacks(controller.timeoutTask)
        ExecutorUtils.runOnUiThread {
            // For type 0, pendingFlag is used below as the height in dp, so zero or less would
            // give an empty banner. Other types fill the parent and skip this check.
            if (iamMessage.type == 0
                && controller.pendingFlag <= 0
            ) {
                logW("InApp.IAMController banner show failed, height is 0, campaignId: $campaignId")
                controller.release(effect = false, AnimationDirection.NONE)
                return@runOnUiThread
            }

            val attached = InAppWebController.attached
            if (attached.get()) {
                logW("InApp.IAMController banner show failed, another one will show, campaignId: $campaignId")
                controller.release(effect = false, AnimationDirection.NONE)
                return@runOnUiThread
            }
            // The flag belongs to InAppWebController itself, not to this controller, so it lets
            // only one message be attached across all controllers until something clears it.
            attached.set(true)

            controller.popup = InAppLayout(controller.context)
            controller.attachListeners(
                iamMessage.type,
                iamMessage.position
            )
            controller.popup?.addView(controller.getWebView())
            controller.popup?.also { layout ->
                val enterAnim = iamMessage.anim.animIn
                val width = if (iamMessage.type == 0) {
                    ScreenUtils.dip2px(controller.context, 360f)
                } else {
                    FrameLayout.LayoutParams.MATCH_PARENT
                }
                val height = if (iamMessage.type == 0) {
                    ScreenUtils.dip2px(controller.context, controller.pendingFlag.toFloat())
                } else {
                    FrameLayout.LayoutParams.MATCH_PARENT
                }
                val params = FrameLayout.LayoutParams(width, height)
                if (iamMessage.type == 0) {
                    val position = iamMessage.position
                    // Example: position 0 gives TOP|CENTER_HORIZONTAL with margin as topMargin in
                    // dp. Any other value gives BOTTOM|CENTER_HORIZONTAL with bottomMargin.
                    params.gravity = (if (position == 0) Gravity.TOP
                    else Gravity.BOTTOM) or Gravity.CENTER_HORIZONTAL
                    val margin = iamMessage.margin
                    if (position == 0) {
                        params.topMargin = ScreenUtils.dip2px(controller.context, margin.toFloat())
                    } else {
                        params.bottomMargin = ScreenUtils.dip2px(controller.context, margin.toFloat())
                    }
                }
                try {
                    // A missing content view or a root that is not a FrameLayout throws here, and
                    // the catch detaches the layout again.
                    val rootView = activity.window.decorView.findViewById<View>(android.R.id.content)!!.rootView as FrameLayout
                    rootView.addView(layout, params)
                    layout.playEnterAnimation(enterAnim)
                } catch (e: Throwable) {
                    layout.removeFromParent()
                }
            }
        }
    }
}
