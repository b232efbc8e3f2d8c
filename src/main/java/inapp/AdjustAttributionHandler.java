/*
 * Reads an Adjust attribution, or fetches the current one from the Adjust SDK when given null, and
 * records its campaign fields as user properties in the analytics manager. The method skips input
 * that is not an attribution and skips organic installs. accept drives the flow: saveAttribution
 * fills the four instance fields, then buildUserProperties reads them back into a JSON object.
 * Those fields are mutable state shared between the two calls, so saveAttribution must run first.
 * Any throwable along the way is logged and does not propagate out of accept.
 */
package inapp;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.log.SLogKt;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustAttributionHandler implements ObjectCallback {
    public static final String TAG = AdjustAttributionHandler.class.getSimpleName() + ": ";

    // Utm 关键字（归因来源、广告系列、广告组、广告内容）
    public String network = null;
    public String campaign = null;
    public String adGroup = null;
    public String creative = null;

    @Override
    public void accept(Object target) {
        try {
            if (target == null) {
                // A null argument is replaced by the SDK's current attribution; if that is also
                // null, the instanceof check below rejects it.
                target = Adjust.getAttribution();
            }
            if (!(target instanceof AdjustAttribution)) {
                SLogKt.sLogW(" adjust conversion data sync return, not instanceof AdjustAttribution");
                return;
            }
            AdjustAttribution adjustAttribution = (AdjustAttribution) target;
            // Organic installs carry no campaign data, so nothing is stored or sent. The
            // comparison ignores case and is null-safe because the literal is the receiver.
            if ("Organic".equalsIgnoreCase(adjustAttribution.network)) {
                SLogKt.sLogD(TAG + " adjust conversion data sync return, Organic install");
                return;
            }
            saveAttribution(adjustAttribution);

            JSONObject user = buildUserProperties();
            AnalyseManager.getInstance().userSetOnce(user);
            DevLogKt.logD(TAG + " adjust conversion data sync success");
        } catch (Throwable e) {
            ErrorLogUtils.logError(e, new StringBuilder().append(TAG).append(" adjust conversion data sync error: "));
        }
    }

    public final void saveAttribution(AdjustAttribution adjustAttribution) {
        // A Facebook install referrer takes precedence over Adjust's own fields. Its keys map one
        // level down: campaign_group_name becomes campaign, campaign_name becomes adGroup and
        // adgroup_name becomes creative.
        if (TextUtils.isEmpty(adjustAttribution.fbInstallReferrer)) {
            network = adjustAttribution.network;
            campaign = adjustAttribution.campaign;
            adGroup = adjustAttribution.adgroup;
            creative = adjustAttribution.creative;
        } else {
            String fbInstallReferrer = adjustAttribution.fbInstallReferrer;
            try {
                // If the referrer is not valid JSON, this constructor throws before any field is
                // assigned. The fields then keep their earlier values, which are null on a fresh
                // handler. A missing key yields an empty string from optString.
                JSONObject fbInstallReferrerObj = new JSONObject(fbInstallReferrer);
                network = fbInstallReferrerObj.optString("publisher_platform");
                campaign = fbInstallReferrerObj.optString("campaign_group_name");
                adGroup = fbInstallReferrerObj.optString("campaign_name");
                creative = fbInstallReferrerObj.optString("adgroup_name");
            } catch (Throwable e) {
                ErrorLogUtils.logError(e,
                        new StringBuilder().append(TAG)
                        .append(" adjust conversion data fbInstallReferrer not json data: "));
            }
        }
    }

    /**
     * 创建用户属性
     *
     * @return 用户属性
     * @throws JSONException json异常
     */
    public final JSONObject buildUserProperties() throws JSONException {
        JSONObject userProperties = new JSONObject();
        // Null or empty values become "NONE", so all four utm keys are always present; for
        // example, network "" gives "#utm_source": "NONE".
        userProperties.put("#utm_source", !TextUtils.isEmpty(network) ? network : "NONE");
        userProperties.put("#utm_campaign", !TextUtils.isEmpty(campaign) ? campaign : "NONE");
        userProperties.put("#utm_adset", !TextUtils.isEmpty(adGroup) ? adGroup : "NONE");
        userProperties.put("#utm_ad", !TextUtils.isEmpty(creative) ? creative : "NONE");
        userProperties.put("#mmp", "aj"); // 用户来源 aj: adjust
        return userProperties;
    }
}
