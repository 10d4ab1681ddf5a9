/*
 * Mutable width and height pair; both fields start at zero.
 */
package app.mraid;

public final class Size2 {
    public int width;
    public int height;
}
