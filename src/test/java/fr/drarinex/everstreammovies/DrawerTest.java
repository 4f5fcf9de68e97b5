/*
 * Tests the main screen's navigation drawer with AppConfig.useDrawer on. The home button opens and
 * closes it, its list names three sections, and choosing one closes the drawer and swaps the
 * container's fragment. Robolectric draws no frames on its own, so every step runs frames to move
 * the drawer's slide along. The about section's buttons are checked for the pages and contact
 * share they start.
 */
package fr.drarinex.everstreammovies;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.fragments.AboutFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends OtherScreensTest {

    @After
    public void shippedBuild() {
        // The flag is put back off after the test so other tests see the main screen without a
        // drawer.
        AppConfig.useDrawer = false;
    }

    @Test
    public void drawerSectionsAndHomeButton() {
        AppConfig.useDrawer = true;
        MainActivity main = mainScreen();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Three presses: open, closed, then open again so the section list is on screen for the
        // choices below.
        home(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        home(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        home(main);
        ListView sections = (ListView) main.findViewById(R.id.navigation_drawer);
        // Positions 0, 1 and 2 used below follow this order.
        assertEquals("[Films, À propos, Autres]", Screens.texts(sections).toString());

        choose(main, sections, 1);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);
        main.findViewById(R.id.btn_donate).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://www.paypal.com/"));
        main.findViewById(R.id.btn_web).performClick();
        assertEquals("http://devstudio.example", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.btn_contact).performClick();
        // The contact message must end with the version label on its own last line.
        assertTrue(chosen(main).getStringExtra(Intent.EXTRA_TEXT).endsWith("\nv 1.6.14.free"));

        choose(main, sections, 2);
        // An exact class match: the third section shows a plain SectionFragment, not a subclass.
        assertEquals(MainActivity.SectionFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        choose(main, sections, 0);
        // Going back to the first section brings the tab pager back.
        assertTrue(main.findViewById(R.id.pager) != null);
    }

    static void home(MainActivity main) {
        shadowOf(main).clickMenuItem(android.R.id.home);
        frames(main);
    }

    static void choose(MainActivity main, ListView sections, int position) {
        // getChildAt(position) is only laid out for visible rows, which the three-row list always
        // has; the position also goes in as the id.
        sections.performItemClick(sections.getChildAt(position), position, position);
        frames(main);
    }

    /** Lets the drawer slide: the host draws no frames by itself. */
    static void frames(MainActivity main) {
        // A 1x1 bitmap is enough because only the draw passes matter: 20 rounds of 50 ms give one
        // second of main-looper time, each followed by a draw of the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
    }
}
