// Stand-in for the ad adapter's query-info listener.
package collector;

import com.google.android.gms.ads.query.QueryInfo;

public interface QueryInfoListener {
    void onSuccess(String placementId, String query, QueryInfo queryInfo);

    void onFailure(String errorMessage);
}
