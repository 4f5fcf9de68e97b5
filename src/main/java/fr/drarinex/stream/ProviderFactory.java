/*
 * Maps a provider key to a site-specific provider, passing it the shared WebView, the listener and
 * the global debug flag. Every call builds a new provider whose BaseProvider constructor
 * reconfigures the given WebView, so the most recently created provider owns that WebView's
 * clients.
 */
package fr.drarinex.stream;

import android.util.Log;
import android.webkit.WebView;

import fr.drarinex.debug.DebugFlags;
import fr.drarinex.stream.site.GenericProvider;
import fr.drarinex.stream.site.GounlimitedProvider;
import fr.drarinex.stream.site.OpenloadProvider;
import fr.drarinex.stream.site.StreamangoProvider;
import fr.drarinex.stream.site.VerystreamProvider;

/**
 * Factory that creates the website-specific StreamProvider
 * based on the provider key.
 */
public class ProviderFactory {

    public static StreamProvider createProvider(WebView webView,
                                                String providerType,
                                                StreamListener listener) {

        // Read once per call, so every provider created gets the same debug value.
        boolean debug = DebugFlags.enabled;

        // Keys are matched exactly and case-sensitively; a null key makes the string switch throw
        // NullPointerException.
        switch (providerType) {
            case "gounlimited":
                Log.d("Factory:",providerType);
                return new GounlimitedProvider(webView, listener,debug);
            case "openload":
                Log.d("Factory:",providerType);
                return new OpenloadProvider(webView, listener,debug);
            case "streamango":
                Log.d("Factory:",providerType);
                return new StreamangoProvider(webView, listener,debug);
            case "verystream":
                Log.d("Factory:",providerType);
                return new VerystreamProvider(webView, listener,debug);
            // Any other key, including a misspelled one, falls back to GenericProvider, which
            // picks its behaviour from the page URL itself.
            default:
                Log.d("Factory","TYPE NON CONNUS : " + providerType);
                return new GenericProvider(webView, listener,debug);
        }
    }
}
