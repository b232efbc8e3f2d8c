// Stand-in for the ad adapter's query-info listener.
package collector;

import c4.QueryInfo;

public interface QueryInfoListener {
    void onSuccess(String placementId, String query, QueryInfo queryInfo);

    void onFailure(String errorMessage);
}
