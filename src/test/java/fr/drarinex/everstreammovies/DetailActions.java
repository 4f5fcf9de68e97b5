package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.models.Media;

import static org.robolectric.Shadows.shadowOf;

/** Opens a movie's detail screen as a tap on it does, and answers its dialogs. */
public abstract class DetailActions extends ServerTest {
    protected MediaDetailActivity2 detail;

    protected Media movie(String id, boolean is3d) {
        for (JsonElement e : server.data.getAsJsonArray("movies"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id) && e.getAsJsonObject().get("is3d").getAsBoolean() == is3d)
                return new Gson().fromJson(e, Media.class);
        throw new IllegalArgumentException(id);
    }

    protected MediaDetailActivity2 open(String id) throws Exception {
        logIn();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MediaDetailActivity2.start(caller, movie(id, false));
        detail = (MediaDetailActivity2) Screens.next(caller);
        shadowOf(caller).getNextStartedActivityForResult();
        return detail;
    }

    protected void click(int id) {
        detail.findViewById(id).performClick();
        Screens.idle();
    }

    /** Waits for a new dialog and picks its item starting with label. */
    protected void pick(String label) {
        pick(dialog(), label);
    }

    protected void pick(AlertDialog dialog, String label) {
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++)
            if (items[i].toString().startsWith(label)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        throw new AssertionError(label + " not in " + Arrays.toString(items));
    }

    private AlertDialog seen;

    /** The next dialog to show. */
    protected AlertDialog dialog() {
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != seen && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return seen = ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message overlay's text. */
    protected String overlay() {
        return ((TextView) dialog().findViewById(R.id.synopsis)).getText().toString();
    }

    /** The player the detail screen started. */
    protected Intent player() {
        Screens.waitUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        return shadowOf(detail).getNextStartedActivityForResult().intent;
    }
}
