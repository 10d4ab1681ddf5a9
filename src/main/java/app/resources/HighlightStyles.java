package app.resources;

/**
 * Styles and themes of dialogs, popups and views, and the style attribute of highlight views.
 */
public final class HighlightStyles {
    public static final int DEFAULT_TEXT_APPEARANCE = R.style.ImageTextViewTextAppearance;
    public static final int defaultLayoutMode = R.integer.default_layout_mode;
    public static final int defaultTheme = R.style.AppTheme_Dialog;
    public static final int dialog_theme = R.style.AppTheme_Dialog;
    public static final int highlightViewStyle = R.attr.highlightViewStyle;
    public static final int popupMenuStyle = R.style.AppTheme_PopupMenu;
    public static final int scroll_bar_default_style = R.style.CustomScrollBar;
    public static final int scroll_bar_label_default_style = R.style.CustomScrollBar_Label;
}
