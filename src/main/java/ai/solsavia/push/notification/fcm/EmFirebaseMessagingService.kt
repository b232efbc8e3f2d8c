/*
 * Receives Firebase Cloud Messaging callbacks and forwards them to EmPush. Incoming messages are
 * handed over only when EmPush recognizes them as its own, and each new token is registered as an
 * FCM token.
 */
package ai.solsavia.push.notification.fcm

import ai.solsavia.common.log.logD
import ai.solsavia.push.EmPush
import androidx.annotation.Keep
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * 请注意，此类需要对您的应用程序可见。因此，此类及其方法名称不应使用混淆工具进行混淆
 */
@Keep
internal class EmFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        logD("FirebaseMessagingService onMessageReceived: ${message.data}")
        // Messages that EmPush does not recognize are dropped here.
        if (EmPush.isEmPushMessage(message)) {
            EmPush.handleRemoteMessage(message)
        }
    }

    override fun onNewToken(token: String) {
        logD("FirebaseMessagingService onNewToken: $token")
        // 将新令牌注册到 EmPush。
        EmPush.registerPushToken(token, EmPush.PushType.FCM)
    }
}
