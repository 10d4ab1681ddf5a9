/*
 * Stand-in for the Ogury ad SDK (io.presage), which no registry serves; it loads no ad.
 */
package io.presage.common.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** The message with all white space taken out, so JSON fields compare whatever their spacing. */
    public static String normalize(String text) {
        return text == null ? "" : text.replaceAll("\\s+", "");
    }
}
