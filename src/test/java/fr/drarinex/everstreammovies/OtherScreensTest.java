/*
 * Helpers shared by the other screens' tests: choosing a menu item to reach a screen, reading a
 * text view, reading an int preference, and unwrapping a chooser's intent. They read what
 * Robolectric recorded, so each must be called after the action that produced it.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import fr.drarinex.everstreammovies.preferences.PreferenceHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests of the other screens (person, about, drawer, donation, purchase,
 * settings, deep link, add-on module).
 */
public abstract class OtherScreensTest extends JobTest {

    /** Chooses the menu item and starts the screen it asks for. */
    static Activity menu(Activity main, int item) throws Exception {
        shadowOf(main).clickMenuItem(item);
        return Screens.next(main);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int pref(String key) {
        // Gives -1 when the key is absent, so a test can tell an unset preference from 0.
        return PreferenceHelper.getInt(context(), key, -1);
    }

    /** The intent offered by the last chooser the activity started. */
    static Intent chosen(Activity activity) {
        // getNextStartedActivity takes the recorded intent off the queue. The chooser carries the
        // intent it was asked to offer in EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
