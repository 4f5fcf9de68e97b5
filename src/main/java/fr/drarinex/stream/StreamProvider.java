package fr.drarinex.stream;

import android.webkit.WebView;

/**
 * Base contract for site-specific movie providers.
 */
public interface StreamProvider {

    /**
     * Load the original streaming page URL.
     */
    void load(String streamingUrl);

    /**
     * Process a page finish event.
     *
     * @param view WebView that is currently configured for this provider.
     * @param url  currently loaded URL.
     * @param matchesStreamingUrl true if the URL corresponds to the main streaming page.
     * @return true if the provider handled the event and wants to prevent default behavior.
     */
    boolean handlePage(WebView view, String url, boolean matchesStreamingUrl);

    /**
     * Quick check on intercepted network resources.
     *
     * @param url resource URL (intercepted via onLoadResource).
     * @return true if this URL looks like the final media we are looking for.
     */
    boolean accepts(String url);
}
