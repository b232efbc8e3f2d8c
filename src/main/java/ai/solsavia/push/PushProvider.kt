/*
 * A lazily created singleton that keeps the push token registered. init fetches a token and
 * subscribes to foreground and user-ID change events. A foreground event or an ID change each
 * request the token again. A token request tries FCM first and falls back to HMS, and it registers
 * any non-empty result. Foreground events also report the notification subscribe status whenever
 * it differs from the last value seen.
 */
package ai.solsavia.push

import ai.solsavia.analyse.core.AnalyseManager
import ai.solsavia.common.LifecycleManager
import ai.solsavia.common.OnAppStatusChangedListener
import ai.solsavia.common.OnIdChangeListener
import ai.solsavia.common.log.logD
import android.app.Activity
import androidx.annotation.Keep
import inapp.FirebaseUtil
import inapp.NotificationHelper
import inapp.PushMessageHandler
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

@Keep
class PushProvider private constructor() : OnAppStatusChangedListener, OnIdChangeListener {

    @Keep
    companion object {

        @get:Keep
        @JvmStatic
        val instance: PushProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PushProvider() }

    }

    /**
     * Set while a token request is in flight so overlapping triggers are skipped. It is cleared in
     * the listener's onToken.
     */
    private val isRequestToken = AtomicBoolean(false)

    /**
     * Null until the first foreground event, so that event always reports a status.
     */
    private var needTrackPushSubscribe: Boolean? = null

    fun init() {
        requestToken()
        LifecycleManager.addOnAppStatusChangedListener(this)
        AnalyseManager.getInstance().addOnIdChangeListener(this)
    }

    /**
     *   打开应用时 更新 token
     */
    override fun onForeground(activity: Activity, fromLaunch: Boolean) {
        requestToken()
        val enabled = NotificationHelper.areNotificationsEnabled()
        // Example: last seen true, now false, so "unsubscribe" is reported. If it was true and is
        // still true, nothing is sent.
        if (null == needTrackPushSubscribe || needTrackPushSubscribe != enabled) {
            AnalyseManager.getInstance().userOperation("#user_set", JSONObject().apply {
                put("#push_subscribe_status", if (enabled) "opt-in" else "unsubscribe")
            })
        }
        // 重置
        needTrackPushSubscribe = enabled
    }

    /**
     *   切换账号
     */
    override fun onIdChange(ssid: String?) {
        logD("User SSID change, request push token..")
        requestToken()
    }

    override fun onBackground(activity: Activity, fromLaunch: Boolean) {}


    interface TokenListener {
        fun onToken(type: EmPush.PushType, token: String?)
    }

    private fun requestToken() {
        if (isRequestToken.get()) return logD("PushProvider request token ongoing return..")
        isRequestToken.set(true)
        getToken(object : TokenListener{
            override fun onToken(type: EmPush.PushType, token: String?) {
                // Cleared before the token is checked, so a failed or empty fetch still allows the
                // next trigger to retry.
                isRequestToken.set(false)
                if (!token.isNullOrEmpty()) {
                    PushMessageHandler.registerPushToken(token, type)
                }
            }
        })
    }

    private fun getToken(listener: TokenListener) {
        logD("PushProvider request FCM token...")
        // HmsTokenRequest turns an empty FCM result into an HMS fetch, so the listener gets one
        // final token.
        FirebaseUtil.fetchToken(HmsTokenRequest(listener))
    }

}
