/*
 * Tests the rules the movie lists rest on. Lists fetch the next page when scrolled to the end and
 * keep paging after a tab switch. A page that failed can be fetched again by scrolling once the
 * server answers. Answers that land after the screen paused or was destroyed are handled, and
 * failed detail loads show a message. Movies are added to the server data so lists have several
 * pages, and the server's movie list is removed and put back to make a page fail.
 */
package fr.drarinex.everstreammovies;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.storage.FavoriteStore;

import static org.junit.Assert.assertNull;

/** The paging and error rules the movie lists rest on. */
public class ListRulesTest extends JobTest {

    @Test
    public void pagingGoesOnWhenTheTabComesBack() {
        // Seventy movies in the genres of the movie at index 1 give the first tab more than two
        // pages.
        addMovies(70, 1);
        MainActivity main = mainScreen();
        RecyclerView first = loaded(main, 0, 30);
        // Scrolling far past the end reaches the last row, which asks for the next page, taking
        // the first 30 to 60.
        first.scrollBy(0, 100000);
        Screens.waitUntil(() -> first.getAdapter().getItemCount() == 60);
        Screens.settle(300);
        // Switching away and back must keep the 60 items loaded, and paging must go on from there.
        tab(main, 3);
        RecyclerView popular = loaded(main, 0, 60);
        popular.scrollBy(0, 100000);
        Screens.waitUntil(() -> popular.getAdapter().getItemCount() == 78);
    }

    @Test
    public void keywordAnd3dListsPage() {
        addMovies(40, 1);
        addMovies(40, 8);
        MainActivity main = mainScreen();
        // Each list gets its own expected count after one more page, for the first tab, tab 5 and
        // a genre list.
        failThenPage(loaded(main, 0, 30), 48);
        RecyclerView overview = loaded(main, 5, 30);
        failThenPage(overview, 43);

        RecyclerView tiles = grid(tab(main, 4));
        // The fifth tile of tab 4 opens a genre list in a fragment tagged kindlist.
        tiles.getChildAt(4).performClick();
        Screens.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("kindlist") != null);
        RecyclerView crime = grid(main.getSupportFragmentManager().findFragmentByTag("kindlist"));
        Screens.waitUntil(() -> crime.getChildCount() > 0);
        failThenPage(crime, 41);
    }

    /** Scrolls to the end while the server fails, then again once it answers: the page comes. */
    private void failThenPage(RecyclerView grid, int count) {
        // The progress overlay sits in the grid's parent; waiting for it to hide means the list's
        // current load is over.
        View overlay = ((View) grid.getParent()).findViewById(R.id.progressOverlay);
        Screens.waitUntil(() -> !shown(overlay));
        // Without movies in the data the next page request fails; once the overlay hides again the
        // failure has been handled and the data goes back.
        JsonElement movies = server.data.remove("movies");
        grid.scrollBy(0, 100000);
        Screens.waitUntil(() -> !shown(overlay));
        server.data.add("movies", movies);
        // Scrolling up a little and down again reaches the end anew, which must ask for the failed
        // page again.
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 100000);
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() == count);
    }

    @Test
    public void answersAfterLeavingTheScreen() {
        // Tapping a genre and then stopping the screen lets the answer land while stopped; after
        // restart the genre list fragment must still appear.
        ActivityController<MainActivity> home = open(4);
        grid(tab(home.get(), 4)).getChildAt(1).performClick();
        home.pause().stop();
        Screens.settle(300);
        home.restart().start().resume();
        Screens.waitUntil(() -> home.get().getSupportFragmentManager().findFragmentByTag("kindlist") != null);

        tapThenLeave(open(4), 4);
        // Two screens are opened before the server stops, so their taps below get failed answers
        // after destroy.
        ActivityController<MainActivity> genres = open(4), movies = open(0);
        server.stop();
        tapThenLeave(genres, 4);
        tapThenLeave(movies, 0);
    }

    /** A new main screen showing the tab's grid. */
    private ActivityController<MainActivity> open(int tab) {
        logIn();
        // A controller is used instead of Screens.start so the tests can pause, stop and destroy
        // the screen themselves.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.waitUntil(() -> screen.get().findViewById(R.id.pager) != null);
        RecyclerView grid = grid(tab(screen.get(), tab));
        // More than one row is needed because the taps use the second child.
        Screens.waitUntil(() -> grid.getChildCount() > 1);
        return screen;
    }

    /** Taps the tab's second item and leaves the screen for good before the answer lands. */
    private void tapThenLeave(ActivityController<MainActivity> screen, int tab) {
        grid(tab(screen.get(), tab)).getChildAt(1).performClick();
        // The screen is destroyed right after the tap; settling lets the pending answer arrive
        // with no screen left.
        screen.pause().stop().destroy();
        Screens.settle(300);
    }

    @Test
    public void detailFailuresShowMessages() {
        // A stored favourite fills the wish-list tab, so its item can be tapped once the server is
        // stopped.
        FavoriteStore.instance.addFavorite(new Media().setId("m3").setTitle("Les Jardins de Mars").setGenre(""));
        MainActivity main = mainScreen();
        RecyclerView popular = loaded(main, 0, 8);
        server.stop();
        popular.getChildAt(0).performClick();
        // With the server stopped, tapping a popular movie shows the unavailable-content alert and
        // the favourite shows the technical-problem alert.
        waitAlert("Ce contenu n'est pas disponible pour le moment !");
        loaded(main, 3, 1).getChildAt(0).performClick();
        waitAlert("Un problème technique est survenus");

        // Keeping the alert shown before the genre tap lets the wait see a new one, and no genre
        // list fragment may be added on failure.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        grid(tab(main, 4)).getChildAt(0).performClick();
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("kindlist"));
    }
}
