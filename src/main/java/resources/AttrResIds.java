package resources;

/** Theme attributes that the image-to-image results screen reads. */
public final class AttrResIds {
    /** The colour of the dividers between result pairs. */
    public static final int dividerColor = R.attr.colorControlNormal;

    private AttrResIds() {
    }
}
