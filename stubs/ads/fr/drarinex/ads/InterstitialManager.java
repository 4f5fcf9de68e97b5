/*
 * Stand-in for the ad network library (not rebuilt here): an interstitial that is never shown.
 */
package fr.drarinex.ads;

import android.app.Activity;

import fr.drarinex.ads.adapters.NoOpStatusListener;

public class InterstitialManager {

    public InterstitialManager(Activity activity, String placement, NoOpStatusListener listener) {
    }

    public boolean show(boolean moviesOnly) {
        return false;
    }

    public String getNetworkName() {
        return "none";
    }
}
