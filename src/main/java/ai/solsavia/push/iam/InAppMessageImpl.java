/*
 * Implements InAppHandler by passing the user id, app info and device info unchanged to
 * showInAppIfPossible on the shared InAppMessageManager instance.
 */
package ai.solsavia.push.iam;

import ai.solsavia.analyse.core.iam.InAppHandler;

import androidx.annotation.Keep;

import org.json.JSONObject;

@Keep
public final class InAppMessageImpl implements InAppHandler {
    @Override // ai.solsavia.analyse.core.iam.InAppHandler
    public void showInAppIfPossible(String userId, JSONObject appInfo, JSONObject deviceInfo) {
        InAppMessageManager.Companion.getInstance().showInAppIfPossible(userId, appInfo, deviceInfo);
    }
}
