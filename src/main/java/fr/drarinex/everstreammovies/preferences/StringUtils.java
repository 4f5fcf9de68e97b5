/*
 * Small string helpers: a clock-style duration formatter, a UTF-8 URL encoder that falls back to
 * the input, and a trimmed extract of the text between two markers.
 */
package fr.drarinex.everstreammovies.preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class StringUtils {

    public static String formatDuration(long millis) {

        boolean negative = millis < 0;
        millis = Math.abs(millis);
        int seconds = (int) ((millis / 1000) % 60);
        int minutes = (int) (((millis / 1000) / 60) % 60);
        long hours = ((millis / 1000) / 60) / 60;
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("00");

        // Hours appear only when nonzero, and minutes are padded only after hours; e.g. 3725000 ms
        // gives 1:02:05 and -65000 ms gives -1:05.
        if (hours > 0)
            return ((negative) ? "-" : "") + (int) hours + ":" + formatter.format(minutes) + ":" + formatter.format(seconds);
        else
            return ((negative) ? "-" : "") + minutes + ":" + formatter.format(seconds);
    }
    public static String urlEncode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
    public static String substringBetween(String source, String from, String to){
        int offset = source.indexOf(from);
        if (offset >= 0) {
            String afterFrom = source.substring(offset + from.length());
            int toOffset = afterFrom.indexOf(to);
            // A match right after from, at offset 0, counts as not found, so empty text between
            // the markers yields ""; e.g. "a[ b ]c" with "[" and "]" gives "b".
            if (toOffset > 0) {
                return trimNullSafe(afterFrom.substring(0, toOffset));
            }
        }
        return "";
    }
    public static String trimNullSafe(String str) {
        if (str == null || "".equals(str)) {
            return str;
        }
        return str.trim();
    }
}
