// Stand-in for the ad adapter's signal collector base.
package collector;

import android.content.Context;

import com.unity3d.scar.adapter.common.a_2;

import format.ScarAdFormat;

public abstract class SignalCollectorBase {
    public abstract void collectSignal(Context context, String placementId, ScarAdFormat adFormat, a_2 listener, SignalCallback signalCallback);

    public abstract void collectSignalWithoutPlacement(Context context, ScarAdFormat adFormat, a_2 listener, SignalCallback signalCallback);

    public void reportError(String errorMessage, a_2 listener, SignalCallback signalCallback) {
        signalCallback.onSignalsCollectionFailed(errorMessage);
    }
}
