/*
 * Exercises the play button of the movie detail screen: the choice of link, server-side unlocking,
 * hoster pages whose video is found through a web view, and external players. A WebView shadow
 * records the last view that loaded a real page, so the tests can drive its WebViewClient or its
 * JavaScript bridge as the page itself would. Tests end by reading the reports the app sent the
 * server, the intent it started for the player, or the message on its overlay.
 */
package fr.drarinex.everstreammovies;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;
import fr.drarinex.everstreammovies.services.ProxyService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the shadow for every test in the class, so every WebView the app creates passes
 * through PageView.loadUrl.
 */
@Config(shadows = PlayTest.PageView.class)
public class PlayTest extends DetailActions {

    /** Keeps the last web view that loaded a page, as the hoster page's browser. */
    @Implements(WebView.class)
    public static class PageView extends ShadowWebView {
        /**
         * Static, so it outlives the test that set it. Tests clear it before waiting on it when
         * they need a fresh page.
         */
        static WebView last;
        @RealObject
        WebView real;

        @Implementation
        protected void loadUrl(String url) {
            // Blank loads are skipped so that a view being cleared does not count as the hoster
            // page.
            if (!url.equals("about:blank"))
                last = real;
            super.loadUrl(url);
        }
    }

    @Test
    public void playTriesTheLinksOfTheChosenVersionInTurn() throws Exception {
        Intent player = play("m2", "VF / 2 liens");
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://media-server.example/EverStream/video/m2-vf.mp4", player.getStringExtra("VIDEOURL"));
        // Index 1 is the version's second link, played after the first failed, as the report below
        // records.
        assertEquals(1, player.getIntExtra("VIDEOIDX", -1));
        reported("m2 s6 fail ");
    }

    @Test
    public void protectedLinkIsUnlockedByTheServer() throws Exception {
        assertEquals("http://media-server.example/EverStream/video/m1-vostfr.mp4", play("m1", "VOSTFR").getStringExtra("VIDEOURL"));
        reported("m1 s3 ok ");
    }

    @Test
    public void hosterPageIsSearchedForItsVideoUntilTimeout() throws Exception {
        open("m1");
        ((CheckBox) detail.findViewById(R.id.cb_select_link)).setChecked(true);
        click(R.id.play_button);
        pick("VF-HD");
        AlertDialog chooser = dialog();
        assertEquals("Choisissez un lien", shadowOf(chooser).getTitle());
        pick(chooser, "#2 openload");
        Screens.waitUntil(() -> PageView.last != null);
        assertEquals("https://openload.example/embed/m1", shadowOf(PageView.last).getLastLoadedUrl());
        WebView page = PageView.last;
        // The script resource must be ignored, and the later video resource taken as the stream,
        // as the player's URL shows.
        shadowOf(page).getWebViewClient().onLoadResource(page, "https://openload.example/player.js");
        shadowOf(page).getWebViewClient().onLoadResource(page, "https://cdn.openload.example/m1.mp4?mime=true");
        assertEquals("https://cdn.openload.example/m1.mp4?mime=true", player().getStringExtra("VIDEOURL"));

        // Cleared so the wait below sees the page of the second attempt and not the first.
        PageView.last = null;
        click(R.id.play_button);
        pick("VF-HD");
        pick("#2 openload");
        Screens.waitUntil(() -> PageView.last != null);
        // The paused clock is moved on 30 seconds with no video resource seen, so the search gives
        // up and shows its message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Aucun lien valide trouvé !", overlay());
        reported("m1 s2 fail ");
    }

    @Test
    public void hosterPageScriptReportsTheVideoThroughTheBridge() throws Exception {
        PageView.last = null;
        open("m1");
        ((CheckBox) detail.findViewById(R.id.cb_select_link)).setChecked(true);
        click(R.id.play_button);
        pick("VF-HD");
        pick("#2 openload");
        Screens.waitUntil(() -> PageView.last != null);
        Object bridge = shadowOf(PageView.last).getJavascriptInterface("AndroidCB");
        // The bridge is only known as an Object, so its method is found and made accessible by
        // reflection.
        Method setStreamUrl = bridge.getClass().getMethod("setStreamUrl", String.class);
        setStreamUrl.setAccessible(true);
        // the page's script calls the bridge on a thread of its own, not the main thread
        Thread script = new Thread(() -> {
            try {
                setStreamUrl.invoke(bridge, "https://cdn.openload.example/m1.mp4");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        script.start();
        script.join();
        // Once the script thread has returned, no player has been started yet. The start happens
        // only when the main looper runs.
        assertNull("the screen is left to the main thread", shadowOf(detail).peekNextStartedActivityForResult());
        assertEquals("https://cdn.openload.example/m1.mp4", player().getStringExtra("VIDEOURL"));
    }

    @Test
    public void externalPlayersGetTheLinkAndYouwatchGoesThroughTheProxy() throws Exception {
        PackageInfo vr = new PackageInfo();
        vr.packageName = "com.samsung.vrvideo";
        vr.applicationInfo = new ApplicationInfo();
        vr.applicationInfo.packageName = vr.packageName;
        // An installed package under the VR player's name lets the VR option start its intent.
        shadowOf(context().getPackageManager()).installPackage(vr);
        open("m1");
        ((CheckBox) detail.findViewById(R.id.cb_samsung_vr)).setChecked(true);
        click(R.id.play_button);
        pick("VF-HD");
        Screens.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The video URL travels URL-encoded inside the VR player's link, followed by the audio,
        // video type and title parameters.
        assertEquals("samsungvr://sideload/?url=http%3A%2F%2Fmedia-server.example%2FEverStream%2Fvideo%2Fm1-vf.mp4"
                + "&audio_type=other&video_type=_2dp&title=Le Dernier Rivage", shadowOf(detail).getNextStartedActivity().getDataString());

        ((CheckBox) detail.findViewById(R.id.cb_samsung_vr)).setChecked(false);
        // This preference sends the link to an outside player as a video view intent, through the
        // local proxy.
        PreferenceHelper.putInt(context(), "p_extern_player", 1);
        click(R.id.play_button);
        pick("VF-SD");
        Screens.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // Robolectric only records a started service, so the proxy the app asked for is built and
        // started by hand and destroyed in the finally block.
        ServiceController<ProxyService> proxy = Robolectric.buildService(ProxyService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        try {
            // The outside player is given the proxy's port, and fetching the same path through the
            // proxy must return a 4096-byte body.
            assertEquals(AppConfig.serverPort, view.getData().getPort());
            assertEquals(4096, served("http://127.0.0.1:" + AppConfig.serverPort + view.getData().getPath()));
        } finally {
            proxy.destroy();
        }
    }

    /** The size of the body when served, else the status. */
    static int served(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        int size = 0;
        if (code == 200)
            for (InputStream in = connection.getInputStream(); in.read() >= 0; )
                size++;
        return code == 200 ? size : code;
    }

    private void reported(String... reports) {
        // Reports arrive from background requests, so the test first waits for the count and then
        // compares the whole list, order included.
        Screens.waitUntil(() -> server.reports.size() >= reports.length);
        assertEquals(java.util.Arrays.asList(reports), server.reports);
    }
}
