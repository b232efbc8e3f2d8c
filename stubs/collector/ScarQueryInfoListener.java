// Stand-in for the ad adapter's listener: keeps the query info and hands the signal on.
package collector;

import com.google.android.gms.ads.query.QueryInfo;

import com.unity3d.scar.adapter.common.a_2;

public class ScarQueryInfoListener implements QueryInfoListener {
    private final SignalFactory signalFactory;
    private final SignalCallback signalCallback;

    public ScarQueryInfoListener(a_2 listener, SignalFactory signalFactory, SignalCallback signalCallback) {
        this.signalFactory = signalFactory;
        this.signalCallback = signalCallback;
    }

    @Override
    public void onSuccess(String placementId, String query, QueryInfo queryInfo) {
        signalFactory.queryInfos.put(placementId, queryInfo);
        signalCallback.onSignalsCollected(placementId, query);
    }

    @Override
    public void onFailure(String errorMessage) {
        signalCallback.onSignalsCollectionFailed(errorMessage);
    }
}
