/*
 * Resolves media for sites without a dedicated provider by choosing an injected script from
 * substrings of the finished page's URL, tested in a fixed order so the first match wins. The
 * scripts report back through the AndroidCB bridge set up by BaseProvider, while accepts watches
 * loaded resources for direct media files and HLS master playlists. Both methods read the tracked
 * page URL through the inherited url field.
 */
package fr.drarinex.stream.site;

import android.webkit.WebView;

import fr.drarinex.stream.StreamListener;

/**
 * Provider used when no specific handler exists.
 */
public class GenericProvider extends BaseProvider {

    private static String logTag = "videotools.GenericProvider";

    public GenericProvider(WebView webView, StreamListener listener, boolean debug) {
        super(webView, listener, debug);
    }

    @Override
    public boolean handlePage(WebView view, String url, boolean matchesStreamingUrl) {

        boolean isHandled = false;

        // openload, upvid and streamango pages get the script only when they are the page passed
        // to load; the hosts below match on any finished page containing their name.
        if( (url.contains("openload")||url.contains("upvid")||url.contains("streamango")) && matchesStreamingUrl  ) {
            // The type is used only in the log line; upvid pages log ??.
            String type = "??";
            if( url.contains("openload") )
                type = "openload";
            else if( url.contains("streamango") )
                type = "streamango";
            log(logTag,"send js " + type );
            // After 500 ms the script clicks the overlay and play button, then opens the player's
            // source in a popup: an olvideo source is prefixed with the openload host, an mgvideo
            // source with https:, and if neither exists it reports not found.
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

        } else if( url.contains( "clipwatching" ) ) {
            log(logTag,"send js clipwatching");
            // Reads the first source from the page's jwplayer configuration; any exception, for
            // example no player yet, reports not found.
            view.loadUrl( "javascript:try { " +
                    "  var url = jwplayer().getConfig().sources[0].file; " +
                    "  AndroidCB.setStreamUrl(url); " +
                    "} catch(e) {  AndroidCB.onError('not found'); }" );
            isHandled = true;
        } else if( url.contains( "verystream" ) ) {
            log(logTag,"send js verystream");
            // Only clicks the overlay at 500 ms and the play button at 1000 ms; the media is
            // expected to show up as a resource caught by accepts.
            view.loadUrl(  "javascript:try { " +
                    "  setTimeout(function() { " +
                    "    $('#videerlay').click(); " +
                    "  }, 500 ); " +
                    "  setTimeout(function() { " +
                    "    $('.vjs-big-play-button').click(); " +
                    "  }, 1000 ); " +
                    "} catch(e) { AndroidCB.logError(e.message) } " );
            isHandled = true;
        } else if( url.contains( "gounlimited" ) ) {
            log(logTag,"send js gounlimited");
            // Three outcomes: a deleted-file page fails, a missing #vplayer only logs through
            // onContinue, otherwise the video element's src is reported.
            view.loadUrl( "javascript: " +
                    "if (window.document.body.innerText == 'File was deleted') " +
                    "  AndroidCB.onError('file deleted'); " +
                    "else if (document.querySelector('#vplayer') == null) " +
                    "  AndroidCB.onContinue('not yet'); " +
                    "else  AndroidCB.setStreamUrl(document.querySelector('#vplayer > div > div.container > video').src); ");
            isHandled = true;
        } else if( url.contains( "speedvid" ) ) {
            log(logTag,"send js speedvid");
            // Reports the current source of #MY_VIDEO_1 once it exists; until then it only logs
            // through onContinue.
            view.loadUrl("javascript: " +
                            "if (document.querySelector('#MY_VIDEO_1') == null) " +
                            "  AndroidCB.onContinue('not yet'); " +
                            "else  " +
                            "AndroidCB.setStreamUrl(document.querySelector('#MY_VIDEO_1').currentSrc); ");
            isHandled = true;
        } else if( url.contains( "vidlox" ) ) {
            log(logTag,"send js vidlox");
            // Reports the second entry of the player's sources; if reading it throws, a
            // deleted-video text or title gives file deleted, otherwise the exception message
            // becomes the reason.
            view.loadUrl("javascript:try { " +
                            "AndroidCB.setStreamUrl( player.core.options.sources[1] ); " +
                            "} catch(e) { if( window.document.body.innerText.trim().indexOf('Error. The video was deleted.')>=0 " +
                            "|| window.document.title == 'Video Was Deleted' ) " +
                            " AndroidCB.onError('file deleted'); " +
                            " else " +
                            " AndroidCB.onError(e.message); }");
            isHandled = true;
        } else if( url.contains(".mp4") || ( url.endsWith("?mime=true") && !url.contains("~") )  ) {
            log(logTag,"video found");
            isHandled = true;
        }
        // False lets BaseProvider run the default onPageFinished.
        return isHandled;
    }


    @Override
    public boolean accepts(String url) {

        boolean isToBeNotified = false;

        if( url.contains(".mp4") || (url.endsWith("?mime=true") && !url.contains("~") ) ) {
            isToBeNotified = true;
            // media coming from another host than the streaming page is ignored
            if( this.url.contains("verystream") && !url.contains("verystream") )
                isToBeNotified = false;
            else if( this.url.contains("gounlimited") && !url.contains("gounlimited") )
                isToBeNotified = false;
            else if( this.url.contains("clipwatching") && !url.contains("clipwatching") )
                isToBeNotified = false;
        } else if( (url.contains("clipwatching") && url.contains("master.m3u8")) ||
                (url.contains("dood.") && url.contains("master.m3u8")) ) {
            // HLS master playlists count only from clipwatching and dood. hosts.
            isToBeNotified = true;
        }

        return isToBeNotified;
    }
}
