/*
 * Holds one ad impression's revenue details, filled through chainable setters, and reports them as
 * an "#ad_impr" event. Each setter stores its value and returns the same object so calls can be
 * chained. track hands the work to a single-thread pool, which sanitizes and merges any extra
 * properties first and then writes the fixed ad fields over them. The event goes to AnalyseManager
 * and is followed at once by a flush.
 */
package ai.solsavia.analyse;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.analyse.util.SingleThreadUtils;

import androidx.annotation.Keep;

import inapp.ErrorLogUtils;
import inapp.JsonUtils;
import inapp.PropertySanitizer;

import org.json.JSONObject;

/**
 * AdRevenue API
 */
@Keep
public class EmAdRevenue {
    public static final String AD_REVENUE_ADMOB = "AdMob";
    public static final String AD_REVENUE_APPLOVIN_MAX = "AppLovin(MAX)";
    public static final String AD_REVENUE_IRONSOURCE = "ironSource";
    public static final String AD_REVENUE_UNITY = "Unity";
    public static final String AD_REVENUE_CHARTBOOST = "Chartboost";
    public static final String AD_REVENUE_ADMOST = "Admost";
    public static final String AD_REVENUE_PUBLISHER = "Publisher";
    private String mAdSource;
    private double mRevenue;
    private String mCurrency;
    private String mAdUnitId;
    private String mAdFormat;
    private String mAdNetwork;
    private String mAdPlacementId;
    private String mAdInstanceId;
    private String mAdInstanceName;
    private String mAdPrecision;

    /**
     * Optional caller-supplied properties; null or empty means only the fixed ad fields are sent.
     */
    private JSONObject mExtraProperties;

    public EmAdRevenue(String adSource) {
        // USD is only the starting value: setRevenue always replaces it, even with null, and
        // without setRevenue the event carries revenue 0.0 in USD.
        mCurrency = "USD";
        mAdSource = adSource;
    }

    public EmAdRevenue setAdFormat(String format) {
        mAdFormat = format;
        return this;
    }

    public EmAdRevenue setAdInstanceId(String instanceId) {
        mAdInstanceId = instanceId;
        return this;
    }

    public EmAdRevenue setAdInstanceName(String instanceName) {
        mAdInstanceName = instanceName;
        return this;
    }

    public EmAdRevenue setAdNetwork(String network) {
        mAdNetwork = network;
        return this;
    }

    public EmAdRevenue setAdPlacementId(String placementId) {
        mAdPlacementId = placementId;
        return this;
    }

    public EmAdRevenue setAdPrecision(String precision) {
        mAdPrecision = precision;
        return this;
    }

    public EmAdRevenue setAdUnitId(String unitId) {
        mAdUnitId = unitId;
        return this;
    }

    public EmAdRevenue setExtra(JSONObject extraProperties) {
        mExtraProperties = extraProperties;
        return this;
    }

    public EmAdRevenue setRevenue(double revenue, String currency) {
        mRevenue = revenue;
        mCurrency = currency;
        return this;
    }

    @Override
    public String toString() {
        return "EmAdRevenue{" +
                "adSource=" + mAdSource +
                ", revenue=" + mRevenue +
                ", adCurrency='" + mCurrency + '\'' +
                ", adUnitId='" + mAdUnitId + '\'' +
                ", adFormat='" + mAdFormat + '\'' +
                ", adNetwork='" + mAdNetwork + '\'' +
                ", adPlacementId='" + mAdPlacementId + '\'' +
                ", adInstanceId='" + mAdInstanceId + '\'' +
                ", adInstanceName='" + mAdInstanceName + '\'' +
                ", adPrecision='" + mAdPrecision + '\'' +
                ", properties='" + mExtraProperties + '\'' +
                '}';
    }

    public void track() {
        // The lambda reads the fields when the pool runs it, not when track is called, so setters
        // called on the same object after track can change what is sent.
        SingleThreadUtils.getSinglePool().execute(() -> {
            JSONObject properties = new JSONObject();
            try {
                // If sanitizing or merging fails, the error is logged and the second block still
                // runs, so the event goes out with just the fixed fields.
                PropertySanitizer.sanitizeProperties(mExtraProperties, "#", null);

                if (mExtraProperties != null && mExtraProperties.length() > 0) {
                    JsonUtils.merge(mExtraProperties, properties, null);
                }
            } catch (Throwable tr) {
                ErrorLogUtils.logError(tr, new StringBuilder().append("track AdImpression error: "));
            }
            try {
                // These puts come after the merge, so a fixed key such as #currency replaces any
                // extra property with the same name. On Android, put with a null value removes the
                // key, so string fields that were never set are left out of the event.
                properties.put("#ad_mediation", mAdSource);
                // A NaN or infinite revenue makes put throw JSONException; it is logged, and the
                // event is neither tracked nor flushed.
                properties.put("#em_revenue", mRevenue);
                properties.put("#currency", mCurrency);
                properties.put("#ad_unit_id", mAdUnitId);
                properties.put("#ad_format", mAdFormat);
                properties.put("#ad_network", mAdNetwork);
                properties.put("#ad_placement_id", mAdPlacementId);
                properties.put("#ad_instance_id", mAdInstanceId);
                properties.put("#ad_instance_name", mAdInstanceName);
                properties.put("#ad_precision", mAdPrecision);
                AnalyseManager.getInstance().trackInternal("#ad_impr", properties);
                AnalyseManager.getInstance().flush();
            } catch (Throwable tr) {
                ErrorLogUtils.logError(tr, new StringBuilder().append("track AdImpression error: "));
            }
        });
    }
}
