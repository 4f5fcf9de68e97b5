/*
 * Checks what MainActivity does at launch. Without a login it finishes and starts LoginActivity.
 * With a login it builds its six tabs, even when the server cannot be reached.
 */
package fr.drarinex.everstreammovies;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ServerTest {

    @Test
    public void notLoggedOpensLogin() throws Exception {
        // Screens.start does not resume an activity that finished in onCreate, so the finishing
        // state can be read right away.
        MainActivity main = Screens.start(MainActivity.class, null);
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedShowsTabsEvenWhenServerIsDown() {
        logIn();
        // With the server down before start, the tabs must be built without any server data.
        server.stop();
        final MainActivity main = Screens.start(MainActivity.class, null);
        Screens.waitUntil(() -> main.findViewById(fr.drarinex.everstream.movies.R.id.pager) != null);
        ViewPager pager = (ViewPager) main.findViewById(fr.drarinex.everstream.movies.R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Populaires", pager.getAdapter().getPageTitle(0));
        assertEquals("3D", pager.getAdapter().getPageTitle(5));
        assertNotNull(main.findViewById(fr.drarinex.everstream.movies.R.id.tabs));
    }
}
