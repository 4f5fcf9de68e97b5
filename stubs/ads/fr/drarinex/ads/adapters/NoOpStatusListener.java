/*
 * Stand-in for the ad network library (not rebuilt here): ad status callbacks that do nothing.
 */
package fr.drarinex.ads.adapters;

public class NoOpStatusListener {
    public void onLoaded(String adapter) {
    }

    public void onFailed(String adapter) {
    }

    public void onShown(String adapter) {
    }

    public void onClosed(String adapter) {
    }
}
