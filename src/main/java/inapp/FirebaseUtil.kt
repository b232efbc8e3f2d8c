/*
 * Checks whether the Firebase messaging SDK is present and requests the current FCM registration
 * token, passing it to a callback asynchronously. A failed task or an exception while starting the
 * request reaches the callback as a null token, and both outcomes are logged.
 */
package inapp

import inapp.ErrorLogUtils.logError
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.push.HmsTokenRequest

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

internal object FirebaseUtil {
    internal interface TokenCallback {
        fun onFcmToken(token: String?)
    }

    /**
     * Computed once on first access. The class lookup succeeds only when the messaging SDK is
     * linked, and a missing class is logged and yields false.
     */
    val hasFirebase: Boolean by lazy {
        try {
            Class.forName("com.google.firebase.messaging.RemoteMessage")
            true
        } catch (th: Throwable) {
            logError(th, StringBuilder().append("Firebase messaging SDK not integration: "))
            false
        }
    }

    fun fetchToken(callback: TokenCallback?) {
        try {
            val app = ContextUtils.getApplication()
            if (app != null) {
                // Makes sure the default app exists before FirebaseMessaging.getInstance() is
                // used.
                FirebaseApp.initializeApp(app)
            }
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
                var token: String? = null
                if (task.isSuccessful) {
                    token = task.result
                }
                sLogW("FirebaseUtil Fetching FCM registration token: $token")
                if (callback != null) {
                    (callback as HmsTokenRequest).onFcmToken(token)
                }
            }
        } catch (t: Throwable) {
            sLogW("FirebaseUtil Fetching FCM registration token failed: ${t.message}")
            (callback as HmsTokenRequest?)?.onFcmToken(null)
        }
    }
}
