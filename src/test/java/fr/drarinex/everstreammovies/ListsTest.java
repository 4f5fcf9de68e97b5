/*
 * Checks the main screen's movie tabs, their paging, the wish list, the genre tiles, the 3D list,
 * search and the opening of a movie's details. Each test reads the tabs and the activities they
 * start through Robolectric, against the test server whose data the test may change first. The
 * lists fill from background requests, so the tests poll with Screens.waitUntil while the main
 * looper runs. Screens.settle is used only to show that something did not happen within a while.
 * Stopping the server part way through a test is how the failure paths are reached.
 */
package fr.drarinex.everstreammovies;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.storage.FavoriteStore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 to 10: the movie tabs, search and the way to a movie's details. */
public class ListsTest extends JobTest {

    @Test
    public void movieTabs() {
        // Seeds enough movies that the popular list has more than one page: the asserts below see
        // 30 items at first and 48 once the next page has come in.
        addMovies(40, 1);
        MainActivity main = mainScreen();
        TextView hint = (TextView) main.findViewById(R.id.ui_showcasetext);
        RecyclerView popular = loaded(main, 0, 30);
        assertEquals("LES FILMS POPULAIRES", hint.getText().toString().split("\n")[0]);
        assertEquals(asList("Le Dernier Rivage", "Les Jardins de Mars", "Nuit Blanche à Lyon"), titles(popular).subList(0, 3));
        // Tapping the hint dismisses it for the popular tab, which the later asserts on other tabs
        // rely on.
        hint.performClick();
        assertFalse(shown(hint));
        Screens.settle(300);
        // With no scroll near the end of the first 30 items, any next-page request would change
        // this count.
        assertEquals("no next page while the end is far", 30, popular.getAdapter().getItemCount());

        // the next page may land after the scroll: the list then stays where it was until scrolled again
        popular.scrollBy(0, 100000);
        // One long scroll reaches the end, and the second page brings the total from 30 to 48.
        Screens.waitUntil(() -> popular.getAdapter().getItemCount() == 48);
        // The list does not move on its own once the page lands, so a second scroll is needed
        // before the last titles are bound to views.
        popular.scrollBy(0, 100000);
        Screens.waitUntil(() -> titles(popular).contains("Film 00"));
        Screens.settle(300);
        // The count stays at 48 after the end is reached, so no further page is added.
        assertEquals(48, popular.getAdapter().getItemCount());

        // On tabs 1 and 2 the hint shows again, while on tab 0 it stays dismissed.
        assertEquals(asList("Petits Pas", "Abysses", "Nuit Blanche à Lyon"), titles(loaded(main, 1, 30)).subList(0, 3));
        assertTrue(shown(hint));
        assertEquals(asList("Abysses", "Les Jardins de Mars", "Éclats de Rire"), titles(loaded(main, 2, 30)).subList(0, 3));
        tab(main, 0);
        assertFalse(shown(hint));
    }

    @Test
    public void noDataWhenServerFails() {
        // The server is stopped before the main screen starts, so the popular request fails. The
        // overlay assert checks that the failure also removes the loader and does not only show
        // the empty message.
        server.stop();
        Fragment popular = tab(mainScreen(), 0);
        Screens.waitUntil(() -> shown(popular.getView().findViewById(R.id.no_data)));
        assertFalse(shown(popular.getView().findViewById(R.id.progressOverlay)));
    }

    @Test
    public void wishList() {
        Fragment wish = tab(mainScreen(), 3);
        Screens.waitUntil(() -> shown(wish.getView().findViewById(R.id.no_data)));
        assertEquals("Vous n'avez aucun favoris\npour le moment !", ((TextView) wish.getView().findViewById(R.id.no_data)).getText().toString());

        // The favourites go straight into the store singleton. A new main screen is then started
        // so the wish tab reads them back, in the order they were added.
        FavoriteStore.instance.addFavorite(new Media().setId("m3").setTitle("Les Jardins de Mars").setGenre(""));
        FavoriteStore.instance.addFavorite(new Media().setId("m7").setTitle("Abysses").setGenre(""));
        RecyclerView grid = loaded(mainScreen(), 3, 2);
        assertEquals(asList("Les Jardins de Mars", "Abysses"), titles(grid));
        assertFalse(shown(((View) grid.getParent()).findViewById(R.id.no_data)));
    }

