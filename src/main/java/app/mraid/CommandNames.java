/*
 * Maps code 1 to "close" and 2 to "resize"; any other code throws NullPointerException.
 */
package app.mraid;

public abstract class CommandNames {
    public static String getCommandName(int i) {
        if (i == 1) {
            return "close";
        }
        if (i == 2) {
            return "resize";
        }
        throw null;
    }
}
