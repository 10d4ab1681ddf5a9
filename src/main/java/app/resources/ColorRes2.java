package app.resources;

/**
 * Colour resources.
 */
public final class ColorRes2 {
    public static final int animationByLetters = R.color.animation_by_letters;
    public static final int animationByLines = R.color.animation_by_lines;
    public static final int animationDefault = R.color.animation_default;
    public static final int animationFade = R.color.animation_fade;
    public static final int animationHorizontalBlind = R.color.animation_horizontal_blind;
    public static final int animationMoveBottom = R.color.animation_move_bottom;
    public static final int animationMoveLeft = R.color.animation_move_left;
    public static final int animationMoveRight = R.color.animation_move_right;
    public static final int animationMoveTop = R.color.animation_move_top;
    public static final int animationScale = R.color.animation_scale;
    public static final int animationTextMoveByLines = R.color.animation_text_move_by_lines;
    public static final int animationZoom = R.color.animation_zoom;
    public static final int cardSelected = R.color.card_selected;
    public static final int centeringLineColor = R.color.centering_line_color;
    public static final int clipart_tab_text_selected = R.color.clipart_tab_text_selected;
    public static final int deleteIconTint = R.color.delete_icon_tint;
    public static final int evenRow = R.color.even_row;
    public static final int icon_tint = R.color.icon_tint;
    public static final int installed_pack = R.color.installed_pack;
    public static final int linkColor = R.color.link_color;
    public static final int loading_background_blue = R.color.loading_background_blue;
    public static final int loading_background_brown = R.color.loading_background_brown;
    public static final int loading_background_green = R.color.loading_background_green;
    public static final int loading_background_hacky = R.color.loading_background_hacky;
    public static final int loading_background_violet = R.color.loading_background_violet;
    public static final int lockTriangle = R.color.lock_triangle;
    public static final int loupe_border = R.color.loupe_border;
    public static final int oddRow = R.color.odd_row;
    public static final int packBackground = R.color.pack_background;
    public static final int pack_progress = R.color.pack_progress;
    public static final int pack_progress_color = R.color.pack_progress_color;
    public static final int paintColor = R.color.paint_color;
    public static final int percent_progress_text_color = R.color.percent_progress_text_color;
    public static final int primary = R.color.primary;
    public static final int proDealBackground = R.color.pro_deal_background;
    public static final int selected = R.color.selected;
    public static final int selectionTint = R.color.selection_tint;
    public static final int specFill = R.color.spec_fill;
    public static final int sticker_selection = R.color.sticker_selection;
    public static final int subscription_primary_text = R.color.subscription_primary_text;
    public static final int subscription_secondary_text = R.color.subscription_secondary_text;
    public static final int tab_last_line = R.color.tab_last_line;
    public static final int tagDefault = R.color.tag_default;
    public static final int text = R.color.text;
    public static final int texture_border = R.color.texture_border;
    public static final int videoBackground = R.color.video_background;
}
