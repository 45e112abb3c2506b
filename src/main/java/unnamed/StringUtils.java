/*
 * Thin wrappers over the string helpers of Guava and Apache Commons Lang; null input becomes an
 * empty string before it is normalized.
 */
package unnamed;

import com.google.common.base.Strings;

/**
 * String helpers for display and search text.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String nullToEmpty(String text) {
        return Strings.nullToEmpty(text);
    }

    /**
     * Trims and collapses each run of whitespace to one space: " a \n b " gives "a b". Null gives "".
     */
    public static String normalize(String text) {
        return org.apache.commons.lang3.StringUtils.normalizeSpace(nullToEmpty(text));
    }
}
