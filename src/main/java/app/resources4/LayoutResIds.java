/*
 * Holds one theme attribute id (the divider colour of the result lists), set in a static
 * initializer.
 */
package app.resources4;

import com.ixlevia.telmelix.R;

public final class LayoutResIds {
    public static final int resultDividerColor;

    static {
        resultDividerColor = R.attr.resultDividerColor;
    }
}
