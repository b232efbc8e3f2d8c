// Stand-in for the ad adapter's formats.
package format;

public enum ScarAdFormat {
    INTERSTITIAL, BANNER, REWARDED
}
