package app.resources;

/**
 * Attribute arrays of the custom views and the index of each attribute in its array.
 */
public final class ResStyleable {
    public static final int[] ATTRS = R.styleable.ImageTextView;
    public static final int TEXT = R.styleable.ImageTextView_text;
    public static final int IMAGE_SRC = R.styleable.ImageTextView_imageSrc;
    public static final int TEXT_APPEARANCE = R.styleable.ImageTextView_textAppearance;
    public static final int IMAGE_TINT = R.styleable.ImageTextView_imageTint;
    public static final int IMAGE_ROTATION = R.styleable.ImageTextView_imageRotation;
    public static final int TEXT_VISIBLE = R.styleable.ImageTextView_textVisible;
    public static final int TEXT_ALL_CAPS = R.styleable.ImageTextView_textAllCaps;
    public static final int[] AddOnCornerView = R.styleable.AddOnCornerView;
    public static final int AddOnCornerView_cornerColor = R.styleable.AddOnCornerView_cornerColor;
    public static final int AddOnCornerView_cornerHeight = R.styleable.AddOnCornerView_cornerHeight;
    public static final int AddOnCornerView_cornerType = R.styleable.AddOnCornerView_cornerType;
    public static final int AddOnCornerView_cornerWidth = R.styleable.AddOnCornerView_cornerWidth;
    public static final int[] ClipartSwipeyTabs = R.styleable.ClipartSwipeyTabs;
    public static final int ClipartSwipeyTabs_indicatorHeight = R.styleable.ClipartSwipeyTabs_indicatorHeight;
    public static final int[] ImageButton = R.styleable.ImageButton;
    public static final int ImageButton_ellipsize = R.styleable.ImageButton_ellipsize;
    public static final int ImageButton_image = R.styleable.ImageButton_image;
    public static final int ImageButton_lines = R.styleable.ImageButton_lines;
    public static final int ImageButton_text = R.styleable.ImageButton_text;
    public static final int ImageButton_textColor = R.styleable.ImageButton_textColor;
    public static final int ImageButton_textMarginBottom = R.styleable.ImageButton_textMarginBottom;
    public static final int ImageButton_textMarginTop = R.styleable.ImageButton_textMarginTop;
    public static final int[] ImageReveal = R.styleable.ImageReveal;
    public static final int ImageReveal_circular = R.styleable.ImageReveal_circular;
    public static final int[] PackProgressView = R.styleable.PackProgressView;
    public static final int PackProgressView_cornerRadius = R.styleable.PackProgressView_cornerRadius;
    public static final int PackProgressView_progressColor = R.styleable.PackProgressView_progressColor;
    public static final int[] PercentProgressBar = R.styleable.PercentProgressBar;
    public static final int PercentProgressBar_progressDrawable = R.styleable.PercentProgressBar_progressDrawable;
    public static final int PercentProgressBar_subtextRelativeSize = R.styleable.PercentProgressBar_subtextRelativeSize;
    public static final int PercentProgressBar_textColor = R.styleable.PercentProgressBar_textColor;
    public static final int PercentProgressBar_textSize = R.styleable.PercentProgressBar_textSize;
    public static final int[] StylePageLayout = R.styleable.StylePageLayout;
    public static final int StylePageLayout_fillColor = R.styleable.StylePageLayout_fillColor;
    public static final int StylePageLayout_studioVersion = R.styleable.StylePageLayout_studioVersion;
    public static final int StylePageLayout_transformDisabled = R.styleable.StylePageLayout_transformDisabled;
    public static final int[] TagLayout = R.styleable.TagLayout;
    public static final int TagLayout_tagColor = R.styleable.TagLayout_tagColor;
    public static final int[] TwoLinesButton = R.styleable.TwoLinesButton;
    public static final int TwoLinesButton_bottomText = R.styleable.TwoLinesButton_bottomText;
    public static final int TwoLinesButton_maxTextSize = R.styleable.TwoLinesButton_maxTextSize;
    public static final int TwoLinesButton_minTextSize = R.styleable.TwoLinesButton_minTextSize;
    public static final int TwoLinesButton_topText = R.styleable.TwoLinesButton_topText;
    public static final int[] customAddOnElementView = R.styleable.customAddOnElementView;
    public static final int customAddOnElementViewLayout = R.styleable.customAddOnElementView_elementLayout;
    public static final int[] scroll_bar = R.styleable.scroll_bar;
    public static final int scroll_bar_active_color = R.styleable.scroll_bar_activeColor;
    public static final int scroll_bar_disabled_color = R.styleable.scroll_bar_disabledColor;
    public static final int scroll_bar_label_style = R.styleable.scroll_bar_labelStyle;
    public static final int scroll_bar_thumb_color = R.styleable.scroll_bar_thumbColor;
}
