/*
 * Maps code 1 to "setOrientationProperties" and 2 to "setResizeProperties"; any other code throws
 * NullPointerException.
 */
package app.mraid;

public abstract class SetPropertyNames {
    public static String getPropertyName(int i) {
        if (i == 1) {
            return "setOrientationProperties";
        }
        if (i == 2) {
            return "setResizeProperties";
        }
        throw null;
    }
}
