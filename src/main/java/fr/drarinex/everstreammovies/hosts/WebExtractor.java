/*
 * Resolves a playable media URL for a StreamInfo. It first rewrites the token for two specific
 * hosts. It then has ProviderFactory build a provider, chosen by the lowercased extension, around
 * a new WebView, and loads the token into it. The provider reports back through a StreamListener,
 * which forwards to the ApiRequest.Callback stored in the callback field. Success passes the media
 * URL through; failure becomes a plain Exception("error").
 */
package fr.drarinex.everstreammovies.hosts;

import android.os.Handler;
import android.webkit.WebView;

import fr.drarinex.everstreammovies.App;
import fr.drarinex.everstreammovies.models.StreamInfo;
import fr.drarinex.everstreammovies.network.ApiRequest;
import fr.drarinex.stream.ProviderFactory;
import fr.drarinex.stream.StreamListener;

public class WebExtractor{

    private StreamInfo model;
    private static String TAG = "WebExtractor";
    private ApiRequest.Callback<String> callback;

    public WebExtractor(StreamInfo model, Handler handler)
    {
        this.model = model;
    }

    static boolean isSupported(String url)
    {
        return true;
    }

    void reset() {
    }

    private void normalizeUrl() {

        if (model.token.contains("openload") && model.token.startsWith("http://"))
            model.token = model.token.replace("http://", "https://");

        if( model.token.startsWith("http://speedvid"))
            model.token = model.token.replace("http://speedvid", "http://www.speedvid");
    }

    /**
     * The callback field is set before loading begins, because the listener reads it only later,
     * when the provider reports. A WebView is constructed here, so this method must run on the
     * Android main thread.
     */
    public void extract(final ApiRequest.Callback<String> cb) {
        this.callback = cb;
        this.normalizeUrl();
        WebView webView = new WebView( App.getAppContext() );
        ProviderFactory.createProvider( webView, model.extension.toLowerCase(), new StreamListener() {
            @Override
            public void onFailure() {
                callback.onError(new Exception("error"));
            }

            @Override
            public void onSuccess(String mediaUrl) {
                callback.onSuccess(mediaUrl);
            }
        }).load( model.token );
    }
}
