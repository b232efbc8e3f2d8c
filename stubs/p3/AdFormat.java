// Stand-in for the mobile-ads SDK's ad formats.
package p3;

public enum AdFormat {
    INTERSTITIAL, BANNER, REWARDED
}
