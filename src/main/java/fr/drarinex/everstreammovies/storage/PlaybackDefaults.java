/*
 * Picks two integer codes from AppConfig. Pro users get -1. Otherwise the code is a configured
 * value when its flag is set, else 0. For example, with debugLogging true and threadPoolSize 4,
 * getPrimaryCode returns 4.
 */
package fr.drarinex.everstreammovies.storage;

import fr.drarinex.everstreammovies.AppConfig;

public class PlaybackDefaults {
    public static int getPrimaryCode() {
        if (AppConfig.isProUser())
            return -1;
        return AppConfig.debugLogging ? AppConfig.threadPoolSize : 0;
    }

    public static int getSecondaryCode() {
        if (AppConfig.isProUser())
            return -1;
        return AppConfig.analyticsEnabled ? AppConfig.maxRetries : 0;
    }
}
