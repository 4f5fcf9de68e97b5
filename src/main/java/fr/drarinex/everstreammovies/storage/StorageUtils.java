/*
 * Static helpers for the app's private files and for migrating favorites saved in an older format.
 * readFile and readStream turn a file into text, and errors come back as an empty string.
 * migrateFavorites checks a stored version preference, then either deletes favorite.json or
 * converts a serialized favorite.dat into favorite.json with Gson. FavoriteStore calls it before
 * reading favorite.json.
 */
package fr.drarinex.everstreammovies.storage;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import fr.drarinex.everstreammovies.AppConfig;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.List;

public class StorageUtils {

    /**
     * Encodes the text with the platform default charset and overwrites the file. Returns false
     * instead of throwing when a file error occurs.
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
     * Any failure, including a missing file, yields an empty string rather than an exception.
     */
    public static String readFile(Context context, String fileName) {

        String text = "";
        try {
            File cacheFile = context.getFileStreamPath(fileName);
            FileInputStream is = new FileInputStream(cacheFile);
            text = StorageUtils.readStream(is);
            is.close();
        } catch (Exception ex) {
            text = "";
        }

        return text;
    }

    /**
     * Every line gets a trailing newline, so CRLF endings become LF and a last line without one
     * gains one. For example, "a\r\nb" comes back as "a\nb\n". Bytes are decoded with the default
     * charset, and the given stream is closed when reading ends.
     */
    public static String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            builder.append(line).append("\n");
        }
        reader.close();
        return builder.toString();
    }

    // Converts favorites stored by older versions; returns true when a problem message should be shown.
    public static boolean migrateFavorites(Context context) {
        try {

            // The value comes from the learned_version preference and defaults to 0. Only 21, 22
            // and 24 lead to any action; any other value falls through to return false.
            int backupVersion = PreferenceHelper.getInt(context, "learned_version", 0);
            // For 24, a non-empty favorite.json is deleted and true is returned, so the caller
            // shows its message. A missing or empty file returns false.
            if (backupVersion == 24) {
                if (context.getFileStreamPath("favorite.json").length() == 0) {
                    return false;
                }
                context.deleteFile("favorite.json");
                return true;
            } else if ((backupVersion == 21) || (backupVersion == 22)) {
                if (context.getFileStreamPath("favorite.dat").length() == 0) {
                    return false;
                }

                // The cast is unchecked. readObject gives null when the file cannot be read or
                // deserialized, and that case returns false.
                List<Media> favorites = (List<Media>) readObject(context, "favorite.dat");

                if (favorites == null) {
                    return false;
                }

                Gson gson = new Gson();
                String data = gson.toJson(favorites);

                // The result of writeText is not checked, so true is returned once conversion
                // reaches this point.
                writeText(context, "favorite.json", data);

                return true;
            }
        } catch (Exception ex) {
            Log.e("MIGRATION_FAVORIS", ex.getMessage());
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null for a missing or empty file, or after any read or class-lookup error.
     * Successful reads are cast unchecked to the caller's type.
     */
    private static <T> T readObject(Context context, String fileName) {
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
}
