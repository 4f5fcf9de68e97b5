/*
 * Removes a flag key from the default shared preferences and commits at once, so the next check
 * finds it unset.
 */
package onboarding.prefs.store.flags;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * One-time hints: a reset flag lets its hint show again.
 */
public class ShowFlags {

    public static void reset(Context context, String flag) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(flag).commit();
    }
}
