/*
 * Stand-in for the ad network library (not rebuilt here): the ad placements and the ad units that
 * the server may announce. The instance is never initialised, so no ad is ever shown.
 */
package fr.drarinex.ads;

import java.util.ArrayList;

public class AdRegistry {
    public static AdRegistry instance = new AdRegistry();
    public static boolean debugMode = false;

    public static String bannerMediationPlacement = "banner-mediation";
    public static String bannerDirectPlacement = "banner-direct";
    public static String bannerVideoPlacement = "banner-video";
    public static String interstitialMediationPlacement = "interstitial-mediation";
    public static String interstitialVideoPlacement = "interstitial-video";

    public boolean initialized = false;
    public ArrayList<AdUnit> units = new ArrayList<AdUnit>();

    public static class AdUnit {
        public String adNetwork;
        public String placement;
        public String adUnitId;
    }
}
