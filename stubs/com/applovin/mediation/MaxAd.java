// Stand-in for AppLovin MAX: the ad whose impression brought revenue.
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getAdUnitId();

    MaxAdFormat getFormat();

    String getNetworkName();

    String getNetworkPlacement();

    String getRevenuePrecision();
}
