/*
 * Loads one in-app message as HTML into a web view and dismisses it again. show stores the
 * message, waits for its delay, and then runs showMessage. showMessage checks that the message may
 * be displayed, loads the HTML, and starts a 30 second timeout. Every dismissal goes through
 * release, whether it comes from the page's close bridge, a swipe, the back key, the timeout, a
 * failed check or the view being detached. A compare-and-set flag lets only the first release tear
 * down the popup and the web view.
 */
package inapp

import inapp.ErrorLogUtils.logError
import ai.solsavia.common.LifecycleManager
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.push.iam.InAppMessageManager
import ai.solsavia.web.BaseJsBridge
import ai.solsavia.web.BaseJsCallback
import ai.solsavia.web.BaseWebController

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

class InAppWebController(context: Context) : BaseWebController(context), View.OnAttachStateChangeListener {
    var popup: InAppLayout? = null
    internal var campaignId: Long = 0
    private var message: InAppDetail? = null

    /**
     * Invoked from onPageFinished. showMessage sets it to the show task built for the current
     * activity.
     */
    internal var onShown: (() -> Unit)? = null

    /**
     * Mark whether the inapp was initialized for test mode
     */
    internal var testMode = false

    internal val handler = Handler(Looper.getMainLooper())
    /**
     * Set only by the first release call; every later call returns at once.
     */
    private val released = AtomicBoolean(false)
    /**
     * Posted by showMessage once the HTML load starts, so a page that never finishes is torn down
     * without animation.
     */
    internal val timeoutTask = Runnable { onLoadTimeout() }

    var pendingFlag = 0

    companion object Launcher {
        /**
         * Shared across all instances; a detach resets it to false.
         */
        val attached = AtomicBoolean(false)

        /**
         * Does nothing when no Application is available. Otherwise it builds a new controller on
         * the UI thread for each message.
         */
        fun showInApp(test: Boolean, iamMessage: InAppDetail) {
            val application = ContextUtils.getApplication()
            if (application != null) {
                ExecutorUtils.runOnUiThread {
                    InAppWebController(application).show(test, iamMessage)
                }
            }
        }
    }

