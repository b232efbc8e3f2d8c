// Stand-in for the Adjust SDK's attribution: where the install came from ("Organic" when no
// campaign brought it).
package com.adjust.sdk;

public class AdjustAttribution {
    public String network = "Organic";
    public String campaign;
    public String adgroup;
    public String creative;
    public String fbInstallReferrer;
}
