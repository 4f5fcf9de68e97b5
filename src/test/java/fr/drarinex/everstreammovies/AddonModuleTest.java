/*
 * Tests how the main screen handles the add-on module that the ping can enable. A recent enough
 * module is launched for a result: data of the form "200#id" opens that movie, and any other
 * result is toasted. A missing module offers a download from the ping's url. An older module asks
 * for an update, and accepting it finishes the main screen. Before each case, start prepares the
 * ping data, the stored preferences and the installed package.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddonModuleTest extends OtherScreensTest {

    /**
     * The test server's ping module object; start edits it, and the tests read the expected
     * version and url from it.
     */
    JsonObject synapps;

    /**
     * The main screen when the ping enables the module, with the given version installed (0: none).
     * The status is stored as by an earlier start: the ping posts the start-up before it stores it.
     */
    MainActivity start(int installed) {
        synapps = server.data.getAsJsonObject("ping").getAsJsonObject("synapps");
        // Enabled in the ping answer as well, so this start keeps the module on.
        synapps.addProperty("enabled", true);
        PreferenceHelper.putBoolean(context(), PreferenceHelper.KEY_SYNAPPS_ENABLED, true);
        PreferenceHelper.putInt(context(), PreferenceHelper.KEY_SYNAPPS_VERSION, synapps.get("version").getAsInt());
        PreferenceHelper.putString(context(), PreferenceHelper.KEY_SYNAPPS_URL, synapps.get("url").getAsString());
        // 0 leaves the package out, so the module counts as missing; any other value installs it
        // with that version code.
        if (installed > 0) {
            PackageInfo module = new PackageInfo();
            module.packageName = "fr.drarinex.synapps";
            module.versionCode = installed;
            shadowOf(context().getPackageManager()).installPackage(module);
        }
        return mainScreen();
    }

    @Test
    public void moduleResultOpensItsMovie() throws Exception {
        final MainActivity main = start(3);
        Intent launched = launched(main);
        assertEquals("fr.drarinex.synapps.MainActivity", launched.getComponent().getClassName());
        // Result data with the 200 prefix and a movie id should open that movie's detail screen,
        // whose title is checked below.
        shadowOf(main).receiveResult(launched, Activity.RESULT_OK, new Intent().setData(Uri.parse("200#m3")));
        // The movie opens only after an asynchronous step, so the test polls until a start is
        // queued.
        Screens.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("Les Jardins de Mars", Screens.next(main).getTitle());
    }

    @Test
    public void otherResultsShowAToast() {
        MainActivity main = start(4);
        Intent launched = launched(main);
        // Any other result data is shown as a toast, unchanged.
        shadowOf(main).receiveResult(launched, Activity.RESULT_OK, new Intent().setData(Uri.parse("404#m3")));
        assertEquals("404#m3", ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(launched, Activity.RESULT_CANCELED, null);
        // A cancelled result shows "ko".
        assertEquals("ko", ShadowToast.getTextOfLatestToast());
        // Waits a while to show that no movie screen is opened later.
        Screens.settle(500);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void missingOrOldModuleAsksForTheUpdate() {
        MainActivity main = start(0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // With no module installed, the update prompt appears as soon as the main screen starts.
        assertTrue(text(prompt).startsWith("Une mise à jour du module complémentaire (Synapps) est nécessaire."));
        // Neutral queues a download of the url the ping gave, which becomes the first
        // DownloadManager request.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.idle();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(synapps.get("url").getAsString(), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // Version 2 is below what the ping asks, while 3 and 4 launch in the other tests. Nothing
        // is started, and the positive button finishes this main screen.
        MainActivity old = start(2);
        assertNull(shadowOf(old).getNextStartedActivityForResult());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(old.isFinishing());
    }

    /** The module's start, asked for a result. */
    static Intent launched(MainActivity main) {
        ShadowActivity.IntentForResult launched = shadowOf(main).getNextStartedActivityForResult();
        // The module must be started with the main screen's requestSynapps code. The intent
        // returned is the one receiveResult matches.
        assertEquals(MainActivity.requestSynapps, launched.requestCode);
        return shadowOf(main).getNextStartedActivity();
    }
}
