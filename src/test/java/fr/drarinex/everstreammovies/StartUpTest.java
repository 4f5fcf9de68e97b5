/*
 * Checks how the main screen acts on the start-up ping answer, and how it handles favourites saved
 * by an older version. The test sets up the server data or the preferences before the screen
 * starts, then reads the dialogs, stored preferences and intents that result.
 */
package fr.drarinex.everstreammovies;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.storage.FavoriteStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: what the start-up ping asks for, and the old favourites migration. */
public class StartUpTest extends JobTest {

    /** The shown dialogs by their text. */
    private static Map<String, AlertDialog> dialogs() {
        // Keyed by text, so two dialogs with the same text would fold into one entry, and a later
        // one would replace the earlier.
        Map<String, AlertDialog> byText = new HashMap<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            byText.put(text(d), (AlertDialog) d);
        return byText;
    }

    @Test
    public void pingAnswer() throws Exception {
        // Gson's parseString is lenient, so single quotes and unquoted names are accepted. The
        // answer carries a message, a blocking notice, a critical update and the module settings.
        server.data.add("ping", JsonParser.parseString("{text:'Bienvenue', blocking:{text:'Service fermé', url:'http://media-server.example/fin'},"
                + " update:{text:'Nouvelle version', url:'http://media-server.example/app.apk', critical:true},"
                + " synapps:{enabled:false, version:5, url:'http://media-server.example/module.apk'}, notifyUrl:'http://media-server.example/notify'}"));
        MainActivity main = mainScreen();
        // The three dialogs are the welcome message, the blocking notice and the update.
        Screens.waitUntil(() -> dialogs().size() == 3);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        // The module settings and the notify URL are stored even though the module is not enabled.
        assertEquals(5, prefs.getInt("synapps_version", 0));
        assertEquals("http://media-server.example/module.apk", prefs.getString("synapps_url", null));
        assertEquals("http://media-server.example/notify", prefs.getString("notifyurl", null));
        assertTrue(dialogs().containsKey("Bienvenue"));

        // The neutral button of the update dialog queues the download with the system
        // DownloadManager.
        press(dialogs().get("Nouvelle version"), DialogInterface.BUTTON_NEUTRAL);
        DownloadManager downloads = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://media-server.example/app.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        waitAlert("Installation en cours");
        // The install alert leaves the main screen open even though the update is critical.
        assertFalse(main.isFinishing());

        // Only the blocking notice's button opens its page and finishes the main screen.
        press(dialogs().get("Service fermé"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://media-server.example/fin", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void oldFavouritesMigration() {
        // The favourite is saved before login, as an older install would have left it.
        FavoriteStore.instance.addFavorite(new Media().setId("m1").setTitle("Le Dernier Rivage").setYear("2024"));
        logIn();
        // With no stored version, start-up treats the saved data as coming from an older version.
        // It then clears the favourites and stores the current version.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().remove("version").commit();
        MainActivity main = Screens.start(MainActivity.class, null);
        waitAlert("n'est pas compatible avec les anciens favoris");
        assertFalse(FavoriteStore.instance.hasFavorites());
        assertEquals(37, PreferenceManager.getDefaultSharedPreferences(context()).getInt("version", 0));

        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button sends the old list through a chooser. Each favourite shows as title
        // and year followed by its watched state.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Liste de vos favoris :\n\nLe Dernier Rivage - 2024\n  Non visionné !\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
