/*
 * Handles verystream pages by clicking through the player and then waiting for a same-host media
 * resource, reporting failure when the page says the file is missing.
 */
package fr.drarinex.stream.site;

import android.webkit.WebView;

import fr.drarinex.stream.StreamListener;

/**
 * Provider for verystream pages.
 */
public class VerystreamProvider extends BaseProvider {

    public VerystreamProvider(WebView webView, StreamListener listener, boolean debug) {
        super(webView, listener, debug);
    }

    @Override
    public boolean handlePage(WebView webView, String url, boolean matchesStreamingUrl) {

        boolean isHandled = false;

        // Matches any finished page containing verystream, not only the loaded one.
        if( url.contains( "verystream" ) ) {
            log("VerystreamProvider","send js verystream");
            // Clicks at 500 ms and 1000 ms start playback so the media request appears; at 2000 ms
            // a File not found text fails the run.
            webView.loadUrl(  "javascript:try { " +
                    "  setTimeout(function() { " +
                    "    $('#videerlay').click(); " +
                    "  }, 500 ); " +
                    "  setTimeout(function() { " +
                    "    $('.vjs-big-play-button').click(); " +
                    "  }, 1000 ); " +
                    "  setTimeout(function() { " +
                    "    if (window.document.body.innerText.indexOf( 'File not found' ) > -1 ) " +
                    "      AndroidCB.onError('file not found'); " +
                    "  }, 2000 ); " +
                    "} catch(e) { AndroidCB.logError(e.message) } " );
            isHandled = true;
        }

        return isHandled;
    }

    @Override
    public boolean accepts(String url) {
        boolean isToBeNotified = false;

        // A verystream .mp4 passes, while an .mp4 from elsewhere leaves the run waiting for
        // another resource or the timeout.
        if( ( url.contains(".mp4") || (url.endsWith("?mime=true") && !url.contains("~") ) ) && url.contains("verystream") )
            isToBeNotified = true;


        return isToBeNotified;
    }
}
