// Stand-in for the ad adapter's signal callback: the signal for a placement, or an error.
package collector;

public interface SignalCallback {
    void onSignalsCollected(String placementId, String signal);

    void onSignalsCollectionFailed(String errorMessage);
}
