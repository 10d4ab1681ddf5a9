package resources;

/** Dimensions of the image-to-image results screen. */
public final class DimenResIds {
    /** How far the dividers between result pairs start from the list's edge. */
    public static final int dividerInset = R.dimen.image2image_divider_inset;
    /** The text-to-image results screen: between menu items and between results. */
    public static final int spacing = com.ixlevia.telmelix.R.dimen.default_item_spacing;
    public static final int itemSpacing = com.ixlevia.telmelix.R.dimen.item_spacing;

    private DimenResIds() {
    }
}
