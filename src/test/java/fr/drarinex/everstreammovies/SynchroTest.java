package fr.drarinex.everstreammovies;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.FileOutputStream;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.synchro.SynchroManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = SynchroTest.Downloads.class)
public class SynchroTest extends DetailActions {

    /** The device's download manager, whose integer columns also read as int, as SQLite's do. */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    return getLong(column) != 0 ? (int) getLong(column) : super.getInt(column);
                }
            };
        }
    }

    @Test
    public void synchroniseDownloadsTheMovieShowsProgressAndDeletes() throws Exception {
        open("m1");
        click(R.id.sync_button);
        AlertDialog ask = dialog();
        assertEquals("Pour démarrer la synchronisation, vous devez ajouter ce film à vos favoris !", shadowOf(ask).getMessage());
        press(ask, DialogInterface.BUTTON_POSITIVE);
        pick("VF-HD");
        ShadowDownloadManager.ShadowRequest download = download("m1");
        assertEquals("http://media-server.example/EverStream/video/m1-vf.mp4", download.getUri().toString());
        Screens.waitUntil(() -> status() == R.drawable.ic_hourglass_full_white_24dp);
        assertEquals("Supprimer", text(R.id.btn_synchro));

        download.setStatus(DownloadManager.STATUS_RUNNING);
        download.setTotalSize(4096);
        download.setBytesSoFar(1024);
        Screens.waitUntil(() -> text(R.id.synchro_progress_text).equals("25%"));
        download.setStatus(DownloadManager.STATUS_FAILED);
        Screens.waitUntil(() -> status() == R.drawable.ic_report_white_24dp);
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        download.setBytesSoFar(4096);
        Screens.waitUntil(() -> status() == R.drawable.ic_sd_storage_white_24dp);
        assertEquals("100%", text(R.id.synchro_progress_text));

        click(R.id.sync_button);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Synchroniser", text(R.id.btn_synchro));
        assertNull(SynchroManager.findRequest(movie("m1", false)));
    }

    @Test
    public void synchronisationIsRefusedWhenDisabledOrOverTheLimit() throws Exception {
        open("m1");
        AppConfig.analyticsEnabled = false;
        click(R.id.sync_button);
        AlertDialog refused = dialog();
        assertTrue(shadowOf(refused).getMessage().toString().startsWith("Les synchronisations ne sont pas activées !"));
        press(refused, DialogInterface.BUTTON_POSITIVE);
        assertEquals(BuyActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        AppConfig.analyticsEnabled = true;
        for (String id : new String[]{"m2", "m3", "m4"})
            downloaded(id);
        click(R.id.sync_button);
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Vous avez atteint la limite de 3 synchronisations !"));
    }

    @Test
    public void aDownloadedMoviePlaysOffline() throws Exception {
        String file = downloaded("m1");
        open("m1");
        assertEquals(R.drawable.ic_sd_storage_white_24dp, status());
        click(R.id.play_button);
        Intent player = player();
        assertEquals(file, player.getStringExtra("VIDEOURL"));
        assertEquals(-2, player.getIntExtra("VIDEOIDX", 0));
        assertEquals("Le Dernier Rivage-2024 (synchronisé)", player.getStringExtra("VIDEOTITLE"));
        VideoView video = (VideoView) Screens.start(VideoPlayerActivity.class, player).findViewById(R.id.video_view);
        assertEquals(file, shadowOf(video).getVideoURIString());
    }

    private String downloaded(String id) throws Exception {
        String file = SynchroManager.getFilePath(movie(id, false));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        return file;
    }

    private int status() {
        Drawable icon = ((ImageView) detail.findViewById(R.id.synchro_status)).getDrawable();
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
