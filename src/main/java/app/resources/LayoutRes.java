package app.resources;

/**
 * Layouts that views, items and screens inflate.
 */
public final class LayoutRes {
    public static final int IMAGE_TEXT_VIEW = R.layout.image_text_view;
    public static final int activityStickers = R.layout.activity_stickers;
    public static final int addOnsListItem = R.layout.add_ons_list_item;
    public static final int bottomBarPopupMenu = R.layout.bottom_bar_popup_menu;
    public static final int checkerboardLayout = R.layout.checkerboard_layout;
    public static final int colorSwatchItem = R.layout.color_swatch_item;
    public static final int color_picker = R.layout.color_picker;
    public static final int color_picker_gradient = R.layout.color_picker_gradient;
    public static final int customAddOnElement = R.layout.custom_add_on_element;
    public static final int defaultItemCard = R.layout.default_item_card;
    public static final int delayed_dialog = R.layout.delayed_dialog;
    public static final int dividerLayout = R.layout.divider_layout;
    public static final int drawableLayout = R.layout.drawable_layout;
    public static final int editColorDialog = R.layout.edit_color_dialog;
    public static final int elementPositioningOptions = R.layout.element_positioning_options;
    public static final int fragment_text_path_options = R.layout.fragment_text_path_options;
    public static final int gallaTecItem = R.layout.galla_tec_item;
    public static final int glowOptionsLayout = R.layout.glow_options_layout;
    public static final int imageGridItem = R.layout.image_grid_item;
    public static final int image_button = R.layout.image_button;
    public static final int item_addon = R.layout.item_addon;
    public static final int item_popup_menu = R.layout.item_popup_menu;
    public static final int item_resource = R.layout.item_resource;
    public static final int mainMenuItem = R.layout.main_menu_item;
    public static final int miniatureGridItem = R.layout.miniature_grid_item;
    public static final int miniatureItem = R.layout.miniature_item;
    public static final int miniatureLayout = R.layout.miniature_layout;
    public static final int miniatureLayoutC = R.layout.miniature_layout_c;
    public static final int miniatureLayoutD = R.layout.miniature_layout_d;
    public static final int miniatureLayoutE = R.layout.miniature_layout_e;
    public static final int musicPackageItem = R.layout.music_package_item;
    public static final int noSearchResultsItem = R.layout.no_search_results_item;
    public static final int sizedSpacerLayout = R.layout.sized_spacer_layout;
    public static final int spacerLayout = R.layout.spacer_layout;
    public static final int subscription_button = R.layout.subscription_button;
    public static final int tab_title_view = R.layout.tab_title_view;
    public static final int tagAddItem = R.layout.tag_add_item;
    public static final int tagItem = R.layout.tag_item;
    public static final int textGlowOptions = R.layout.text_glow_options;
    public static final int textListTab = R.layout.text_list_tab;
    public static final int titleItem = R.layout.title_item;
    public static final int two_lines_button = R.layout.two_lines_button;
}
