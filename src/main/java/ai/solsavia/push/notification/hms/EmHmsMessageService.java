/*
 * Receives HMS push callbacks and hands them to EmPush. A new token from either onNewToken
 * overload is logged and registered as an HMS token, and an incoming message is logged and passed
 * on only when EmPush recognises it as its own.
 */
package ai.solsavia.push.notification.hms;

import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.push.EmPush;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import inapp.StringBuilders;

@Keep
public final class EmHmsMessageService extends HmsMessageService {
    @Override // com.huawei.hms.push.HmsMessageService
    public void onNewToken(String token) {
        DevLogKt.logD("HmsMessageService onNewToken : " + token);
        EmPush.registerPushToken(token, EmPush.PushType.HMS);
    }

    @Override // com.huawei.hms.push.HmsMessageService
    public void onNewToken(String token, Bundle bundle) {
        DevLogKt.logD("HmsMessageService onNewToken : " + token);
        EmPush.registerPushToken(token, EmPush.PushType.HMS);
    }

    @Override // com.huawei.hms.push.HmsMessageService
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A null message is logged as null instead of throwing, since getData is only called on a
        // non-null message.
        DevLogKt.logD(StringBuilders.newBuilder("HmsMessageService onMessageReceived: ").append(remoteMessage != null ? remoteMessage.getData() : null).toString());
        EmPush.Companion companion = EmPush.Companion;
        // Messages that fail this check are logged and then dropped.
        if (companion.isEmPushMessage(remoteMessage)) {
            companion.handleRemoteMessage(remoteMessage);
        }
    }
}
