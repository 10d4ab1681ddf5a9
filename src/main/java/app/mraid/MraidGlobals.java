/*
 * Static shared state: an enabled flag, false by default, and a logger.
 */
package app.mraid;

public abstract class MraidGlobals {
    public static boolean enabled = false;
    public static DisplayHelper logger;
}
