package fr.drarinex.everstreammovies;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;

import java.net.ServerSocket;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;
import fr.drarinex.everstreammovies.services.ProxyService;
import fr.drarinex.everstreammovies.storage.FavoriteStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayerTest extends DetailActions {
    ActivityController<VideoPlayerActivity> controller;
    VideoPlayerActivity player;
    VideoView video;

    /** Starts the player the detail screen asked for. */
    void startPlayer(Intent intent) {
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        player = controller.get();
        video = (VideoView) player.findViewById(R.id.video_view);
    }

    /** The media player reports the video ready, and seekable as the platform's VideoView then is. */
    void prepared(int duration) {
        shadowOf(video).setDuration(duration);
        ReflectionHelpers.setField(video, "mCanSeekForward", true);
        ReflectionHelpers.setField(video, "mCanSeekBack", true);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        Screens.idle();
    }

    @Test
    public void playerPlaysPausesAndSkips() throws Exception {
        startPlayer(play("m1", "VF-HD"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.ui_panel_loading).getVisibility());
        assertEquals("http://media-server.example/EverStream/video/m1-vf.mp4", shadowOf(video).getVideoURIString());
        prepared(600000);
        assertEquals(View.GONE, player.findViewById(R.id.ui_panel_loading).getVisibility());
        assertTrue(video.isPlaying());
        player.findViewById(R.id.play_button).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.forward_button).performClick();
        player.findViewById(R.id.forward_button).performClick();
        player.findViewById(R.id.rewind_button).performClick();
        assertEquals(10000, video.getCurrentPosition());
    }

    @Test
    public void resumePositionIsOfferedAndProgressSaved() throws Exception {
        FavoriteStore.instance.setPosition("m1", 50000);
        Intent intent = play("m1", "VF-HD");
        startPlayer(intent);
        assertEquals(View.VISIBLE, player.findViewById(R.id.ui_panel_recovery).getVisibility());
        player.findViewById(R.id.ui_recovery_yes).performClick();
        prepared(600000);
        assertEquals(50000, video.getCurrentPosition());
        video.seekTo(300000);
        player.findViewById(R.id.play_button).performClick();
        controller.pause();
        assertEquals(300000, FavoriteStore.instance.getPosition("m1"));
        // back in the app the view prepares the stream again: where the user left it, still paused
        controller.stop().restart().resume();
        prepared(600000);
        assertEquals(300000, video.getCurrentPosition());
        assertFalse(video.isPlaying());

        startPlayer(intent);
        player.findViewById(R.id.ui_recovery_no).performClick();
        prepared(600000);
        assertEquals(0, video.getCurrentPosition());
        video.seekTo(540000);
        controller.pause();
        assertEquals(0, FavoriteStore.instance.getPosition("m1"));
        assertTrue(FavoriteStore.instance.isInHistory(movie("m1", false)));
    }

    @Test
    public void gesturesSeekAndSetVolumeAndBrightness() throws Exception {
        playM1();
        Settings.System.putInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 153);
        View area = player.findViewById(R.id.frame_x);
        int width = area.getResources().getDisplayMetrics().widthPixels;
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        drag(area, width - 10, 400, width - 12, 100);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        assertTrue(info().startsWith("Volume"));
        drag(area, 10, 400, 12, 100);
        assertTrue(info().startsWith("Luminosité"));
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0.6f);
        drag(area, 10, 200, 200, 205);
        assertTrue(video.getCurrentPosition() > 3000);
        assertTrue(video.isPlaying());
        // a seek released back near where it started plays on
        drag(area, 10, 200, 200, 205, 12, 200);
        assertTrue(video.isPlaying());
    }

    @Test
    public void otherLinkAsksWhyAndAPlaybackErrorOffersTheLinks() throws Exception {
        Intent intent = playM1();
        player.findViewById(R.id.next_stream).performClick();
        back(intent);
        AlertDialog vote = dialog();
        ((ListView) vote.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        AlertDialog links = dialog();
        assertEquals("lien actuel : 1", shadowOf(links).getTitle());
        Screens.waitUntil(() -> server.reports.size() == 1);
        assertEquals("m1 s1 fail La vidéo ne fonctionne pas", server.reports.get(0));

        pick(links, "#1");
        intent = player();
        startPlayer(intent);
        prepared(600000);
        error(-110, 0);
        back(intent);
        assertEquals("lien actuel : 1", shadowOf(dialog()).getTitle());
    }

    @Test
    public void networkErrorReloadsAndFormatErrorOffersTheExternalPlayer() throws Exception {
        playM1();
        error(-1004, 120000);
        assertEquals("Pb réseau : reconnexion !", ShadowToast.getTextOfLatestToast());
        prepared(600000);
        assertEquals(120000, video.getCurrentPosition());

        error(Integer.MIN_VALUE, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Intent external = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://media-server.example/EverStream/video/m1-vf.mp4", external.getDataString());
        assertTrue(player.isFinishing());
    }

    @Test
    public void syncThisLinkDownloadsItOnceFavourite() throws Exception {
        Intent intent = playM1();
        player.findViewById(R.id.sync_stream).performClick();
        back(intent);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, detail.findViewById(R.id.progressOverlay).getVisibility());
        intent = play("VF-HD");
        startPlayer(intent);
        player.findViewById(R.id.sync_stream).performClick();
        back(intent);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://media-server.example/EverStream/video/m1-vf.mp4", download("m1").getUri().toString());
        assertTrue(FavoriteStore.instance.isFavorite(movie("m1", false)));
    }

    @Test
    public void youwatchWithTheBoxPlaysThroughTheLocalProxy() throws Exception {
        PreferenceHelper.putInt(context(), "p_box_install", 1);
        Intent intent = play("m1", "VF-SD");
        // an address with its own query reaches the proxy whole
        String address = "http://media-server.example/EverStream/video/youwatch-m1.mp4?q=sd&t=0";
        startPlayer(intent.putExtra("VIDEOURL", address));
        Intent start = shadowOf(player).getNextStartedService();
        ServiceController<ProxyService> proxy = Robolectric.buildService(ProxyService.class, start).create().startCommand(0, 1);
        proxy.withIntent(shadowOf(player).getNextStartedService()).startCommand(0, 2);
        Uri proxied = Uri.parse(shadowOf(video).getVideoURIString());
        assertEquals("127.0.0.1:" + AppConfig.serverPort + "/get", proxied.getAuthority() + proxied.getPath());
        assertEquals(address, proxied.getQueryParameter("url"));
        assertEquals("http://youwatch.example/embed-m1.html", proxied.getQueryParameter("referer"));
        assertEquals(4096, PlayTest.served(shadowOf(video).getVideoURIString()));
        controller.pause().stop().destroy();
        assertEquals(ProxyService.class.getName(), shadowOf(player).getNextStoppedService().getComponent().getClassName());
        proxy.destroy();
        new ServerSocket(AppConfig.serverPort).close();
    }

    /** Plays m1's first VF-HD link in the player. */
    private Intent playM1() throws Exception {
        Intent intent = play("m1", "VF-HD");
        startPlayer(intent);
        prepared(600000);
        return intent;
    }

    /** The player closes and the detail screen gets its result. */
    private void back(Intent intent) {
        assertTrue(player.isFinishing());
        shadowOf(detail).receiveResult(intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        Screens.idle();
    }

    private void error(int extra, int position) {
        MediaPlayer mp = new MediaPlayer();
        shadowOf(mp).setCurrentPosition(position);
        shadowOf(video).getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, extra);
        Screens.idle();
    }

    private String info() {
        return ((TextView) player.findViewById(R.id.player_info)).getText().toString();
    }

    private static void drag(View area, float x1, float y1, float x2, float y2) {
        drag(area, x1, y1, x2, y2, x2, y2);
    }

    /** Moves from 1 to 2 and releases at 3. */
    private static void drag(View area, float x1, float y1, float x2, float y2, float x3, float y3) {
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x3, y3, 0));
    }
}
