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

        void onStart();

        void onFinish();

    }

    public interface ResultListener {
        void onStart();

        void onResult(AdRegistry resources);

        void onError(Exception ex);

        void onText(String text);

        void onKeyValue(String key, String value);

        void onKeyValueFlag(String key, String value, boolean isSystem);

        void onStatus(boolean success, int card, String message);

        void onWarning(String text);
    }

    public static class RequestState {
        public Integer page = 0;
        public boolean loading = false;
        public boolean error = false;
        public boolean cancelled = false;
    }
}
