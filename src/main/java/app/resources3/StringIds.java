package app.resources3;

import com.ixlevia.telmelix.R;

public final class StringIds {
    /**
     * This is a compile-time constant, so it is inlined into callers. Changing it means
     * recompiling them.
     */
    public static final int stringId = 2132083035;

    // The names the filter categories read: the favourites and the all category.
    public static final int FAVORITE = R.string.favorites;
    public static final int ALL = R.string.all;
}
