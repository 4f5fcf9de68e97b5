package fr.drarinex.everstreammovies;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.storage.FavoriteStore;

import static org.junit.Assert.assertNull;

/** The paging and error rules the movie lists rest on. */
public class ListRulesTest extends JobTest {

    @Test
    public void pagingGoesOnWhenTheTabComesBack() {
        addMovies(70, 1);
        MainActivity main = mainScreen();
        loaded(main, 0, 60);
        Screens.settle(300);
        tab(main, 3);
        RecyclerView popular = loaded(main, 0, 60);
        Screens.waitUntil(() -> popular.getAdapter().getItemCount() == 78);
    }

    @Test
    public void keywordAnd3dListsPage() {
        addMovies(40, 1);
        addMovies(40, 8);
        MainActivity main = mainScreen();
        RecyclerView overview = loaded(main, 5, 30);
        overview.scrollBy(0, 100000);
        Screens.waitUntil(() -> overview.getAdapter().getItemCount() == 43);

        RecyclerView tiles = grid(tab(main, 4));
        tiles.getChildAt(4).performClick();
        Screens.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("kindlist") != null);
        RecyclerView crime = grid(main.getSupportFragmentManager().findFragmentByTag("kindlist"));
        Screens.waitUntil(() -> crime.getChildCount() > 0);
        crime.scrollBy(0, 100000);
        Screens.waitUntil(() -> crime.getAdapter().getItemCount() == 41);
    }

    @Test
    public void detailFailuresShowMessages() {
        FavoriteStore.instance.addFavorite(new Media().setId("m3").setTitle("Les Jardins de Mars").setGenre(""));
        MainActivity main = mainScreen();
        RecyclerView popular = loaded(main, 0, 8);
        server.stop();
        popular.getChildAt(0).performClick();
        waitAlert("Ce contenu n'est pas disponible pour le moment !");
        loaded(main, 3, 1).getChildAt(0).performClick();
        waitAlert("Un problème technique est survenus");

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        grid(tab(main, 4)).getChildAt(0).performClick();
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("kindlist"));
    }
}
