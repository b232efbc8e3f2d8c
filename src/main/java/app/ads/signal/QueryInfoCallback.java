/*
 * Adapts a Google Mobile Ads query-info generation callback to a QueryInfoListener. On success it
 * adds the ad unit id given at construction to the result; on failure it passes only the error
 * message.
 */
package app.ads.signal;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import collector.QueryInfoListener;

public class QueryInfoCallback extends QueryInfoGenerationCallback {
    private String adUnitId;
    private QueryInfoListener listener;

    public QueryInfoCallback(String adUnitId, QueryInfoListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    @Override
    public void onFailure(String errorMessage) {
        listener.onFailure(errorMessage);
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        listener.onSuccess(adUnitId, queryInfo.getQuery(), queryInfo);
    }
}
