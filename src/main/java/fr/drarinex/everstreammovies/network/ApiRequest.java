/*
 * Declares the callback and listener shapes that request code uses to report results, plus
 * RequestState for paging and sort options. ApiRequest is abstract and inherits HttpRequester's
 * shared client and execute method. Subclasses therefore send requests and deliver their outcomes
 * through these interfaces. ListCallback and MediaListCallback both extend ErrorCallback, so one
 * error handler can serve either kind.
 */
package fr.drarinex.everstreammovies.network;

import fr.drarinex.ads.AdRegistry;
import fr.drarinex.everstreammovies.models.Media;

import java.util.ArrayList;

public abstract class ApiRequest extends HttpRequester {

    public interface Callback<T> {

        void onSuccess(T data);

        void onError(Exception ex);
    }

    public interface ListCallback<T> extends ErrorCallback {

        void onSuccess(ArrayList<T> medias);
    }

    public interface MediaListCallback extends ErrorCallback {

        void onSuccess(ArrayList<Media> medias);
    }

    public interface ErrorCallback {

        void onError(Exception ex);
    }

    public interface ActionListener {

        void onSuccess();

        void onFailure();

    }

    public interface ResultListener {
        void onStart();

        void onAdConfig(AdRegistry config);

        void onError(Exception ex);

        void onText(String text);

        void onBlocking(String text, String url);

        void onUpdate(String text, String url, boolean critical);

        void onSynapps(boolean enabled, int version, String url);

        void onNotifyUrl(String url);
    }

    /**
     * Mutable query options that callers change between requests. page starts at 0 and every flag
     * starts false.
     */
    public static class RequestState {
        public Integer page = 0;
        public boolean is3d = false;
        public boolean byDate = false;
        public boolean byPopularity = false;
    }
}
