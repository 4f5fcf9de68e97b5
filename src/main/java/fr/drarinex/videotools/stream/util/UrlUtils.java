package fr.drarinex.videotools.stream.util;

/**
 * Url checks used by the stream providers.
 */
public class UrlUtils {

    public static boolean isBlank(String url) {
        return url == null || url.trim().isEmpty() || url.equals("about:blank");
    }

    /**
     * Two urls match when they name the same page, whatever their scheme, "www." prefix or
     * trailing slash.
     */
    public static boolean matches(String url, String other) {
        return normalize(url).equals(normalize(other));
    }

    private static String normalize(String url) {
        String s = url.trim().replaceFirst("^[a-zA-Z]+://", "").replaceFirst("^www\\.", "");
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }
}
