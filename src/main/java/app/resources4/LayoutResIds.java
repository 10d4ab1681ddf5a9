/*
 * Holds one layout resource id, set in a static initializer.
 */
package app.resources4;

public final class LayoutResIds {
    public static final int activityLayout;

    static {
        activityLayout = 2130968940;
    }
}
