/*
 * Base for tests on a movie's detail screen: it opens the screen as a tap in a list does, then
 * clicks its buttons, picks items in the dialogs it shows and reads back the player intent or
 * queued download that results. Movies are looked up in the server's JSON data and turned into
 * Media with Gson. detail holds the screen opened last and is replaced by every open; seen
 * remembers the last dialog handed out so that dialog() waits for a fresh one. After each test the
 * static state the app keeps is reset.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.synchro.SynchroManager;

import static org.robolectric.Shadows.shadowOf;

/** Opens a movie's detail screen as a tap on it does, and answers its dialogs. */
public abstract class DetailActions extends JobTest {
    /**
     * Null until open runs; every click, pick and player step acts on it.
     */
    protected MediaDetailActivity2 detail;

    /** The process ends between tests: its memory of downloads and the player's flags go with it. */
    @After
    public void endProcess() {
        // Clears SynchroManager's static requests by reflection, so a download queued in one test
        // is never found by findRequest in the next.
        ReflectionHelpers.setStaticField(SynchroManager.class, "requests", null);
        // The AppConfig flags go back to true, the value a test that changes them expects to start
        // from.
        AppConfig.secureConnections = true;
        AppConfig.cacheEnabled = true;
        AppConfig.analyticsEnabled = true;
    }

    protected Media movie(String id, boolean is3d) {
        // An entry counts only if both id and is3d match; the first match wins.
        for (JsonElement e : server.data.getAsJsonArray("movies"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id) && e.getAsJsonObject().get("is3d").getAsBoolean() == is3d)
                return new Gson().fromJson(e, Media.class);
        throw new IllegalArgumentException(id);
    }

    protected MediaDetailActivity2 open(String id) throws Exception {
        logIn();
        // start needs an activity to start from, so a plain set-up Activity calls it and the
        // detail screen is taken from what that activity started.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MediaDetailActivity2.start(caller, movie(id, false));
        detail = (MediaDetailActivity2) Screens.next(caller);
        shadowOf(caller).getNextStartedActivityForResult(); // listed there too
        return detail;
    }

    protected void click(int id) {
        detail.findViewById(id).performClick();
        // Idling runs the work the click posted before the next step looks at the screen.
        Screens.idle();
    }

    /** Waits for a new dialog and picks its item starting with label. */
    protected void pick(String label) {
        pick(dialog(), label);
    }

    protected void pick(AlertDialog dialog, String label) {
        // Items are matched by prefix, so a label can be just the start of an item's text; the
        // first matching index is clicked.
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++)
            if (items[i].toString().startsWith(label)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        // The failure lists every item offered, to show which labels were there.
        throw new AssertionError(label + " not in " + Arrays.toString(items));
    }

    private AlertDialog seen;

    /** The next dialog to show. */
    protected AlertDialog dialog() {
        // seen starts null, so the first call takes any showing dialog; later calls skip the one
        // already returned, so two calls in a row never yield the same dialog.
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != seen && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return seen = ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message overlay's text. */
    protected String overlay() {
        // Goes through dialog(), so it consumes the next new dialog, and that dialog must hold a
        // synopsis TextView.
        return ((TextView) dialog().findViewById(R.id.synopsis)).getText().toString();
    }

    /** Plays a movie's version from its detail screen: the player it asks for. */
    protected Intent play(String id, String version) throws Exception {
        open(id);
        return play(version);
    }

    /** Plays a version from the detail screen already open. */
    protected Intent play(String version) {
        click(R.id.play_button);
        pick(version);
        return player();
    }

    /** The download queued for a movie. */
    protected ShadowDownloadManager.ShadowRequest download(String id) {
        // Waits until SynchroManager has a request for the 2D version, then reads the queued
        // request with its downloadId from the shadow DownloadManager.
        Screens.waitUntil(() -> SynchroManager.findRequest(movie(id, false)) != null);
        DownloadManager dm = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(shadowOf(dm).getRequest(SynchroManager.findRequest(movie(id, false)).downloadId));
    }

    /** The player the detail screen started. */
    protected Intent player() {
        Screens.waitUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        // A start for a result is recorded in both lists, so the plain record is dropped first to
        // keep the two in step; the for-result record gives the intent.
        shadowOf(detail).getNextStartedActivity();
        return shadowOf(detail).getNextStartedActivityForResult().intent;
    }
}
