/*
 * Checks that movie links of the everstream scheme resolve to SchemeActivity through the manifest.
 * That screen must open the matching movie's detail screen, or close without starting anything
 * when the id is unknown, the intent has no data or no id, or the server cannot be reached.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeepLinkTest extends ServerTest {

    static Intent link(String id) {
        // Builds a VIEW intent whose id query parameter names the movie; the id is appended
        // without encoding.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("everstream://movies/?id=" + id));
    }

    /** Opens the link as Android does and waits until the scheme screen closes. */
    static Activity open(Intent link) {
        final SchemeActivity scheme = Screens.start(SchemeActivity.class, link);
        // Waiting for isFinishing means whatever the scheme screen started is already recorded in
        // its shadow when the caller looks.
        Screens.waitUntil(scheme::isFinishing);
        return scheme;
    }

    @Test
    public void linkOpensTheMovie() throws Exception {
        Intent link = link("m1");
        // resolveActivity with flags 0 shows that the manifest's intent filter matches the link as
        // built here.
        assertEquals(SchemeActivity.class.getName(),
                context().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity detail = Screens.next(open(link));
        // The detail screen must show the title of movie m1 from the server data.
        assertTrue(Screens.texts(detail.getWindow().getDecorView()).contains("Le Dernier Rivage"));
    }

    @Test
    public void unknownIdOrNoDataJustCloses() {
        assertNull(shadowOf(open(link("m99"))).getNextStartedActivity());
        assertNull(shadowOf(open(new Intent(Intent.ACTION_VIEW))).getNextStartedActivity());
        // Data with no id query parameter and no action at all must also close without starting
        // anything.
        assertNull(shadowOf(open(new Intent(null, Uri.parse("everstream://movies/")))).getNextStartedActivity());
    }

    @Test
    public void failedRequestCloses() {
        // With the server stopped the lookup request fails, and the scheme screen must still close
        // without opening a detail screen.
        server.stop();
        assertNull(shadowOf(open(link("m1"))).getNextStartedActivity());
    }
}
