/*
 * Builds the server's query urls, sends them through ApiRequest.execute and maps the JSON answers
 * onto models with one shared Gson. send is the single path for network calls. It counts each
 * request in pending, parses a successful body into the requested type, and routes a network
 * error, a non-2xx status or unparsable JSON to onError. Thin wrappers adapt that result to movie
 * lists, stream lists, plain success or failure, or the ping's several callbacks. resolveStreamUrl
 * counts in pending too, so isBusy covers link extraction as well as requests.
 */
package fr.drarinex.everstreammovies.network.hosts;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import fr.drarinex.ads.AdRegistry;
import fr.drarinex.device.DeviceUtils;
import fr.drarinex.everstreammovies.App;
import fr.drarinex.everstreammovies.AppConfig;
import fr.drarinex.everstreammovies.hosts.WebExtractor;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.models.Person;
import fr.drarinex.everstreammovies.models.StreamInfo;
import fr.drarinex.everstreammovies.network.ApiRequest;
import fr.drarinex.everstreammovies.network.PlayerBridge;
import fr.drarinex.everstreammovies.preferences.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Client of the EverStream server: accounts, start-up ping, movie lists and details, people and
 * streams. Every callback runs on a background thread, except resolveStreamUrl's, which runs on the
 * main thread. Pages hold 30 movies and start at 0.
 */
public class ApiClient extends ApiRequest {

    /**
     * The TypeToken keeps the element type, so Gson builds Media objects rather than a list of
     * untyped maps.
     */
    private static final Type MEDIA_LIST = new TypeToken<ArrayList<Media>>() {
    }.getType();
    private static final Type STREAM_LIST = new TypeToken<ArrayList<StreamInfo>>() {
    }.getType();

    /**
     * One instance serves every callback thread; Gson instances can be shared between threads.
     */
    private static Gson gson = new Gson();

    /**
     * May be null, and then resolveStreamUrl shows no loading message.
     */
    private PlayerBridge bridge;
    /**
     * Requests and resolutions started but not yet answered; isBusy reads it.
     */
    private final AtomicInteger pending = new AtomicInteger();

    public ApiClient(PlayerBridge bridge) {
        this.bridge = bridge;
    }

    private static String url(String path) {
        // Every path is appended to what AppConfig builds for the server folder, for example
        // "movies/?sort=pop&3d=0&page=0".
        return AppConfig.buildUrl("/EverStream/") + path;
    }

    private static String flag(boolean b) {
        // The server takes booleans as 1 or 0.
        return b ? "1" : "0";
    }

    /**
     * Sends the request; a 2xx answer is parsed into type, any other status or a body that does
     * not parse is an error.
     */
    private <T> void send(Request request, final Type type, final Callback<T> callback) {
        // Counted before execute, so isBusy is already true when send returns. Each outcome below
        // decrements exactly once.
        pending.incrementAndGet();
        execute(request, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                pending.decrementAndGet();
                callback.onError(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                pending.decrementAndGet();
                // The body is read before the status check, so an error answer is consumed and
                // then discarded.
                String body = response.body().string();
                T result;
                try {
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    result = gson.fromJson(body, type);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                // Called outside the try, so an exception thrown by the caller's onSuccess is not
                // turned into a call to its onError.
                callback.onSuccess(result);
            }
        });
    }

    private <T> void get(String path, Type type, Callback<T> callback) {
        send(new Request.Builder().url(url(path)).build(), type, callback);
    }

    /**
     * Adapts the generic callback to MediaListCallback; errors pass through unchanged.
     */
    private void getMedias(String path, final MediaListCallback callback) {
        get(path, MEDIA_LIST, new Callback<ArrayList<Media>>() {
            @Override
            public void onSuccess(ArrayList<Media> medias) {
                callback.onSuccess(medias);
            }

            @Override
            public void onError(Exception ex) {
                callback.onError(ex);
            }
        });
    }

