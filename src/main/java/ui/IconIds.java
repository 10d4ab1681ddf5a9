package ui;

import com.ixlevia.telmelix.R;

/**
 * The icons of the filter categories, one a category (the filter list tints each with the
 * category's colour).
 */
public final class IconIds {
    public static final int FAVORITE = R.drawable.filter_category_favorite;
    public static final int GLITCH = R.drawable.filter_category_glitch;
    public static final int BWC = R.drawable.filter_category_bwc;
    public static final int STYLE = R.drawable.filter_category_style;
    public static final int CREAM = R.drawable.filter_category_cream;
    public static final int LIGHTER = R.drawable.filter_category_lighter;
    public static final int GROUP_155 = R.drawable.filter_category_group_155;
    public static final int STRIPED = R.drawable.filter_category_striped;
    public static final int SUNNY = R.drawable.filter_category_sunny;
    public static final int SKETCH = R.drawable.filter_category_sketch;
    public static final int CINEMA = R.drawable.filter_category_cinema;
    public static final int TWILIGHT = R.drawable.filter_category_twilight;
    public static final int MODERN = R.drawable.filter_category_modern;
    public static final int GRADIENT = R.drawable.filter_category_gradient;
    public static final int COLOR_G = R.drawable.filter_category_color_g;
    public static final int ULTRA = R.drawable.filter_category_ultra;
    public static final int GRAY = R.drawable.filter_category_gray;
    public static final int ROSE = R.drawable.filter_category_rose;
    public static final int DEEPER = R.drawable.filter_category_deeper;
    public static final int OLD = R.drawable.filter_category_old;
    public static final int DUOTONE = R.drawable.filter_category_duotone;
    public static final int FREAK = R.drawable.filter_category_freak;
    public static final int UNIVERSAL = R.drawable.filter_category_universal;
    public static final int WINTER = R.drawable.filter_category_winter;
    public static final int SEA = R.drawable.filter_category_sea;
    public static final int DUO = R.drawable.filter_category_duo;
    public static final int BROWN = R.drawable.filter_category_brown;
}
