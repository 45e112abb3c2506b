/*
 * Builds a sized image URL from a base URL, a width and a height. A URL with two printf-style
 * string placeholders is formatted with width then height; any other URL gets width and height
 * query parameters appended. The inputs are copied into fields the helpers read, and the public
 * method is synchronized so concurrent calls on one instance do not mix them.
 */
package unnamed;

import java.util.IllegalFormatException;

public class ImageUrlResizer {

    private String originalUrl;
    private int width;
    private int height;

    public synchronized String buildResizedUrl(String url, int width, int height) {
        // Null or empty input gives an empty string rather than a URL.
        if (isNullOrEmpty(url)) return "";

        resetFields(url, width, height);

        return hasPlaceholders() ? formatOrOriginal() : appendSizeParams();
    }

    private boolean isNullOrEmpty(String url) {
        return url == null || url.isEmpty();
    }

    private void resetFields(String url, int width, int height) {
        originalUrl = url;
        this.width = width;
        this.height = height;
    }

    // the url carries two %s placeholders for width and height
    private boolean hasPlaceholders() {
        // Matches the whole string when at least two %s or positional %1$s-style markers appear
        // anywhere in it.
        return originalUrl.matches("(.*%(\\d\\$)?s.*){2}");
    }

    private String appendSizeParams() {
        // For example img.jpg with 100 and 50 becomes img.jpg?width=100&height=50, and a URL
        // already holding ? gets &width=100&height=50.
        return containsQuery() ? appendWithAmpersand() : appendWithQuery();
    }

    private boolean containsQuery() {
        return originalUrl.contains("?");
    }

    private String appendWithAmpersand() {
        return originalUrl + "&width=" + width + "&height=" + height;
    }

    private String appendWithQuery() {
        return originalUrl + "?width=" + width + "&height=" + height;
    }

    /**
     * A formatting error, such as another % sequence in the prefix, returns the URL unchanged.
     */
    private String formatOrOriginal() {
        String resizedUrl;

        try {
            resizedUrl = formatUrl();
        }
        catch (IllegalFormatException e) {
            resizedUrl = originalUrl;
        }

        return resizedUrl;
    }

    private String formatUrl() throws IllegalFormatException {
        UrlParts urlParts = UrlParts.split(originalUrl);
        // Only the prefix is formatted, so % signs in an embedded URL after it are left alone and
        // placeholders there stay unfilled.
        String newPrefix = String.format(urlParts.getPrefix(), width, height);
        urlParts.setPrefix(newPrefix);

        return urlParts.toUrl();
    }

    public static class UrlParts {
        private String prefix;
        private String suffix;

        public UrlParts(String prefix, String suffix) {
            this.prefix = prefix;
            this.suffix = suffix;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String toUrl() {
            return prefix + suffix;
        }

        // splits off an embedded "/http..." url so that only the leading part is formatted
        public static UrlParts split(String path) {
            path = StringUtils.nullToEmpty(path);

            String prefix;
            String suffix;

            if (containsHttpPath(path)) {
                int index = indexOfHttp(path);
                prefix = path.substring(0, index);
                suffix = path.substring(index, path.length());
            }
            else {
                suffix = "";
                prefix = path;
            }

            return new UrlParts(prefix, suffix);
        }

        private static boolean containsHttpPath(String path) {
            return indexOfHttp(path) != 0;
        }

        private static int indexOfHttp(String path) {
            return path.indexOf("/http") + 1;
        }
    }

}