    @Test
    public void genreTile() {
        MainActivity main = mainScreen();
        RecyclerView tiles = grid(tab(main, 4));
        // The tiles load asynchronously, so the test waits until child 1 exists before clicking
        // it.
        Screens.waitUntil(() -> tiles.getChildCount() > 1);
        tiles.getChildAt(1).performClick();
        Screens.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("kindlist") != null);
        RecyclerView list = grid(main.getSupportFragmentManager().findFragmentByTag("kindlist"));
        Screens.waitUntil(() -> list.getChildCount() == 2);
        assertEquals(asList("Le Dernier Rivage", "Les Jardins de Mars"), titles(list));
        assertEquals("Aventure", main.getSupportActionBar().getTitle());
        // A background on the list's parent keeps the tiles underneath from showing through the
        // genre list.
        assertNotNull("the list hides the tiles", ((View) list.getParent()).getBackground());

        // A search made from the genre list puts the query in the title, and going back restores
        // the genre's title.
        search(main, "jardins");
        assertEquals("jardins", main.getSupportActionBar().getTitle());
        main.onBackPressed();
        Screens.idle();
        assertEquals("Aventure", main.getSupportActionBar().getTitle());
    }

    @Test
    public void threeD() throws Exception {
        MainActivity main = mainScreen();
        Fragment overview = tab(main, 5);
        // Exactly three 3D movies are expected, and in this order.
        assertEquals(asList("Abysses 3D", "Les Jardins de Mars 3D", "Le Dernier Rivage 3D"), titles(loaded(main, 5, 3)));
        overview.getView().findViewById(R.id.ui_btn_help3d).performClick();
        WebViewActivity help = (WebViewActivity) Screens.next(main);
        // The help button opens WebViewActivity, and the web view's last loaded page is checked.
        assertEquals("http://app-dev.example/asec/help3d.aspx", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void search() {
        MainActivity main = mainScreen();
        RecyclerView list = search(main, "jardins");
        Screens.waitUntil(() -> list.getChildCount() > 0);
        assertEquals(asList("Les Jardins de Mars"), titles(list));
        assertEquals("jardins", main.getSupportActionBar().getTitle());

        // With the server down, the second search can only end by hiding the progress overlay, so
        // a failed request must not leave the loader up.
        server.stop();
        search(main, "mars");
        Screens.waitUntil(() -> !shown(((View) list.getParent()).findViewById(R.id.progressOverlay)));
    }

    /** Searches from the action bar and gives the result grid. */
    static RecyclerView search(MainActivity main, String query) {
        // setQuery with true submits the query, as the keyboard's search key would, and that
        // submit opens the result fragment.
        SearchView search = (SearchView) MenuItemCompat.getActionView(main.optionsMenu.findItem(R.id.action_search));
        search.setQuery(query, true);
        // The results fragment is found by its tag once the submit has been handled.
        Screens.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("searchquery") != null);
        return grid(main.getSupportFragmentManager().findFragmentByTag("searchquery"));
    }

    @Test
    public void movieDetail() throws Exception {
        MainActivity main = mainScreen();
        RecyclerView popular = loaded(main, 0, 8);
        // The first popular item is the first movie, so its detail screen must show the texts
        // checked below.
        popular.getChildAt(0).performClick();
        Screens.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        MediaDetailActivity2 detail = (MediaDetailActivity2) Screens.next(main);
        List<String> texts = Screens.texts(detail.getWindow().getDecorView());
        // The texts come only from visible text views, so a hidden view with the right text would
        // not satisfy this assert.
        assertTrue(texts.toString(), texts.containsAll(asList("Le Dernier Rivage", "2024 • Action, Aventure • Studio Nord",
                "2h05 • VF, VOSTFR", "Version originale : Le Dernier Rivage", "7.4", "Claire Morel", "Antoine Vidal")));
        assertTrue(texts.contains("Une capitaine de cargo affronte la tempête du siècle pour ramener son équipage au port."));
        detail.findViewById(R.id.read_more).performClick();
        Screens.idle();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        // A back press must not close the dialog. Only the positive button closes it.
        more.onBackPressed();
        assertTrue("only its close button ends it", more.isShowing());
        press(more, DialogInterface.BUTTON_POSITIVE);
        assertFalse(more.isShowing());

        server.data.getAsJsonArray("movies").remove(2); // m3, the second in the list
        // The second item's movie no longer exists on the server, so opening it must end in the
        // unavailable alert and not in a detail screen.
        popular.getChildAt(1).performClick();
        waitAlert("Ce contenu n'est plus disponible");
    }
}
