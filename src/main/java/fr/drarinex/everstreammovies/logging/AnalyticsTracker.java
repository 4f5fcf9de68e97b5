package fr.drarinex.everstreammovies.logging;

import android.util.Log;

import fr.drarinex.everstreammovies.AppConfig;

/** Adapter for analytics
 *
 */
public class AnalyticsTracker {

	/**
	 * While this is false, trackScreen and trackEvent log nothing. Nothing in this class sets it.
	 */
	static boolean enabled = false;

	private String screenName;

	/** Create analytics tracker for the specified screen
	 */
	public AnalyticsTracker(String screenName) {
		this.screenName = screenName;
		if(!AppConfig.verboseErrors) {

		}
	}


	/** track a screen hit
	 */
	public void trackScreen() {
		// Each hit is labelled with the screen name given to the constructor.
		if(enabled) Log.i("Analytics", "screen Hit: " + screenName);
		if(!AppConfig.verboseErrors) {

		}
	}

	/** track an event
	 * @param category : cf AnalyticsTracker.CATEGORY_...
	 * @param action : cf AnalyticsTracker.ACTION_...
	 */
	public void trackEvent(String category, String action, String eventLabel) {
		if(enabled) Log.i("Analytics", "event Hit: " + screenName + " " + category + " " + action + " " + eventLabel);
		if(!AppConfig.verboseErrors) {

		}
	}


	// categories
	public static String CATEGORY_ADS = "ADS";

	// actions
	public static String ACTION_SHOW_INTERSTITIAL = "show-interstitial";
	public static String ACTION_SHOW_BANNER = "show-banner";
	public static String ACTION_CLICK_INTERSTITIAL = "click-interstitial";
	public static String ACTION_CLICK_BANNER = "click-banner";
}
