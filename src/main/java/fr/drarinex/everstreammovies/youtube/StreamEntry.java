/*
 * Splits one stream-map entry into '&'-separated key=value pairs and keeps only the "url" value,
 * which is not URL-decoded here. It is null when absent.
 */
package fr.drarinex.everstreammovies.youtube;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of the "url_encoded_fmt_stream_map" video info parameter; only its url is kept.
 */
public class StreamEntry {
    protected String url;

    public StreamEntry(String videoInfo) {
        String[] params = videoInfo.split("&");
        Map<String, String> paramMap = new HashMap<>();
        for (String param : params) {
            String[] pair = param.split("=");
            if (pair != null) {
                // Pieces without a value, such as "key" or "key=", split into fewer than two parts
                // and are skipped.
                if (pair.length >= 2) {
                    paramMap.put(pair[0], pair[1]);
                }
            }
        }

        this.url = paramMap.get("url");
    }

    public String getUrl() {
        return url;
    }
}
