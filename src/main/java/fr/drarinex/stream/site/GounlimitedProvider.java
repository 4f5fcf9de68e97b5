/*
 * Handles gounlimited pages with one status-checking script, accepts only media URLs from the same
 * host, and allows a longer timeout than the base class.
 */
package fr.drarinex.stream.site;

import android.webkit.WebView;

import fr.drarinex.stream.StreamListener;

/**
 * Provider for gounlimited pages.
 */
public class GounlimitedProvider extends BaseProvider {

    public GounlimitedProvider(WebView webView, StreamListener listener, boolean debug) {
        super(webView, listener, debug);
        // Set after super returns; load reads timeoutMs later, so the 40 s value applies to every
        // run.
        this.timeoutMs = 40000L;
    }

    @Override
    public boolean handlePage(WebView webView, String url, boolean matchesStreamingUrl) {

        boolean isHandled = false;

        // Any finished page whose URL contains gounlimited gets the script, whether or not it
        // matches the loaded URL.
        if( url.contains( "gounlimited" ) ) {
            log("GounlimitedProvider","send js gounlimited");
            // A deleted-file page fails the run, a missing #vplayer only logs so the run keeps
            // waiting, otherwise the video element's src is reported as the stream.
            webView.loadUrl("javascript: " +
                    "if (window.document.body.innerText == 'File was deleted') " +
                    "  AndroidCB.onError('file deleted'); " +
                    "else if (document.querySelector('#vplayer') == null) " +
                    "  AndroidCB.onContinue('not yet'); " +
                    "else  AndroidCB.setStreamUrl(document.querySelector('#vplayer > div > div.container > video').src); ");
            isHandled = true;
        }

        return isHandled;
    }

    @Override
    public boolean accepts(String url) {

        // A .mp4 URL containing gounlimited is accepted; the same file served from another host is
        // ignored.
        if( (url.contains(".mp4") || (url.endsWith("?mime=true") && !url.contains("~") ) ) && url.contains("gounlimited") ) {
            return true;
        }

        return false;
    }
}
