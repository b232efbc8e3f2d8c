/*
 * Receives the FCM token fetch result and falls back to fetching an HMS token when FCM gives
 * nothing. A non-empty FCM token goes straight to the listener as FCM. Otherwise the HMS request
 * runs through ExecutorUtils and reports its own result as HMS.
 */
package ai.solsavia.push

import ai.solsavia.common.log.logD
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import android.content.Context
import com.huawei.hms.aaid.HmsInstanceId
import inapp.ErrorLogUtils
import inapp.FirebaseUtil
import inapp.HmsTokenFetcher

internal class HmsTokenRequest(private val listener: PushProvider.TokenListener) : FirebaseUtil.TokenCallback {

    override fun onFcmToken(token: String?) {
        logD("PushProvider request FCM token end... $token")
        // A null or "" FCM token triggers the HMS request off the callback's thread.
        if (token.isNullOrEmpty()) ExecutorUtils.execute { requestHmsToken(listener) }
        else listener.onToken(EmPush.PushType.FCM, token)
    }

    companion object {

        fun requestHmsToken(listener: PushProvider.TokenListener) {
            logD("PushProvider request HMS token..")
            var token: String? = null
            try {
                val application = ContextUtils.getApplication() as Context
                val appId = HmsTokenFetcher.getHmsAppId()
                // Without an HMS app id no fetch happens, and the token stays null.
                if (appId != null) {
                    token = HmsInstanceId.getInstance(application).getToken(appId, "HCM")
                    sLogW("h Fetching HMS registration token: $token")
                }
            } catch (e: Throwable) {
                // 打印日志
                ErrorLogUtils.logError(e, StringBuilder().append("h").append(" Fetching HMS registration token error: "))
            }
            logD("PushProvider request HMS token end... $token")

            // Reached after success, a missing app id or a caught error, so the listener always
            // hears back, possibly with null.
            listener.onToken(EmPush.PushType.HMS, token)
        }

    }

}
