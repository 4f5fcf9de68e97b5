/*
 * Tests the favourite and watched marks of the detail screen. The two buttons switch their labels
 * and the indicators, and the marks are stored, so a new FavoriteStore puts the movie on the main
 * screen's wish-list tab. In the free version a fourth favourite is refused with a dialog that
 * offers the purchase screen, while removing one still works.
 */
package fr.drarinex.everstreammovies;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.storage.FavoriteStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteTest extends DetailActions {

    @Test
    public void favouriteAndWatchedToggleShowAndStay() throws Exception {
        open("m1");
        // One click on each button turns its mark on; the labels then switch to the remove and
        // unmark wording.
        click(R.id.mark_favorite);
        click(R.id.mark_viewed);
        assertEquals("Retirer des favoris", text(R.id.mark_favorite));
        assertEquals("Marquer comme non vus", text(R.id.mark_viewed));
        // The drawable's shadow gives the resource it was created from, which must be the orange
        // bookmark.
        assertEquals(R.drawable.bookmark_orange, shadowOf(((android.widget.ImageView) detail.findViewById(R.id.wishlist_indicator)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.watched_indicator).getVisibility());

        // A new store read from the context shows the marks were saved, not just kept in the old
        // instance's memory.
        FavoriteStore.instance = new FavoriteStore(context());
        final MainActivity main = Screens.start(MainActivity.class, null);
        Screens.waitUntil(() -> main.findViewById(R.id.pager) != null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Tab 3 is the wish list; idling lets its fragment build its view before it is read.
        pager.setCurrentItem(3);
        Screens.idle();
        View wishList = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        assertEquals("Le Dernier Rivage", ((TextView) wishList.findViewById(R.id.title)).getText());
        assertEquals(View.VISIBLE, wishList.findViewById(R.id.fav_indicator).getVisibility());
        assertEquals(View.VISIBLE, wishList.findViewById(R.id.watched_indicator).getVisibility());
    }

    @Test
    public void theFreeVersionLimitOffersToUnlock() throws Exception {
        // Three stored favourites fill the free limit, so marking m1 is the fourth.
        for (String id : new String[]{"m2", "m3", "m4"})
            FavoriteStore.instance.addFavorite(movie(id, false));
        open("m1");
        click(R.id.mark_favorite);
        AlertDialog limit = dialog();
        assertTrue(shadowOf(limit).getMessage().toString().contains("limitée à 3 favoris"));
        // The positive button leads to the purchase screen, and m1 must stay unmarked.
        press(limit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(BuyActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ajouter en favoris", text(R.id.mark_favorite));

        open("m2");
        // m2 is already a favourite, so this click removes it: the limit never blocks removal and
        // the count drops from 3 to 2.
        click(R.id.mark_favorite);
        assertEquals("Ajouter en favoris", text(R.id.mark_favorite));
        assertEquals(2, FavoriteStore.instance.getFavorites().size());
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
