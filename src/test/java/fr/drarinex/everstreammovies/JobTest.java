/*
 * Helpers shared by the screen tests: reaching views by id, typing and clicking, pressing and
 * reading dialogs, opening the login or main screen, switching pager tabs and reading the titles
 * laid out in a movie grid. Clicks, presses and tab switches idle after acting so that posted work
 * has run before the test checks anything; other waits go through Screens.waitUntil. addMovies
 * grows the server's movie list to give lists more entries to page through.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.adapters.MainPagerAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the job tests: typing into fields, clicking, reading dialogs.
 */
public abstract class JobTest extends ServerTest {

    static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    static void type(Activity a, int id, String text) {
        // Sets the text directly, with no focus change or key events.
        field(a, id).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Screens.idle();
    }

    /** Clicks a button of the dialog (DialogInterface.BUTTON_...). */
    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        Screens.idle();
    }

    /** The dialog's message or, for one built on the synopsis view, its text. */
    static String text(Dialog dialog) {
        TextView view = (TextView) dialog.findViewById(R.id.synopsis);
        // String.valueOf turns a null message into the text "null" instead of throwing.
        return view != null ? view.getText().toString() : String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    /** The text of the latest alert, or "" when none. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returning "" instead of null lets waitAlert's contains check keep waiting until an alert
        // exists.
        return dialog == null ? "" : text(dialog);
    }

    /** Waits until the latest alert reads something containing the text. */
    static void waitAlert(String text) {
        Screens.waitUntil(() -> alert().contains(text));
    }

    /** The login screen as MainActivity opens it for a user not logged in. */
    LoginActivity loginScreen() throws Exception {
        // For a user not logged in MainActivity starts the login screen; the cast fails if it
        // started anything else.
        return (LoginActivity) Screens.next(Screens.start(MainActivity.class, null));
    }

    /** The main screen of a logged-in user, once its tabs are built. */
    MainActivity mainScreen() {
        logIn();
        MainActivity main = Screens.start(MainActivity.class, null);
        // The pager appears only once the tabs are built after start, so the wait keeps tests off
        // a screen that is half ready.
        Screens.waitUntil(() -> main.findViewById(R.id.pager) != null);
        return main;
    }

    /** Shows the tab and gives its fragment. */
    static Fragment tab(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(index);
        Screens.idle();
        // The fragment comes from the adapter's getItem after idling, so its view is expected to
        // exist for grid().
        return ((MainPagerAdapter) pager.getAdapter()).getItem(index);
    }

    static RecyclerView grid(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.my_recycler_view);
    }

    /** The titles of the items laid out in the grid. */
    static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        // Only rows laid out are read, not every item of the adapter, so items off screen are
        // missing.
        for (int i = 0; i < grid.getChildCount(); i++)
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /** Adds movies "Film 00".. of low popularity, old, from 1990, in the genres of the given movie (index in data). */
    void addMovies(int count, int like) {
        for (int i = 0; i < count; i++) {
            // deepCopy keeps each new entry separate, so changing it leaves the model movie at
            // index like as it was.
            JsonObject movie = server.data.getAsJsonArray("movies").get(like).getAsJsonObject().deepCopy();
            movie.addProperty("id", "g" + i);
            // %02d pads to two digits: i = 7 gives Film 07 and i = 12 gives Film 12; ids run g0 to
            // g(count-1) and popularity equals i.
            movie.addProperty("title", String.format("Film %02d", i));
            movie.addProperty("popularity", i);
            movie.addProperty("added", "2000-01-01");
            movie.addProperty("year", "1990");
            server.data.getAsJsonArray("movies").add(movie);
        }
    }

    /** The grid of the tab once it shows at least count movies. */
    static RecyclerView loaded(MainActivity main, int tab, int count) {
        RecyclerView grid = grid(tab(main, tab));
        // Both the adapter count and at least one laid-out row are needed, so titles and
        // getChildAt work right after.
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() >= count && grid.getChildCount() > 0);
        return grid;
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
