/*
 * Handles openload pages by injecting the player-clicking script into the page passed to load and
 * treating any direct media URL as the result.
 */
package fr.drarinex.stream.site;

import android.webkit.WebView;

import fr.drarinex.stream.StreamListener;

/**
 * Provider for openload pages.
 */
public class OpenloadProvider extends BaseProvider {

    public OpenloadProvider(WebView webView, StreamListener listener, boolean debug) {
        super(webView, listener, debug);
    }

    @Override
    public boolean handlePage(WebView view, String url, boolean matchesStreamingUrl) {

        boolean isHandled = false;

        // Only the page that matches the loaded URL gets the script; redirects and other finished
        // pages return false and get the default handling.
        if( matchesStreamingUrl  ) {
            log("OpenloadProvider","send js openload");
            // After 500 ms it clicks the overlay and play button, then opens the olvideo source
            // under the openload host or the mgvideo source under https: in a popup, or reports
            // not found.
            view.loadUrl( "javascript:try { " +
                    "setTimeout(function() { " +
                    "  $('#videooverlay').click(); "+
                    "  $('.vjs-big-play-button').click(); " +
                    "  var x = $('#olvideo_html5_api').attr('src'); "+
                    "  if( x != undefined ) { " +
                    "    window.open('https://openload.co' + x ); " +
                    "  } else { " +
                    "    x = $('#mgvideo_html5_api').attr('src'); "+
                    "    if( x != undefined ) { " +
                    "      window.open('https:' + x ); " +
                    "    } else { " +
                    "      AndroidCB.onError('not found'); " +
                    "    } " +
                    "  } " +
                    "}, 500 ); " +
                    "} catch(e) { AndroidCB.logError(e.message) } " );
            isHandled = true;
        }

        return isHandled;
    }

    @Override
    public boolean accepts(String url) {
    // No host check: any .mp4 URL, or one ending in ?mime=true without a tilde, ends the run,
    // including an unrelated .mp4 the page happens to load.
    return( ((url.contains(".mp4") || (url.endsWith("?mime=true") && !url.contains("~") ) ) ));
}
}
