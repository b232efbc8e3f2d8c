/*
 * Collects Google Mobile Ads query-info signals for a placement and ad format. collectSignal
 * builds a default ad request, wraps the caller's listener and callback in a ScarQueryInfoListener
 * behind a QueryInfoCallback, and starts QueryInfo.generate. The result arrives later through that
 * callback. A request without a placement gets an error report instead.
 */
package app.ads.signal;

import android.content.Context;

import collector.ScarQueryInfoListener;
import collector.SignalCallback;
import collector.SignalCollectorBase;
import collector.SignalFactory;

import format.ScarAdFormat;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

public class ScarSignalProvider extends SignalCollectorBase {
    private SignalFactory signalFactory;

    public ScarSignalProvider(SignalFactory signalFactory) {
        this.signalFactory = signalFactory;
    }

    @Override
    public void collectSignal(
            Context context,
            String placementId,
            ScarAdFormat adFormat,
            com.unity3d.scar.adapter.common.a_2 listener,
            SignalCallback signalCallback) {
        AdRequest request = new AdRequest.Builder().build();
        // The placement id becomes the ad unit id that QueryInfoCallback hands back on success.
        QueryInfoCallback queryInfoCallback = new QueryInfoCallback(placementId, new ScarQueryInfoListener(listener, signalFactory, signalCallback));
        QueryInfo.generate(context, toAdFormat(adFormat), request, queryInfoCallback);
    }

    @Override
    public void collectSignalWithoutPlacement(
            Context context,
            ScarAdFormat adFormat,
            com.unity3d.scar.adapter.common.a_2 listener,
            SignalCallback signalCallback) {
        reportError("GMA v2000 - SCAR signal retrieval without a placementId not relevant", listener, signalCallback);
    }

    /**
     * Any format other than interstitial, banner or rewarded falls back to BANNER.
     */
    public AdFormat toAdFormat(ScarAdFormat adFormat) {
        switch (adFormat) {
            case INTERSTITIAL:
                return AdFormat.INTERSTITIAL;
            case BANNER:
                return AdFormat.BANNER;
            case REWARDED:
                return AdFormat.REWARDED;
            default:
                return AdFormat.BANNER;
        }
    }
}