    init {
        JsBridge.helper.registerHandlers()
        addJavascriptInterface(BaseJsBridge(this))
        setJsCallback(object : BaseJsCallback {

            // A close request from the page can arrive off the main thread, so the release is
            // posted to the UI thread using the message's exit animation.
            override fun close() {
                ExecutorUtils.runOnUiThread {
                    release(true, message?.anim?.animOut ?: AnimationDirection.NONE)
                }
            }
        })

        setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                logD("InApp.IAMController WebViewClient onPageFinished: $url")

                // Type 0 messages do not trigger the shown callback here
                if (message == null || message?.type != 0) {
                    onShown?.invoke()
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                logW(
                    "InApp.IAMController WebViewClient onReceivedError url: ${request?.url}" +
                        ", code: ${error?.errorCode}" +
                        ", description: ${error?.description}" +
                        ", campaign: $campaignId"
                )
            }
        })
    }

    private fun onLoadTimeout() {
        logW("InApp.IAMController html load timeout, campaignId: $campaignId")
        release(false, AnimationDirection.NONE)
    }

    /**
     * Checks in order whether in-app messages are enabled, whether none is already showing and
     * whether the app is in the foreground. A test message then passes; any other message also
     * needs a stored campaign, a current activity, a screen that is not opted out and repository
     * approval. The first failing check releases the controller without animation.
     */
    private fun showMessage(iamMessage: InAppDetail) {
        val campaignId = this.campaignId
        val activity = ContextUtils.getActivity()
        if (null == activity) {
            logW("InApp.IAMController showMessage failed, activity is null, campaignId: $campaignId")
            release(false, AnimationDirection.NONE)
            return
        }

        val manager = InAppMessageManager.instance
        val canShow = if (!manager.enabled) {
            logD("InApp.InAppMessageManager can show in app return, in app message is not enabled, campaignId: $campaignId")
            false
        } else if (manager.inAppShowing.get()) {
            logD("InApp.InAppMessageManager can show in app return, in app message is already showing, campaignId: $campaignId")
            false
        } else if (!LifecycleManager.isAppForeground()) {
            logW("InApp.InAppMessageManager InAppMessageManager showMessage failed, app is in background, campaignId: $campaignId")
            false
        } else if (testMode) {
            logD("InApp.InAppMessageManager can show campaign success, test campaign")
            true
        } else {
            val repository = manager.inAppRepository
            val campaign = repository.getCampaign(campaignId)
            if (campaign == null) {
                false
            } else {
                val current = ContextUtils.getActivity()
                if (current == null) {
                    logW("InApp.InAppRepository show In-App Message failed, activity is null, campaignId: ${campaign.campaignId}")
                    false
                } else {
                    val name = current.javaClass.name
                    // Campaigns with iggdnd 1 are not subject to the blocked screens
                    if (campaign.ignoreGlobalDnd != 1 && repository.config.inAppOptOut?.contains(name) == true) {
                        logW("InApp.InAppRepository In-App blocked on screen: $name, campaignId: ${campaign.campaignId}")
                        false
                    } else {
                        repository.canShowCampaign(campaign)
                    }
                }
            }
        }
        if (!canShow) {
            logW("InApp.IAMController onIAMShown canShowInApp false, campaignId: $campaignId")
            release(false, AnimationDirection.NONE)
            return
        }

        // The activity captured at the start of the method is the one passed to the task.
        val task = BannerShowTask(this, iamMessage, campaignId, activity)
        message?.apply {
            loadDataWithBaseURL(base, html, "text/html", "UTF-8", null)
            onShown = task
            // The timeout is counted from the start of the load; release clears it together with
            // every other pending handler task.
            handler.postDelayed(timeoutTask, 30 * 1000L)
        }
    }

    /**
     * A type 0 message gets swipe handling and keeps y as its banner position; any other type gets
     * back-key handling instead.
     */
    fun attachListeners(type: Int, y: Int) {
        val webView = getWebView()

        webView.overScrollMode = View.OVER_SCROLL_NEVER
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.requestFocus()
        webView.addOnAttachStateChangeListener(this)

        if (type == 0) {
            val touchListener = TouchPoint(type, y)
            webView.setOnTouchListener { it, event ->
                onTouch(touchListener, it, event)
            }
        } else {
            webView.setOnKeyListener { it, event, keyEvent ->
                onKey(it, event, keyEvent)
            }
        }
    }

    /**
     * 处理触摸事件，判断是否要dismiss iam
     *
     * **/
    private fun onTouch(touchPoint: TouchPoint, v: View?, event: MotionEvent): Boolean {
        // Records the touch-down point and compares it with the lift point. For example, a down at
        // (200, 300) and an up at (50, 320) gives offsets of -150 and 20. Because 150 is greater
        // than 100 and also greater than 20, the swipe counts as horizontal, and the negative x
        // gives action 1, which slides the banner out to the left.
        val evX = event.x
        val evY = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchPoint.offsetX = evX
                touchPoint.offsetY = evY
            }
            MotionEvent.ACTION_UP -> {
                var offsetX = evX - touchPoint.offsetX
                var offsetY = evY - touchPoint.offsetY
                val x = abs(offsetX)
                val y = abs(offsetY)
                // Shorter swipes are not handled
                if (x > 100f || y > 50f) {
                    // Codes 1 to 4 mean left, up, right and down, chosen by the larger axis and
                    // the sign of its offset.
                    val action = if (x > y) {
                        if (offsetX > 0) 3 else 1
                    } else {
                        if (offsetY > 0) 4 else 2
                    }

                    val type = touchPoint.x

                    // When the type (touchPoint.x) is not 0, a long swipe is consumed but
                    // dismisses nothing.
                    if (type != 0) {
                        return true
                    }
                    // type == 0
                    when (action) {
                        1 -> {
                            logD("InApp.InAppTouchHelper move to dismiss, action left")
                            release(true, AnimationDirection.SLIDE_LEFT)
                        }
                        2 -> {
                            logD("InApp.InAppTouchHelper move to dismiss, action top")
                            // An upward swipe dismisses only a top banner (position
                            // touchPoint.y 0), and a downward one only a bottom banner (1).
                            if (touchPoint.y == 0) {
                                release(true, AnimationDirection.SLIDE_UP)
                            }
                        }
                        3 -> {
                            logD("InApp.InAppTouchHelper move to dismiss, action right")
                            release(true, AnimationDirection.SLIDE_RIGHT)
                        }
                        4 -> {
                            logD("InApp.InAppTouchHelper move to dismiss, action bottom")
                            if (touchPoint.y == 1) {
                                release(true, AnimationDirection.SLIDE_DOWN)
                            }
                        }
                    }

                    // Any swipe past the threshold is consumed, even an up or down swipe that does
                    // not match the banner position and so dismisses nothing.
                    return true
                }
            }
        }

        // Taps and short swipes return false, so the web view still receives them.
        return false
    }

    /**
     * 处理返回键事件
     *
     * **/

    private fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        try {
            when {
                // Reacting only to ACTION_DOWN keeps the matching ACTION_UP from triggering the
                // dismissal a second time.
                event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK -> {
                    logD("InApp.IAMController handleBackPress() : on back button pressed")
                    release(true, message?.anim?.animOut ?: AnimationDirection.NONE)
                    return true
                }
            }
        } catch (t: Throwable) {
        }
        return false
    }

    /**
     * Empties the popup, removes it from its parent and destroys the web controller. Any exception
     * thrown along the way is swallowed.
     */
    fun releaseWebView() {
        try {
            logD("InApp.IAMController releaseWebView campaign id: $campaignId")
            popup?.removeAllViews()
            popup?.parent?.also {
                (it as ViewGroup).removeView(popup)
            }
            destroy()
        } catch (t: Throwable) {
        }
    }

    /**
     * With effect set, the popup plays its exit animation in the given direction and tears down
     * the web view when the animation ends. Otherwise it tears down at once. Exceptions are
     * logged.
     */
    fun release(effect: Boolean, direction: AnimationDirection) {
        try {
            if (!released.compareAndSet(false, true)) {
                return
            }
            // Clearing every pending task cancels both the load timeout and a showMessage that is
            // still waiting for its delay.
            handler.removeCallbacksAndMessages(null)
            if (effect) {
                popup?.playExitAnimation(direction) { releaseWebView() }
            } else {
                releaseWebView()
            }
        } catch (t: Throwable) {
            logError(t, StringBuilder("InApp.IAMController release failed: "))
        }
    }

    fun show(test: Boolean, iamMessage: InAppDetail) {
        try {
            testMode = test
            message = iamMessage
            campaignId = iamMessage.id

            // The delay is in seconds, and negative values are clamped to zero. For example, a
            // delay of 3 posts showMessage after 3000 ms, and a delay of -2 posts it at once.
            var delay = iamMessage.delay
            if (delay < 0) {
                delay = 0
            }
            handler.postDelayed({
                showMessage(iamMessage)
            }, delay * 1000L)
        } catch (t: Throwable) {
            release(false, AnimationDirection.NONE)
            logError(t, StringBuilder("InApp.IAMController show in app message failed: "))
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        // Reports the campaign as shown once the web view has been attached to a window.
        InAppMessageManager.instance.showCampaign(testMode, campaignId)
    }

    /**
     * Reports the dismissal, stops listening for attach events and releases the controller. If
     * release already ran, the call does nothing.
     */
    override fun onViewDetachedFromWindow(v: View) {
        attached.set(false)
        getWebView().removeOnAttachStateChangeListener(this)
        InAppMessageManager.instance.dismissCampaign(testMode, campaignId)
        release(false, AnimationDirection.NONE)
    }
}
