package app.resources;

/**
 * Theme attributes for colours and view styles, and one plain colour; AppTheme sets them.
 */
public final class ColorRes {
    public static final int DEFAULT_STYLE_ATTR = R.attr.imageTextViewStyle;
    public static final int HEADER_COLOR = R.attr.headerColor;
    public static final int SHADOW_COLOR = R.attr.shadowColor;
    public static final int bgColor = R.attr.bgColor;
    public static final int cardBackgroundColor = R.attr.cardBackgroundColor;
    public static final int clipartTabsTextColor = R.attr.clipartTabsTextColor;
    public static final int colorAccentDark = R.attr.colorAccentDark;
    public static final int colorPreviewBackground = R.attr.colorPreviewBackground;
    public static final int colorPrimaryLite = R.attr.colorPrimaryLite;
    public static final int defaultStickerColor = R.attr.defaultStickerColor;
    public static final int hint_text_color = R.attr.appHintTextColor;
    public static final int installedPackBackground = R.attr.installedPackBackground;
    public static final int loupe_background = R.attr.loupeBackground;
    public static final int musicIconTint = R.attr.musicIconTint;
    public static final int packBackground = R.attr.packBackground;
    public static final int paletteBackground = R.attr.paletteBackground;
    public static final int panelBackground = R.attr.appPanelBackground;
    public static final int picker_background = R.attr.pickerBackground;
    public static final int reveal_color = R.attr.revealColor;
    public static final int ripple_color = R.attr.appRippleColor;
    public static final int scroll_bar_style = R.attr.scrollBarStyle;
    public static final int stickerBackgroundColor = R.attr.stickerBackgroundColor;
    public static final int stickerColor = R.attr.stickerColor;
    public static final int text_color = R.attr.textColor;
    public static final int text_light = R.color.text_light;
    public static final int track_active_color = R.attr.trackActiveColor;
    public static final int track_inactive_color = R.attr.trackInactiveColor;
}
