/*
 * Relays a remote HTTP resource through a local NanoHTTPD server. Each request picks a target url
 * and referer, opens an HttpURLConnection to that url and forwards the client's Range header. It
 * copies the upstream status, content type, length and Content-Range into a fixed-length response
 * whose body is the upstream stream itself. Range forwarding lets a player seek, and the relayed
 * status and Content-Range let it tell a partial answer from a full one.
 */
package fi.iki.elonen;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Local HTTP server that relays a video stream to a player that cannot send the Referer header
 * itself. "/get?url=...&referer=..." relays the given stream; any other path relays the stream
 * given to the constructor.
 */
public class HttpProxy extends NanoHTTPD {

    /**
     * Target for every path other than /get. It is null with the port-only constructor, and then
     * only /get can answer with anything but 404.
     */
    private String streamUrl;
    private String referer;

    public HttpProxy(int port) {
        this(port, null, null);
    }

    public HttpProxy(int port, String streamUrl, String referer) {
        super(port);
        this.streamUrl = streamUrl;
        this.referer = referer;
    }

    @Override
    public void start() {
        // A failed start is only logged, so the caller gets no exception and cannot tell from this
        // call that the server is not listening.
        try {
            super.start();
        } catch (IOException e) {
            Log.e("HttpProxy", "start failed: " + e.getMessage());
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String url = streamUrl;
        String ref = referer;
        // On /get both values come from the query and replace the constructor's. A /get without a
        // referer parameter sends no Referer, even if the constructor was given one.
        if ("/get".equals(session.getUri())) {
            url = session.getParms().get("url");
            ref = session.getParms().get("referer");
        }
        // An absent or empty target answers 404 before any connection is opened.
        if (url == null || url.isEmpty()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no stream");
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (ref != null && !ref.isEmpty()) {
                connection.setRequestProperty("Referer", ref);
            }
            // Forwarding the player's Range lets it seek. The upstream's partial status and its
            // Content-Range are passed back below.
            String range = session.getHeaders().get("range");
            if (range != null) {
                connection.setRequestProperty("Range", range);
            }
            int code = connection.getResponseCode();
            // From 400 upward the upstream's error body is relayed in place of its content, so the
            // player gets the same status and body the server sent.
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // lookup gives null for a code NanoHTTPD has no constant for, and such answers go out
            // as 200.
            Response.IStatus status = Response.Status.lookup(code);
            Response response = newFixedLengthResponse(status != null ? status : Response.Status.OK,
                    connection.getContentType(), body, connection.getContentLength());
            String contentRange = connection.getHeaderField("Content-Range");
            if (contentRange != null) {
                response.addHeader("Content-Range", contentRange);
            }
            // Set on every answer, whatever the upstream sent.
            response.addHeader("Accept-Ranges", "bytes");
            return response;
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
