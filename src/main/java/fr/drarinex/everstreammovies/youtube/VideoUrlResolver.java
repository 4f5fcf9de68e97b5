package fr.drarinex.everstreammovies.youtube;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import fr.drarinex.everstreammovies.App;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class resolves a video's playback download URL. It can also auto-negotiate fallback in cases
 * which the format is unavailable.
 */
public class VideoUrlResolver {
    /**
     * Returns the next lower itag in the fixed order 13, 17, 18, 22, 37. For example, 22 gives 18.
     * The lowest itag (13), or any unlisted itag, comes back unchanged, and that is what ends the
     * loop in resolveStreamUrl.
     */
    public static int findFallbackItag(int currentItag) {
        final int[] ALL_ITAGS = {13, 17, 18, 22, 37};

        int fallbackItag = currentItag;
        for (int i = ALL_ITAGS.length - 1; i >= 0; i--) {
            if (currentItag == ALL_ITAGS[i] && i > 0) {
                fallbackItag = ALL_ITAGS[i - 1];
            }
        }

        return fallbackItag;
    }

    /**
     * Resolves the download URL of a YouTube video for the requested itag.
     *
     * @param downloadType the requested itag, as a decimal string
     * @param autoNegotiateVideoFmt whether lower itags may be tried when the requested one is unavailable
     * @param videoId the YouTube video id
     * @return YouTube video download URL, or null if cannot be found
     */
    public static String resolveStreamUrl(String downloadType, boolean autoNegotiateVideoFmt, String videoId) throws IOException {
        String url = null;
        OkHttpClient httpClient = App.getHttpClient();

        Request.Builder request = new Request.Builder();
        request.url("https://www.youtube.com/get_video_info?&video_id=" + videoId);
        String webPageContent = httpClient.newCall(request.build()).execute().body().string();
        String[] params = webPageContent.split("&");
        Map<String, String> paramMap = new HashMap<>();
        for (String param : params) {
            String[] pair = param.split("=");
            // Pairs without a value are dropped, and a value containing '=' keeps only its first
            // segment. The one-argument decode uses the platform default charset.
            if (pair.length >= 2) {
                String key = pair[0];
                String value = URLDecoder.decode(pair[1]);
                paramMap.put(key, value);
            }
        }

        // Format list (list of all available formats for this video)
        List<Itag> formatList = new ArrayList<>();
        String fmtList = paramMap.get("fmt_list");
        String fmtListCsv = fmtList != null ? URLDecoder.decode(fmtList, "utf-8") : null;

        if (fmtListCsv != null) {
            String[] formats = fmtListCsv.split(",");
            for (String fmt : formats) {
                // An entry with no numeric prefix throws NumberFormatException out of this method.
                Itag itag = new Itag(fmt);
                formatList.add(itag);
            }
        }

        // Parse the YouTube video stream map (list of videos in current format)
        String streamMapCsv = paramMap.get("url_encoded_fmt_stream_map");
        // Without a stream map there is no URL to return, whatever fmt_list contained.
        if (null == streamMapCsv) {
            return null;
        }

        String[] streamMapStrings = streamMapCsv.split(",");
        List<StreamEntry> streamEntries = new ArrayList<>();
        for (String streamMapString : streamMapStrings) {
            StreamEntry streamEntry = new StreamEntry(streamMapString);
            streamEntries.add(streamEntry);
        }

        // Check if expected download type is available
        int downloadItagCandidate = Integer.parseInt(downloadType);
        Itag itag = new Itag(downloadItagCandidate);

        // Steps down one itag at a time until a listed format is found. The loop always ends
        // because findFallbackItag returns its input once no lower itag is left.
        while (!formatList.contains(itag) && autoNegotiateVideoFmt) {
            int fallbackItag = findFallbackItag(itag.getItag());
            if (itag.getItag() == fallbackItag)
                break;
            itag = new Itag(fallbackItag);
        }

        // Get matching stream URL
        int index = formatList.indexOf(itag);
        if (index >= 0) {
            url = streamEntries.get(index).getUrl();
        }

        // Null when no format matches, including when negotiation is off and the requested itag is
        // absent.
        return url;
    }
}
