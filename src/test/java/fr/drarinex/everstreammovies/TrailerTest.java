package fr.drarinex.everstreammovies;

import android.content.Intent;
import android.view.View;

import com.squareup.okhttp.Interceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import fr.drarinex.everstream.movies.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
public class TrailerTest extends DetailActions {
    /** YouTube is https: its requests go to the stand-in through the proxy setting. */
    private final Interceptor toStandIn = chain -> chain.proceed(chain.request().newBuilder()
            .url(chain.request().urlString().replace("https://", "http://")).build());

    @Before
    public void routeYouTube() {
        App.getHttpClient().interceptors().add(toStandIn);
    }

    @After
    public void unrouteYouTube() {
        App.getHttpClient().interceptors().remove(toStandIn);
    }

    @Test
    public void trailerPlaysInThePlayer() throws Exception {
        open("m1");
        click(R.id.watch_trailer);
        Intent trailer = player();
        assertEquals("http://media-server.example/EverStream/video/trailer-ldr-720.mp4", trailer.getStringExtra("VIDEOURL"));
        assertEquals("TRAILER : Le Dernier Rivage", trailer.getStringExtra("VIDEOTITLE"));
        VideoPlayerActivity player = Screens.start(VideoPlayerActivity.class, trailer);
        assertEquals(View.GONE, player.findViewById(R.id.next_stream).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.sync_stream).getVisibility());
    }

    @Test
    public void aMissingFormatFallsBackToALowerOne() throws Exception {
        open("m3");
        click(R.id.watch_trailer);
        assertEquals("http://media-server.example/EverStream/video/trailer-jdm-360.mp4", player().getStringExtra("VIDEOURL"));
    }

    @Test
    public void aRemovedTrailerOpensNothing() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            server.data.getAsJsonObject("trailers").remove("ytLDR01");
            open("m1");
            click(R.id.watch_trailer);
            Screens.settle(1000);
            assertEquals(new ArrayList<>(), crashes);
            assertNull(shadowOf(detail).peekNextStartedActivityForResult());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
