/*
 * Keeps the user's favorite Media list and watched-id history in app-private files, and stores a
 * playback position for each key. The constructor loads both lists, and every change writes the
 * whole list back at once. Favorites are stored as JSON in favorite.json, after
 * StorageUtils.migrateFavorites has had a chance to convert older data. History and positions use
 * Java object streams, in history.dat and in one p_<key>.pos file per key.
 */
package fr.drarinex.everstreammovies.storage;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.drarinex.everstreammovies.AppConfig;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.preferences.SerializationUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavoriteStore {

    /**
     * Starts null, and no method in this class assigns it.
     */
    public static FavoriteStore instance = null;
    /**
     * Never null after construction, because loadFavorites replaces a null read with an empty
     * list.
     */
    private List<Media> favorites = new ArrayList();
    private Context context;
    private List<String> history = new ArrayList();

    public FavoriteStore(Context context) {
        this.context = context;
        loadFavorites();
        loadHistory();
    }

    /**
     * Encodes the text with the platform default charset and replaces any earlier file contents.
     * Returns true on success and false after any file error; writeFavorites ignores the result.
     */
    private static Boolean writeText(Context context, String fileName, String text) {

        try {
            byte[] data = text.getBytes();
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(data, 0, data.length);
            fos.close();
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
     * Callers must check for null. A missing or empty file gives null, since File.length returns 0
     * for both, and so does any read or class-lookup error.
     */
    private <T> T readObject(String fileName, T def) {
        T object = null;

        if (context.getFileStreamPath(fileName).length() == 0) {
            return object;
        }

        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object read = ois.readObject();
            ois.close();
            fis.close();
            // The cast is unchecked, so a file holding another type fails only where the caller
            // uses the value.
            object = (T) read;
        } catch (FileNotFoundException ex) {
            if (!AppConfig.verboseErrors) {
                ex.printStackTrace();
                Log.e("serializeObject", "error", ex);
            }
        } catch (IOException ex) {
            if (!AppConfig.verboseErrors) {
                ex.printStackTrace();
                Log.e("serializeObject", "error", ex);
            }
        } catch (ClassNotFoundException ex) {
            if (!AppConfig.verboseErrors) {
                ex.printStackTrace();
            }
        }

        return object;
    }

    /**
     * The bytes replace the whole file. They must be readable by the ObjectInputStream in
     * readObject, or later loads return null.
     */
    private <T> Boolean writeObject(String fileName, T object) {
        try {
            byte[] data = SerializationUtils.serialize(object);
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(data, 0, data.length);
            fos.close();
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
     * readFile returns an empty string for a missing file, and Gson turns that into null. A parse
     * exception also leaves null, which loadFavorites then replaces with an empty list.
     */
    private void readFavorites(String fileName) {

        try {
            Gson gson = new Gson();
            Type textType = new TypeToken<List<Media>>() {
            }.getType();
            String text = StorageUtils.readFile(this.context, fileName);
            this.favorites = gson.fromJson(text, textType);
        } catch (Exception ex) {
            this.favorites = null;
        }
    }

    private void writeFavorites(String fileName) {
        Gson gson = new Gson();
        String data = gson.toJson(this.favorites);
        writeText(this.context, fileName, data);
    }

    /**
     * Migration runs before the read because it may create or delete favorite.json. The toast
     * appears whenever migrateFavorites returns true.
     */
    private void loadFavorites() {

        if (StorageUtils.migrateFavorites(context)) {
            Toast.makeText(context, "Problème de récupération de vos favoris !", Toast.LENGTH_LONG).show();
        }
        readFavorites("favorite.json");
        if (this.favorites == null) {
            this.favorites = new ArrayList();
        }
    }

    private void deleteFile(String fileName) {
        this.context.deleteFile(fileName);
    }

    private void saveFavorites() {
        this.writeFavorites("favorite.json");
    }

    private void loadHistory() {
        this.history = this.readObject("history.dat", new ArrayList());
        // readObject returns null on first run, when history.dat does not exist yet.
        if (this.history == null) {
            this.history = new ArrayList();
        }
    }

    private void saveHistory() {
        this.writeObject("history.dat", this.history);
    }

    /**
     * For example, key "42" reads p_42.pos. A missing file or a failed read gives 0.
     */
    public int getPosition(String key) {
        Integer position = this.readObject("p_" + key + ".pos", 0);
        return position == null ? 0 : position;
    }

    public void setPosition(String key, int position) {
        this.writeObject("p_" + key + ".pos", position);
    }

    public boolean hasFavorites() {
        return this.favorites.size() > 0;
    }

    /**
     * Matches by playback id rather than object identity, so a fresh Media from another query
     * matches its stored copy. The search is a linear scan.
     */
    public boolean isFavorite(Media media) {
        for (Media f : this.favorites) {
            if (f.getPlaybackId().equals(media.getPlaybackId())) {
                return true;
            }
        }
        return false;
    }

    public void clearFavorites() {
        this.favorites.clear();
        this.saveFavorites();
    }

    /**
     * A media whose playback id is already stored is skipped, and no write happens.
     */
    public void addFavorite(Media media) {
        if (!this.isFavorite(media)) {
            this.favorites.add(media);
            this.saveFavorites();
        }
    }

    /**
     * Uses the same file name as setPosition, so getPosition returns 0 for this id afterwards.
     */
    public void deletePosition(String id) {
        this.deleteFile("p_" + id + ".pos");
    }

    public List<Media> getFavorites() {
        return this.favorites;
    }

    /**
     * Only the first match is removed. The method returns right after remove, so the for-each
     * never advances over the changed list, which would throw ConcurrentModificationException.
     */
    public void removeFavorite(Media media) {
        for (Media f : this.favorites) {
            if (f.getPlaybackId().equals(media.getPlaybackId())) {
                this.favorites.remove(f);
                this.saveFavorites();
                return;
            }
        }
    }

    /**
     * Saves even when the id is already present, whereas addMediaToHistory writes only when
     * something new is added.
     */
    public void addHistory(String id) {
        if (!this.history.contains(id)) {
            this.history.add(id);
        }
        this.saveHistory();
    }

    public boolean hasHistory() {
        return this.history.size() > 0;
    }

    /**
     * History is keyed by media.id, while favorites compare getPlaybackId.
     */
    public boolean isInHistory(Media media) {
        return this.history.contains(media.id);
    }

    public void clearHistory() {
        this.history.clear();
        this.saveHistory();
    }

    public void addMediaToHistory(Media media) {
        if (!this.isInHistory(media)) {
            this.history.add(media.id);
            this.saveHistory();
        }
    }

    /**
     * List.remove(Object) drops the first equal id; the file is rewritten even when nothing was
     * removed.
     */
    public void removeFromHistory(Media media) {
        this.history.remove(media.id);
        this.saveHistory();
    }
}