    /**
     * onSuccess on a 200 answer, onFailure on anything else.
     */
    private void getStatus(String path, final ActionListener listener) {
        get(path, JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // Any 2xx status whose body parses as a JSON object counts as success, and the
                // object's contents are never read.
                listener.onSuccess();
            }

            @Override
            public void onError(Exception ex) {
                listener.onFailure();
            }
        });
    }

    public void login(String email, String password, ActionListener listener) {
        // Credentials travel in the query string, url-encoded, so an & or + in a password stays
        // inside its parameter.
        getStatus("login/?email=" + StringUtils.urlEncode(email) + "&password=" + StringUtils.urlEncode(password), listener);
    }

    public void register(String email, String password, ActionListener listener) {
        getStatus("register/?email=" + StringUtils.urlEncode(email) + "&password=" + StringUtils.urlEncode(password), listener);
    }

    /**
     * onStart once answered, then one callback for each part of the answer that is present.
     */
    public void ping(final ResultListener listener) {
        // The device id and the app's version label tell the server which install is pinging.
        String device = DeviceUtils.getDeviceId(App.getAppContext());
        get("ping/?device=" + StringUtils.urlEncode(device) + "&version=" + StringUtils.urlEncode(AppConfig.getVersionLabel()),
                JsonObject.class, new Callback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // onStart comes first, and only when the answer parsed; each optional part
                        // then follows in this fixed order.
                        listener.onStart();
                        if (data.has("units"))
                            listener.onAdConfig(gson.fromJson(data, AdRegistry.class));
                        if (data.has("text"))
                            listener.onText(data.get("text").getAsString());
                        if (data.has("blocking")) {
                            JsonObject blocking = data.getAsJsonObject("blocking");
                            // text gives null for a missing key, so a listener must accept a null
                            // text or url.
                            listener.onBlocking(text(blocking, "text"), text(blocking, "url"));
                        }
                        if (data.has("update")) {
                            JsonObject update = data.getAsJsonObject("update");
                            // critical counts as false when it is absent.
                            listener.onUpdate(text(update, "text"), text(update, "url"),
                                    update.has("critical") && update.get("critical").getAsBoolean());
                        }
                        if (data.has("synapps")) {
                            JsonObject synapps = data.getAsJsonObject("synapps");
                            // enabled defaults to false and version to 0 when missing, so a module
                            // object holding only a url reports (false, 0, url).
                            listener.onSynapps(synapps.has("enabled") && synapps.get("enabled").getAsBoolean(),
                                    synapps.has("version") ? synapps.get("version").getAsInt() : 0, text(synapps, "url"));
                        }
                        if (data.has("notifyUrl"))
                            listener.onNotifyUrl(data.get("notifyUrl").getAsString());
                    }

                    @Override
                    public void onError(Exception ex) {
                        listener.onError(ex);
                    }
                });
    }

    /**
     * Null for an absent key. A present value is read as a string, so a number comes back as its
     * text.
     */
    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : null;
    }

    /**
     * The sort flags of the state choose the list: byPopularity, byDate, else
     * all; is3d asks for the 3D movies.
     */
    public void fetchMovieList(RequestState state, MediaListCallback callback) {
        // Popularity wins when both flags are set: byPopularity and byDate both true send
        // sort=pop.
        String sort = state.byPopularity ? "pop" : state.byDate ? "date" : "all";
        getMedias("movies/?sort=" + sort + "&3d=" + flag(state.is3d) + "&page=" + state.page, callback);
    }

    /**
     * An unknown movie gives an empty list.
     */
    public void fetchMovieDetails(RequestState state, Media media, MediaListCallback callback) {
        // The 3D flag comes from the request state, not from the movie.
        getMedias("movie/?id=" + StringUtils.urlEncode(media.id) + "&3d=" + flag(state.is3d), callback);
    }

    public void searchMovies(RequestState state, String query, MediaListCallback callback) {
        // Search sends only the query and the page, with no sort and no 3D flag.
        getMedias("search/?q=" + StringUtils.urlEncode(query) + "&page=" + state.page, callback);
    }

    /**
     * The page comes straight from the caller, not from a RequestState.
     */
    public void fetchMoviesByGenre(String genreId, int page, MediaListCallback callback) {
        getMedias("genre/?id=" + StringUtils.urlEncode(genreId) + "&page=" + page, callback);
    }

    public void fetchKeywordMovies(String keyword, int page, MediaListCallback callback) {
        getMedias("keyword/?id=" + StringUtils.urlEncode(keyword) + "&page=" + page, callback);
    }

    /**
     * Gson maps the answer onto Person's public fields, including its medias list.
     */
    public void fetchPerson(String id, Callback<Person> callback) {
        get("person/?id=" + StringUtils.urlEncode(id), Person.class, callback);
    }

    /**
     * The 3D flag here is the movie's own, and the state is not read.
     */
    public void fetchStreams(RequestState state, Media media, final ListCallback<StreamInfo> callback) {
        get("streams/?id=" + StringUtils.urlEncode(media.id) + "&3d=" + flag(media.is3d), STREAM_LIST,
                new Callback<ArrayList<StreamInfo>>() {
                    @Override
                    public void onSuccess(ArrayList<StreamInfo> streams) {
                        callback.onSuccess(streams);
                    }

                    @Override
                    public void onError(Exception ex) {
                        callback.onError(ex);
                    }
                });
    }

    /**
     * The server answers the stream with its url, or without one when it stays locked.
     */
    public void unlockProtectStream(StreamInfo stream, Callback<StreamInfo> callback) {
        // The only POST: the stream id goes in a form body, and the answer is parsed as a
        // StreamInfo.
        Request request = new Request.Builder().url(url("unlock/"))
                .post(new FormEncodingBuilder().add("id", stream.id).build()).build();
        send(request, StreamInfo.class, callback);
    }

    /**
     * A stream with a token is a hoster page that WebExtractor searches for the video; any other
     * stream plays its url as it is.
     */
    public void resolveStreamUrl(final StreamInfo stream, final Callback<String> callback) {
        // This main-looper handler runs the work below and is also handed to WebExtractor.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Counted before posting, so isBusy is true while the work waits in the queue. Each of the
        // three exits below decrements once.
        pending.incrementAndGet();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A stream without a token is returned with its own url, still on a later
                // main-loop turn and never before this method returns.
                if (stream.token == null || stream.token.isEmpty()) {
                    pending.decrementAndGet();
                    callback.onSuccess(stream.url);
                    return;
                }
                if (bridge != null)
                    bridge.showLoading("Extraction du lien " + stream.host);
                new WebExtractor(stream, handler).extract(new Callback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        pending.decrementAndGet();
                        callback.onSuccess(url);
                    }

                    @Override
                    public void onError(Exception ex) {
                        pending.decrementAndGet();
                        callback.onError(ex);
                    }
                });
            }
        });
    }

    public void reportPlayer(Media media, StreamInfo stream) {
        // A working player is reported with status ok and an empty reason.
        report(media, stream, "ok", "");
    }

    public void reportFailure(Media media, StreamInfo stream) {
        report(media, stream, "fail", "");
    }

    public void reportFailure(Media media, StreamInfo stream, String reason) {
        report(media, stream, "fail", reason);
    }

    /**
     * Reports are fire and forget: success and error are both ignored, and nothing reaches the
     * caller.
     */
    private void report(Media media, StreamInfo stream, String status, String reason) {
        get("report/?media=" + StringUtils.urlEncode(media.id) + "&stream=" + StringUtils.urlEncode(stream.id)
                + "&status=" + status + "&reason=" + StringUtils.urlEncode(reason), JsonObject.class, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    /**
     * True while a request or a link resolution is under way.
     */
    public boolean isBusy() {
        // Work overlaps. For example, two searches and one resolution give 3, and the client stays
        // busy until all three have answered.
        return pending.get() > 0;
    }
}
