package resources;

/** Dimensions of the image-to-image results screen. */
public final class DimenResIds {
    /** How far the dividers between result pairs start from the list's edge. */
    public static final int dividerInset = R.dimen.image2image_divider_inset;

    private DimenResIds() {
    }
}
