/*
 * Manages offline copies of movies through Android's DownloadManager. enqueueDownload queues the
 * video, plus a subtitle and a 3D info file when needed, into the app's external "sync" directory.
 * It then records a SynchroRequest keyed by the media's uppercase playback id. Those records live
 * in a static list that is loaded lazily from a private file and rewritten after every add or
 * remove. isDownloaded, findRequest and refreshRequest read that list and the files, and
 * deleteFiles undoes everything for one media.
 */
package fr.drarinex.everstreammovies.synchro;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import fr.drarinex.everstreammovies.App;
import fr.drarinex.everstreammovies.AppConfig;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.models.StreamInfo;
import fr.drarinex.everstreammovies.preferences.SerializationUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * classe utilitaire de la synchronisation
 */
public class SynchroManager {
    // nom du fichier ou les demandes sont enregistrees
    static String storageFileName = "synchros.dat";
    // les demandes asynchrones enregistrees
    static ArrayList<SynchroRequest> requests = null;

    /**
     * Reads one serialized object from the app's private files. It returns null when the file is
     * empty or missing, or when reading fails. The emptyInstance argument is not read.
     */
    private static <T> T readObjectFromFile(String fileName, T emptyInstance) {
        T result = null;

        // File.length() is 0 both for a missing file and for an empty one, so both return null
        // without opening anything.
        if (App.getAppContext().getFileStreamPath(fileName).length() == 0) {
            return null;
        }
        try {
            FileInputStream fileInputStream = App.getAppContext().openFileInput(fileName);
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                // The cast is unchecked, so an object of another type surfaces as a
                // ClassCastException where the result is used, not here.
                T obj = (T) objectInputStream.readObject();

                objectInputStream.close();
                result = obj;
            } finally {
                fileInputStream.close();
            }
        } catch (FileNotFoundException e) {
            if (!AppConfig.verboseErrors) {
                e.printStackTrace();
                Log.e("serializeObject", "error", e);
            }
        } catch (IOException e) {
            if (!AppConfig.verboseErrors) {
                e.printStackTrace();
                Log.e("serializeObject", "error", e);
            }
        } catch (ClassNotFoundException e) {
            if (!AppConfig.verboseErrors) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Files go under the app's external "sync" directory. getExternalFilesDir returns null when
     * external storage is unavailable, and "/" is returned in that case.
     */
    public static String getSyncDirectory() {
        File dir = App.getAppContext().getExternalFilesDir("sync");

        if (dir == null)
            return "/";

        return dir.getAbsolutePath();
    }

    /**
     * Copies the current DownloadManager row into req. Requests already at STATUS_SUCCESSFUL are
     * skipped so finished downloads are not queried again.
     */
    private static void refreshStatus(DownloadManager dm, SynchroRequest req) {
        if ((dm == null) || (req.status == DownloadManager.STATUS_SUCCESSFUL)) {
            // ne plus tester les requetes terminees
            return;
        }
        DownloadManager.Query q = new DownloadManager.Query();

        q.setFilterById(req.downloadId);
        Cursor c = dm.query(q);
        // No row means DownloadManager no longer knows this id, so the request is marked failed.
        if (c.moveToFirst()) {
            req.status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // A positive size given at enqueue time is kept, and the reported total is used only
            // when the size was unknown (0 or less).
            if (req.totalSize <= 0) {
                req.totalSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
            req.bytesSoFar = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            req.statusMessage = "error: " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
        } else {
            req.status = DownloadManager.STATUS_FAILED;
            req.statusMessage = "Requête non gérée";
        }
        // The cursor is closed on both branches.
        c.close();
    }

    // destruction des fichiers locaux et de la requete de download eventuelle
    public static void deleteFiles(Media media) {
        // Cancels the tracked download, drops its record, then deletes the video and its companion
        // .txt and .srt files whether or not a record existed.
        SynchroRequest req = findRequest(media);

        if (req != null) {
            DownloadManager dm = ((DownloadManager) App.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE));

            dm.remove(req.downloadId);
            removeRequest(media);
        }

        File f = new File(getFilePath(media));
        if (f.exists()) {
            f.delete();
        }
        // si 3d un fichier info
        f = new File(getFilePath(media).replace(".mp4", ".txt"));
        if (f.exists()) {
            f.delete();
        }
        // si fichier sous-titre
        f = new File(getFilePath(media).replace(".mp4", ".srt"));
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Does nothing without a subtitle URL. The subtitle download gets no SynchroRequest, so it is
     * not tracked or counted.
     */
    private static void downloadSubtitle(Media media, StreamInfo stream) {
        if (stream.subtitleUrl == null || stream.subtitleUrl.isEmpty()) {
            return;
        }
        File f = new File(getSyncDirectory(), getFileName(media).replace(".mp4", ".srt"));

        // An older .srt with the same name is removed before the new one is queued.
        if (f.exists()) {
            f.delete();
        }
        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(stream.subtitleUrl));

        request.setTitle(media.title + "-" + media.year);
        request.setDescription("subtitle fr");

        request.setDestinationInExternalFilesDir(App.getAppContext(), "sync", getFileName(media).replace(".mp4", ".srt"));
        ((DownloadManager) App.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * Runs in a fixed order: 3D info file, subtitle, video request, and only then the saved
     * record. totalSize is stored as given, and a value of 0 or less is later filled in by
     * refreshStatus.
     */
    public static void enqueueDownload(Media media, StreamInfo streamInfo, String url, int totalSize) {
        if (media.is3d) {
            writeInfoFile(media);
        }

        // telecharger les sous-titres si existent
        downloadSubtitle(media, streamInfo);

        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(url));

        if (streamInfo.referer != null && !streamInfo.referer.isEmpty()) {
            // The Referer header is added only when the stream has a non-empty referer.
            request.addRequestHeader("Referer", streamInfo.referer);
        }
        request.setTitle(media.title + "-" + media.year);
        request.setDescription(media.studio + "-" + media.duration);

        request.setDestinationInExternalFilesDir(App.getAppContext(), "sync", getFileName(media));
        long downloadId = ((DownloadManager) App.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);

        SynchroRequest synchroRequest = new SynchroRequest();

        // Records are keyed by getPlaybackIdUpper, which findRequest and removeRequest also use. A
        // 2D and a 3D copy of the same id are therefore tracked separately.
        synchroRequest.mediaId = media.getPlaybackIdUpper();
        synchroRequest.downloadId = downloadId;
        synchroRequest.requestedAt = GregorianCalendar.getInstance().getTime();
        synchroRequest.url = url;
        synchroRequest.token = streamInfo.token;
        synchroRequest.totalSize = totalSize;
        // Stays PENDING until refreshRequest reads the real status.
        synchroRequest.status = DownloadManager.STATUS_PENDING;

        // enregistre la demande en cours
        addRequest(synchroRequest);
    }

    /**
     * rafraichir les informations de poursuite d'une demande de synchronisation
     *
     * @param request demande a rafraichir
     */
    public static void refreshRequest(SynchroRequest request) {
        // Updates the passed object in place. Nothing is written to the storage file here, so new
        // values reach it only when a later add or remove saves the list, and only if this object
        // is an element of that list.
        DownloadManager dm = ((DownloadManager) App.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE));

        if (dm != null) {
            refreshStatus(dm, request);
        }
    }

    /**
     * retourner le nombre de fichiers telecharges
     */
    public static int countDownloadedMovies() {
        // Counts only files named movie_*.mp4. For example, movie_42.mp4 and movie_42_3D.mp4 count
        // as two, while .srt and .txt files are ignored.
        File dir =new File(getSyncDirectory());
        File[] list = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("movie_") && name.endsWith(".mp4");
            }
        });

        return list.length;
    }

    /**
     * Returns true only after the whole byte array is written. MODE_PRIVATE replaces the previous
     * file contents.
     */
    private static <T> Boolean writeObjectToFile(String fileName, T toBeSerialized) {
        try {
            byte[] data = SerializationUtils.serialize(toBeSerialized);
            FileOutputStream fos = App.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);

            try {
                fos.write(data, 0, data.length);
            } finally {
                fos.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            if (!AppConfig.verboseErrors) {
                e.printStackTrace();
                Log.e("serializeObject", "error", e);
            }
        } catch (IOException e) {
            if (!AppConfig.verboseErrors) {
                e.printStackTrace();
                Log.e("serializeObject", "error", e);
            }
        }

        return false;
    }

    /**
     * nom du fichier de synchronisation.
     *
     * @param media l'objet figurant le film a synchroniser
     * @return le nom local du fichier
     */
    public static String getFileName(Media media) {
        // For example, id "42" gives movie_42.mp4, and the 3D version gives movie_42_3D.mp4.
        return String.format("movie_%s%s.mp4", media.id, media.is3d ? "_3D" : "");
    }

    /**
     * There is no duplicate check. Queueing the same media twice stores two records, and
     * findRequest returns the earlier one.
     */
    private static void addRequest(SynchroRequest request) {
        loadRequests();
        requests.add(request);
        saveRequests();
    }

    private static ArrayList<SynchroRequest> getRequests() {
        loadRequests();
        return requests;
    }

    /**
     * verifier s'il s'agit d'un film deja synchronise ou en cours de synchronisation
     *
     * @param media l'objet figurant le film a synchroniser
     * @return true s'il existe un fichier non vide ou une requete enregistree, false sinon
     */
    public static boolean isDownloaded(Media media) {
        // Returns true while a request is merely recorded, whatever its status. A zero-length file
        // counts as not downloaded.
        return (new File(getSyncDirectory(), getFileName(media)).length() > 0 || SynchroManager.findRequest(media) != null);
    }

    /**
     * rechercher une requete deja existante pour le film defini en parametre
     *
     * @param media l'objet figurant le film a synchroniser
     * @return la requete trouvee, ou null si rien trouve
     */
    public static SynchroRequest findRequest(Media media) {
        // A linear scan that returns the first record whose key matches.
        for (SynchroRequest request : getRequests()) {
            if (request.mediaId.equals(media.getPlaybackIdUpper())) {
                return request;
            }
        }
        return null;
    }

    /**
     * charger la liste des requetes enregistrees si elle ne l'est pas encore
     */
    private static void loadRequests() {
        // The file is read only the first time. After that the cached list is used and the file is
        // never reread during the process.
        if (requests == null) {
            // chargement de la liste enregistree
            requests = readObjectFromFile(storageFileName, new ArrayList<SynchroRequest>());
        }
        // Covers a missing, empty or unreadable storage file, so callers always get a non-null
        // list.
        if (requests == null) {
            requests = new ArrayList<SynchroRequest>();
        }
    }

    /**
     * chemin absolu du fichier synchronise.
     */
    public static String getFilePath(Media media) {
        return (new File(getSyncDirectory(), getFileName(media))).getAbsolutePath();
    }

    /**
     * ecriture des requetes dans un fichier
     */
    private static void saveRequests() {
        // A guard so a list that was never loaded does not overwrite the stored file.
        if (requests == null) {
            return;
        }
        writeObjectToFile(storageFileName, requests);
    }

    /**
     * ecriture du fichier descriptif 3D accompagnant la video
     */
    private static void writeInfoFile(Media media) {
        // Written directly rather than through DownloadManager. Any error is swallowed, so a 3D
        // download still proceeds without the .txt.
        try {
            File f = new File(getSyncDirectory(), getFileName(media).replace(".mp4", ".txt"));
            FileOutputStream fOut = new FileOutputStream(f);
            try {
                fOut.write("{\"format\": \"3D\",\"theater\": \"VOID\"}".getBytes());
            } finally {
                fOut.close();
            }
        } catch (Exception ex) {
            // erreur ignoree
        }
    }

    /**
     * Removes only the first matching record. The break right after the remove ends the for-each
     * loop before the iterator would throw ConcurrentModificationException.
     */
    private static void removeRequest(Media media) {
        loadRequests();
        for (SynchroRequest req : requests) {
            if (req.mediaId.equals(media.getPlaybackIdUpper())) {
                requests.remove(req);
                saveRequests();
                break;
            }
        }
    }
}
