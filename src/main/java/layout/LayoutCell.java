package layout;

import com.ixlevia.telmelix.collage.views.ImageDraggableView;

/**
 * One cell of a collage layout template (CollageLayoutRegistry): its size in percent of the layout,
 * the offset of its place, its angle, and the flags that say how it is placed. The collage's
 * template delegate puts a photo in it; the template thumbnails draw it.
 *
 * Flags, by bit: 1 left, 2 right (else centred) and 8 top, 16 bottom (else centred) align the cell
 * with the layout, or with the cell it refers to; 256 gives the offset in percent of the cell's own
 * size (else of the layout's); 512 and 1024 place it by the cell xRef and yRef; 2048 locks it (kept
 * empty, never fitted); 4096 lets it reach the layout's edges.
 */
public class LayoutCell {
    private static final int ALIGN_START_X = 1;
    private static final int ALIGN_END_X = 2;
    private static final int ALIGN_START_Y = 8;
    private static final int ALIGN_END_Y = 16;
    private static final int OWN_SIZE_OFFSET = 256;
    private static final int HAS_X_REF = 512;
    private static final int HAS_Y_REF = 1024;
    private static final int LOCKED = 2048;
    private static final int FULL_SIZE = 4096;

    private final float offsetX;
    private final float offsetY;
    private final float widthPercent;
    private final float heightPercent;
    private final float angle;
    private final int type;
    private final int flags;
    private final int xRef;
    private final int yRef;
    private final int refIndex;
    /** The pivot the delegate stores while laying out, read by later type 5 cells. */
    private float x;
    private float y;
    /** The photo placed in this cell, or null for an empty cell. */
    public ImageDraggableView view;

    public LayoutCell(float offsetX, float offsetY, float widthPercent, float heightPercent, float angle, int type, int flags) {
        this(offsetX, offsetY, widthPercent, heightPercent, angle, type, flags, -1, -1, -1);
    }

    public LayoutCell(float offsetX, float offsetY, float widthPercent, float heightPercent, float angle, int type, int flags,
                      int xRef, int yRef) {
        this(offsetX, offsetY, widthPercent, heightPercent, angle, type, flags, xRef, yRef, -1);
    }

    public LayoutCell(float offsetX, float offsetY, float widthPercent, float heightPercent, float angle, int type, int flags,
                      int xRef, int yRef, int refIndex) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
        this.angle = angle;
        this.type = type;
        this.flags = flags;
        this.xRef = xRef;
        this.yRef = yRef;
        this.refIndex = refIndex;
    }

    /** The margin that cells other than full-size ones keep from the layout's edges: 3% of its shorter side. */
    public static float cellMargin(float width, float height) {
        return Math.min(width, height) * 0.03f;
    }

    /**
     * Width and height of the cell in a layout of width x height, each percent lowered by
     * sizeDiff (the fitting passes lower it one step at a time until every cell fits).
     */
    public float[] cellSize(int width, int height, int sizeDiff) {
        return new float[] {
            width * Math.max(0f, widthPercent + sizeDiff) / 100f,
            height * Math.max(0f, heightPercent + sizeDiff) / 100f
        };
    }

    /** The scale at which a photo of viewWidth x viewHeight fits inside the cell. */
    public float fitScale(float viewWidth, float viewHeight, int width, int height, int sizeDiff) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return 1f;
        }
        float[] size = cellSize(width, height, sizeDiff);
        return Math.min(size[0] / viewWidth, size[1] / viewHeight);
    }

    /** Left edge of a cell itemWidth wide, placed in a layout layoutWidth wide. */
    public float startX(int layoutWidth, float itemWidth) {
        return align(0f, layoutWidth, itemWidth, flags & (ALIGN_START_X | ALIGN_END_X), ALIGN_START_X)
            + offset(offsetX, layoutWidth, itemWidth);
    }

    public float startY(int layoutHeight, float itemHeight) {
        return align(0f, layoutHeight, itemHeight, flags & (ALIGN_START_Y | ALIGN_END_Y), ALIGN_START_Y)
            + offset(offsetY, layoutHeight, itemHeight);
    }

    /** Left edge of the cell placed by the cell xRef, which is otherWidth wide at otherX. */
    public float placeX(int layoutWidth, float itemWidth, float otherWidth, float otherX) {
        return align(otherX, otherWidth, itemWidth, flags & (ALIGN_START_X | ALIGN_END_X), ALIGN_START_X)
            + offset(offsetX, layoutWidth, itemWidth);
    }

    public float placeY(int layoutHeight, float itemHeight, float otherHeight, float otherY) {
        return align(otherY, otherHeight, itemHeight, flags & (ALIGN_START_Y | ALIGN_END_Y), ALIGN_START_Y)
            + offset(offsetY, layoutHeight, itemHeight);
    }

    /** Start edge aligned with the start of [from, from + length], its end with the end, else centred. */
    private static float align(float from, float length, float itemLength, int alignment, int startBit) {
        if (alignment == startBit) {
            return from;
        }
        if (alignment == startBit << 1) {
            return from + length - itemLength;
        }
        return from + (length - itemLength) / 2f;
    }

    private float offset(float percent, float layoutLength, float itemLength) {
        return percent * ((flags & OWN_SIZE_OFFSET) != 0 ? itemLength : layoutLength) / 100f;
    }

    public boolean hasXRef() {
        return (flags & HAS_X_REF) != 0;
    }

    public boolean hasYRef() {
        return (flags & HAS_Y_REF) != 0;
    }

    public int xRef() {
        return xRef;
    }

    public int yRef() {
        return yRef;
    }

    public boolean locked() {
        return (flags & LOCKED) != 0;
    }

    public boolean fullSize() {
        return (flags & FULL_SIZE) != 0;
    }

    public float angle() {
        return angle;
    }

    /** The rotation pivot: 1-4 a corner, 5 the pivot of cell refIndex, else the centre. */
    public int type() {
        return type;
    }

    public int refIndex() {
        return refIndex;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
