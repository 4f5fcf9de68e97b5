/*
 * Checks the settings screen: how it is reached from the main menu, how its summaries follow the
 * chosen values, and, on an extra-large landscape screen, the header list shown beside the chosen
 * section. Texts are read from visible views in layout order, so each expected list holds titles
 * and summaries as they are drawn.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import fr.drarinex.everstream.movies.R;

import static org.junit.Assert.assertEquals;

/**
 * PreferenceActivity and findPreference are deprecated platform APIs.
 */
@SuppressWarnings("deprecation")
public class SettingsTest extends OtherScreensTest {

    @Test
    public void settingsFromMenu() throws Exception {
        Activity settings = menu(mainScreen(), R.id.action_settings);
        assertEquals("[Nom affiché, Moi, Ajouter des amis aux messages, Jamais, Notifications, Sonnerie, "
                        + "Données et synchronisation, Fréquence de synchronisation, 3 heures]",
                Screens.texts(settings.findViewById(android.R.id.list)).toString());
    }

    @Test
    public void summariesFollowTheChosenValues() {
        PreferenceActivity settings = Screens.start(SettingsActivity.class, null);
        assertEquals("1 heure", change(settings, "sync_frequency", "60"));
        assertEquals("Toujours", change(settings, "example_list", "1"));
        assertEquals("Léa", change(settings, "example_text", "Léa"));
        assertEquals("Silencieux", change(settings, "notifications_new_message_ringtone", ""));
    }

    /**
     * Calls the preference's change listener directly with the new value, as a pick in the UI
     * would, and gives the summary that the listener set. For example, "60" for sync_frequency
     * gives "1 heure", and an empty ringtone gives "Silencieux".
     */
    static String change(PreferenceActivity settings, String key, String value) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
        return preference.getSummary().toString();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletListsTheScreens() {
        Activity settings = Screens.start(SettingsActivity.class, null);
        assertEquals("[Général, Notifications, Données et synchronisation, Général, Nom affiché, Moi, Ajouter des amis aux messages, Jamais]",
                Screens.texts(settings.getWindow().getDecorView()).toString());
        ListView headers = (ListView) settings.findViewById(android.R.id.list);
        // Clicking the header at position 2 replaces the section on the right with the data and
        // sync one, while the headers stay.
        headers.performItemClick(headers.getChildAt(2), 2, 2);
        Screens.idle();
        assertEquals("[Général, Notifications, Données et synchronisation, Données et synchronisation, Fréquence de synchronisation, 3 heures]",
                Screens.texts(settings.getWindow().getDecorView()).toString());
    }
}
