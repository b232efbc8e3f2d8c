/*
 * Shows a web page full screen inside a FrameLayout, taking its address from the "Url" intent
 * extra, and lays a close button over the top end corner. The Activity lifecycle and back presses
 * are passed on to CustomWebController. The close button starts hidden. Its visibility is set five
 * seconds after creation, and again each time setCloseVisible is called, both times by asking the
 * controller's isCloseVisible. Once the button has been shown, the back key may also leave the
 * activity. onDestroy detaches the views before it destroys the controller.
 */
package ai.solsavia.web.activity

import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ScreenUtils
import ai.solsavia.web.CustomWebController
import ai.solsavia.web.notch.NotchScreenProvider
import ai.solsavia.web.view.CloseButton
import ai.solsavia.web.view.OnCloseBtnClickListener
import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Keep
import inapp.CloseableJsCallback

@Keep
class WebViewActivity : Activity(), CloseableJsCallback {

    private var mFrameLayout: FrameLayout? = null
    private var mWebController: CustomWebController? = null
    private var mCloseButton: CloseButton? = null
    private var mAllowBack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The notch setting is applied before setContentView; when no handler suits the device,
        // notchScreen is null and the safe call skips it.
        NotchScreenProvider.instance.value.notchScreen?.setDisplayInNotch(this)
        mFrameLayout = FrameLayout(this)
        setContentView(mFrameLayout)
        // url is null when the extra is absent and is still passed to loadUrl unchanged.
        val url = intent.getStringExtra("Url")
        mWebController = CustomWebController(applicationContext, this)
        val webView = mWebController!!.getWebView()
        mFrameLayout?.addView(webView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT))
        mWebController?.loadUrl(url)
        addCloseBtnToAct()
    }

    /**
     * add a close button to activity
     */
    private fun addCloseBtnToAct() {
        if (mWebController != null) {
            val closeButton = CloseButton(this)
            mCloseButton = closeButton
            // A square 36dp button, converted to pixels for this screen.
            val param = FrameLayout.LayoutParams(ScreenUtils.dip2px(this, 36f), ScreenUtils.dip2px(this, 36f))
            param.gravity = Gravity.END or Gravity.TOP
            mCloseButton!!.setVisibility(View.GONE)
            mCloseButton!!.setOnCloseBtnClickListener(object : OnCloseBtnClickListener {
                override fun closeActivity() {
                    finish()
                }
            })
            // addContentView adds the button above the FrameLayout, so it is drawn over the web
            // view rather than inside it.
            addContentView(mCloseButton, param)
            closeBtnRefreshVisibilityDelay()
        }
    }

    private fun closeBtnRefreshVisibilityDelay() {
        if (mWebController != null && mCloseButton != null) {
            // The check runs once, 5000 ms later, on the UI thread through the button's handler;
            // the null checks cover work done after teardown.
            mCloseButton!!.postDelayed({
                if (mWebController != null && mCloseButton != null) {
                    if (mWebController!!.isCloseVisible()) {
                        // mAllowBack is only ever set to true, here and in setCloseVisible, so
                        // once the button has been shown, back stays allowed for the life of the
                        // activity.
                        mAllowBack = true
                        if (mCloseButton == null) return@postDelayed
                        mCloseButton!!.setVisibility(View.VISIBLE)
                    } else {
                        if (mCloseButton == null) return@postDelayed
                        mCloseButton!!.setVisibility(View.GONE)
                    }
                }
            }, 5000)
        }
    }

    override fun close() {
        finish()
    }

    override fun onBackPressed() {
        if (mWebController != null) {
            // The controller always receives the back press first; super.onBackPressed only runs
            // when there is no controller or mAllowBack is true.
            mWebController!!.onBackPressed()
            if (!mAllowBack) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the web view from the layout before the controller is destroyed.
        mFrameLayout?.removeAllViews()
        mWebController?.destroy()
    }

    override fun onPause() {
        super.onPause()
        mWebController?.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        mWebController?.onResume(this)
    }

    override fun setCloseVisible(visible: Boolean) {
        // This may be called from a non-UI thread, so calls after destruction are dropped and the
        // view work is moved onto the UI thread.
        if (ContextUtils.isDestroyed(this)) {
            return
        }
        if (mWebController != null && mCloseButton != null) {
            this.runOnUiThread {
                // The shown state comes from the controller's isCloseVisible, the same check that
                // the delayed refresh uses.
                if (mWebController!!.isCloseVisible()) {
                    mAllowBack = true;
                    if (mCloseButton == null) return@runOnUiThread
                    mCloseButton!!.setVisibility(View.VISIBLE)
                } else {
                    if (mCloseButton == null) return@runOnUiThread
                    mCloseButton!!.setVisibility(View.GONE)
                }
            }
        }
    }

}
