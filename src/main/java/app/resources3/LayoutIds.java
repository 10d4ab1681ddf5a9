/*
 * Exposes one static final int named layoutId, whose value never changes at run time.
 */
package app.resources3;

public final class LayoutIds {
    public static final int layoutId = 2130968815;
}
