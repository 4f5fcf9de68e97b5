/*
 * Follows a movie's crew list to the person screen and from there back to a movie. The detail
 * screen is opened directly through a deep link. Beyond the link path, the tests check that crew
 * entries with no id start nothing, and that a failed person request hides the loading overlay.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import fr.drarinex.everstream.movies.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonTest extends ServerTest {

    @Test
    public void crewMemberOpensPersonScreen() throws Exception {
        final Activity detail = Screens.next(DeepLinkTest.open(DeepLinkTest.link("m1")));
        RecyclerView crew = (RecyclerView) detail.findViewById(R.id.crew_recycler_view);
        // Child 1 is the crew entry whose person screen must show the name checked below.
        crew.getChildAt(1).performClick();
        Screens.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        final Activity person = Screens.next(detail);

        assertEquals("Antoine Vidal", ((TextView) person.findViewById(R.id.title)).getText().toString());
        // the name panel, pulled up over the picture, is drawn and not clipped away
        assertTrue(person.findViewById(R.id.title).getGlobalVisibleRect(new Rect()));
        assertTrue(person.findViewById(R.id.btn_open_tmdb_profile).getGlobalVisibleRect(new Rect()));
        final ImageView picture = (ImageView) person.findViewById(R.id.bg_image);
        // Picasso hands its results over after a delay of the (paused) clock
        Screens.waitUntil(() -> {
            // The clock is paused, so each poll moves it on 100 ms to let the delayed image result
            // land.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture.getDrawable() != null;
        });
        RecyclerView movies = (RecyclerView) person.findViewById(R.id.movies_recycler_view);
        // The person's filmography must hold 4 movies.
        assertEquals(4, movies.getAdapter().getItemCount());

        person.findViewById(R.id.btn_open_tmdb_profile).performClick();
        // The profile button starts a view intent whose data is the person's profile page, built
        // from the person's id.
        assertEquals("https://www.themoviedb.org/person/p2", shadowOf(person).getNextStartedActivity().getDataString());

        movies.getChildAt(0).performClick();
        Screens.waitUntil(() -> shadowOf(person).peekNextStartedActivity() != null);
        assertEquals("Le Dernier Rivage", Screens.next(person).getTitle());
    }

    @Test
    public void crewEntriesWithoutIdAreNoLinks() throws Exception {
        // The director field is given two comma-separated entries with no id. The assert below
        // shows that the bare name gets "?" where a role would be, while the entry with
        // '#'-separated parts gets its role.
        server.data.getAsJsonArray("movies").get(0).getAsJsonObject()
                .addProperty("director", "Solo,Nom#http://media-server.example/EverStream/images/n.png#Rôle");
        Activity detail = Screens.next(DeepLinkTest.open(DeepLinkTest.link("m1")));
        RecyclerView crew = (RecyclerView) detail.findViewById(R.id.crew_recycler_view);
        assertEquals("[Solo, ?, Nom, Rôle]", Screens.texts(crew).toString());
        crew.getChildAt(0).performClick();
        crew.getChildAt(1).performClick();
        Screens.settle(300);
        // Neither click may start an activity. The settle gives any late start time to show up
        // first.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void failedPersonRequestClearsTheLoader() throws Exception {
        final Activity detail = Screens.next(DeepLinkTest.open(DeepLinkTest.link("m1")));
        // The server goes down after the detail screen has loaded, so only the person request
        // fails.
        server.stop();
        ((RecyclerView) detail.findViewById(R.id.crew_recycler_view)).getChildAt(1).performClick();
        Screens.waitUntil(() -> detail.findViewById(R.id.progressOverlay).getVisibility() == View.GONE);
    }
}
