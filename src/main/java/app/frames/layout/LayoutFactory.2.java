package app.frames.layout;

import com.ixlevia.belnebex.visual.components.frames.CMarker;
import com.ixlevia.belnebex.visual.components.frames.FrameRenderer;

/**
 * Singleton factory that turns a layout index into a FrameRenderer. Indices from 100 up go to
 * createFrame; the rest go to the switch in buildLayout.
 */
public class LayoutFactory {

    private static LayoutFactory instance;

    private final float one;
    private final float half;
    private final float left;
    private final float third;
    private final float fourFifths;
    private final float right;
    private final float bottom;
    private final float quarterHeight;
    private final float centerY;
    private final float centerX;
    private final float halfWidth;
    private int counter;

    // Builds a predefined layout: markers in normalized coordinates, areas as quads of marker indices.
    private FrameRenderer buildLayout(final int index) {
        // A new FrameRenderer is built on every call, so no two callers share marker or area
        // state.
        FrameRenderer frame = new FrameRenderer();
        // The mode is set to the raw index before the switch, so even an index without a case
        // carries it.
        frame.setLayoutMode(index);
        // Only indices 0..74 have a case. Anything else, such as 75..99 or a negative value,
        // reaches default and yields a frame with no markers and no areas. Coordinates are
        // fractions of the unit square, 0.0 to 1.0 on each axis. 0.33333334F and 0.6666667F are
        // the float values of 1/3 and 2/3. Neighbouring cells meet only where their shared edge
        // uses the very same literal.
        switch (index) {
            // One area covering the whole square, using only the four corner markers.
            case 0:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false)});
                // Rule for every quad in this method: the indices point into this case's marker
                // array by position. Corners are listed as (min x, max y), (min x, min y), (max x,
                // min y), (max x, max y). Here 2, 0, 1, 3 is (0,1), (0,0), (1,0), (1,1). Inserting
                // or reordering a marker means renumbering every quad in the case that refers to a
                // later index.
                frame.addAreaFromMarkers(new int[]{2, 0, 1, 3});
                break;
            // A 2×2 grid split at 0.5 in both directions.
            case 1:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, true),
                        new CMarker(1.0F, 0.5F, false, true, false, true), new CMarker(0.5F, 1.0F, true, false),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 0.5F, false, false, true, true),
                        new CMarker(0.5F, 0.5F, false, false, true, true)});
                // Markers 8 and 9 both sit at the centre (0.5, 0.5). The two left cells use 8 and
                // the two right cells use 9, so each half has its own centre marker.
                frame.addAreaFromMarkers(new int[]{4, 0, 7, 8});
                frame.addAreaFromMarkers(new int[]{9, 7, 1, 5});
                frame.addAreaFromMarkers(new int[]{2, 4, 8, 6});
                frame.addAreaFromMarkers(new int[]{6, 9, 5, 3});
                break;
            // Two rows split at y = 0.5, with the top area added first. Here markers 0 and 1 are
            // the divider ends and the corners come after them, so the quads use 2..5 for the
            // corners.
            case 2:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.5F, false, true),
                        new CMarker(1.0F, 0.5F, false, false, false, true), new CMarker(0.0F, 0.0F, false, false),
                        new CMarker(1.0F, 0.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{0, 2, 3, 1});
                frame.addAreaFromMarkers(new int[]{5, 0, 1, 4});
                break;
            // Two columns split at x = 0.5. The divider ends are markers 0 and 1, and the corners
            // are 2..5.
            case 3:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 1.0F, true, false), new CMarker(0.0F, 0.0F, false, false),
                        new CMarker(1.0F, 0.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{5, 2, 0, 1});
                frame.addAreaFromMarkers(new int[]{1, 0, 3, 4});
                break;
            // A left column 1/3 wide at full height, with the right 2/3 split into two rows at y =
            // 0.5. Marker 5 lies on the left area's right edge but is a corner only of the
            // right-hand cells.
            case 4:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 0.5F, false, true, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(1.0F, 0.5F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 6});
                frame.addAreaFromMarkers(new int[]{5, 4, 1, 7});
                frame.addAreaFromMarkers(new int[]{6, 5, 7, 3});
                break;
            // A top band 1/3 high across the full width, with two columns below it split at x =
            // 0.5.
            case 5:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.5F, 1.0F, true, false, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 6});
                frame.addAreaFromMarkers(new int[]{2, 4, 5, 7});
                frame.addAreaFromMarkers(new int[]{7, 5, 6, 3});
                break;
            // Mirror of case 4: a right column from x = 2/3 at full height, with the left part
            // split into two rows at y = 0.5.
            case 6:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 0.5F, false, true, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(0.0F, 0.5F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{7, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{2, 7, 5, 6});
                frame.addAreaFromMarkers(new int[]{6, 4, 1, 3});
                break;
            // Mirror of case 5: a bottom band from y = 2/3 at full width, with the top part split
            // into two columns at x = 0.5.
            case 7:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(0.5F, 0.6666667F, true, false, false, true),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true),
                        new CMarker(0.5F, 0.0F, false, false, true, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 7, 5});
                frame.addAreaFromMarkers(new int[]{5, 7, 1, 6});
                frame.addAreaFromMarkers(new int[]{2, 4, 6, 3});
                break;
            // Three equal columns, divided at x = 1/3 and x = 2/3.
            case 8:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false)});
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{5, 4, 6, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 1, 3});
                break;
            // Three equal rows, divided at y = 1/3 and y = 2/3.
            case 9:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 5, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 7, 3});
                break;
            // Four equal rows at y = 0.25, 0.5 and 0.75. The areas are added top to bottom.
            case 10:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.25F, false, true, false, false),
                        new CMarker(1.0F, 0.25F, false, false, false, true),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(1.0F, 0.5F, false, false, false, true),
                        new CMarker(0.0F, 0.75F, false, true, false, false),
                        new CMarker(1.0F, 0.75F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 5, 7});
                frame.addAreaFromMarkers(new int[]{8, 6, 7, 9});
                frame.addAreaFromMarkers(new int[]{2, 8, 9, 3});
                break;
            // Four equal columns at x = 0.25, 0.5 and 0.75. The areas are added left to right.
            case 11:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.25F, 0.0F, false, false, true, false),
                        new CMarker(0.25F, 1.0F, true, false, false, false),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 1.0F, true, false, false, false),
                        new CMarker(0.75F, 0.0F, false, false, true, false),
                        new CMarker(0.75F, 1.0F, true, false, false, false)});
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{5, 4, 6, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 1, 3});
                break;
            // The left half stays whole at full height. The right half is cut into three rows at y
            // = 1/3 and y = 2/3.
            case 12:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 0.33333334F, false, true, true, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.5F, 0.6666667F, false, true, true, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true),
                        new CMarker(0.5F, 1.0F, true, false, false, false)});
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 9});
                frame.addAreaFromMarkers(new int[]{5, 4, 1, 6});
                frame.addAreaFromMarkers(new int[]{7, 5, 6, 8});
                frame.addAreaFromMarkers(new int[]{9, 7, 8, 3});
                break;
            // Mirror of case 12: the left half is in three rows and the right half stays whole.
            // The three left cells are added before the right one.
            case 13:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.0F, 0.33333334F, false, true, true, false),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true),
                        new CMarker(0.0F, 0.6666667F, false, true, true, false),
                        new CMarker(0.5F, 0.6666667F, false, false, true, true),
                        new CMarker(0.5F, 1.0F, true, false, false, false)});
                frame.addAreaFromMarkers(new int[]{5, 0, 4, 6});
                frame.addAreaFromMarkers(new int[]{7, 5, 6, 8});
                frame.addAreaFromMarkers(new int[]{2, 7, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 4, 1, 3});
                break;
            // The top half stays whole. The bottom half is cut into three columns at x = 1/3 and x
            // = 2/3.
            case 14:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(0.33333334F, 0.5F, false, false, true, true),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.5F, false, false, true, true),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(1.0F, 0.5F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 9});
                frame.addAreaFromMarkers(new int[]{2, 4, 5, 6});
                frame.addAreaFromMarkers(new int[]{6, 5, 7, 8});
                frame.addAreaFromMarkers(new int[]{8, 7, 9, 3});
                break;
            // The top half is in three columns and the bottom half stays whole.
            case 15:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 0.5F, true, false, false, true),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 0.5F, true, false, false, true),
                        new CMarker(1.0F, 0.5F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 5, 6});
                frame.addAreaFromMarkers(new int[]{6, 5, 7, 8});
                frame.addAreaFromMarkers(new int[]{8, 7, 1, 9});
                frame.addAreaFromMarkers(new int[]{2, 4, 9, 3});
                break;
            // Three columns, with only the middle one split at y = 0.5. Markers 8 and 9 sit on
            // that split.
            case 16:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(0.33333334F, 0.5F, false, true, true, false),
                        new CMarker(0.6666667F, 0.5F, false, false, true, true)});
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{8, 4, 6, 9});
                frame.addAreaFromMarkers(new int[]{5, 8, 9, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 1, 3});
                break;
            // Three rows, with only the middle one split at x = 0.5. Markers 8 and 9 sit on that
            // split.
            case 17:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true),
                        new CMarker(0.5F, 0.6666667F, true, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 5, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 7, 3});
                break;
            // Three columns. The left and right columns are split at y = 0.5 and the middle stays
            // whole, giving five areas: two left, one middle, two right.
            case 18:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(0.33333334F, 0.5F, false, false, true, true),
                        new CMarker(0.6666667F, 0.5F, false, false, true, true),
                        new CMarker(1.0F, 0.5F, false, true, false, true),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 8, 5});
                frame.addAreaFromMarkers(new int[]{2, 4, 5, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 10, 11});
                frame.addAreaFromMarkers(new int[]{6, 10, 1, 7});
                frame.addAreaFromMarkers(new int[]{11, 6, 7, 3});
                break;
            // Three rows. The top and bottom rows are split at x = 0.5 and the middle row stays
            // whole.
            case 19:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.5F, 0.0F, true, false, true, false),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true),
                        new CMarker(0.5F, 0.6666667F, false, false, true, true),
                        new CMarker(0.5F, 1.0F, true, false, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{8, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{5, 4, 1, 9});
                frame.addAreaFromMarkers(new int[]{10, 8, 9, 11});
                frame.addAreaFromMarkers(new int[]{2, 10, 6, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 11, 3});
                break;
            // The left half is split into two rows at 0.5, and the right half into three rows at
            // 1/3 and 2/3.
            case 20:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(0.5F, 0.5F, false, false, true, true),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 1.0F, true, false, false, false),
                        new CMarker(0.5F, 0.33333334F, false, true, true, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.5F, 0.6666667F, false, true, true, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 6, 5});
                frame.addAreaFromMarkers(new int[]{2, 4, 5, 7});
                frame.addAreaFromMarkers(new int[]{8, 6, 1, 9});
                frame.addAreaFromMarkers(new int[]{10, 8, 9, 11});
                frame.addAreaFromMarkers(new int[]{7, 10, 11, 3});
                break;
            // Mirror of case 20: the left half is in three rows and the right half in two.
            case 21:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.5F, 0.5F, false, true, true, false),
                        new CMarker(1.0F, 0.5F, false, false, false, true),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 1.0F, true, false, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(0.5F, 0.6666667F, false, false, true, true)});
                frame.addAreaFromMarkers(new int[]{8, 0, 6, 9});
                frame.addAreaFromMarkers(new int[]{10, 8, 9, 11});
                frame.addAreaFromMarkers(new int[]{2, 10, 11, 7});
                frame.addAreaFromMarkers(new int[]{4, 6, 1, 5});
                frame.addAreaFromMarkers(new int[]{7, 4, 5, 3});
                break;
            // The top half is in two columns and the bottom half in three.
            case 22:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(1.0F, 0.5F, false, false, false, true),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 0.5F, true, false, false, true),
                        new CMarker(0.33333334F, 0.5F, false, false, true, true),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.5F, false, false, true, true),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 6, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 1, 5});
                frame.addAreaFromMarkers(new int[]{2, 4, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 10, 11});
                frame.addAreaFromMarkers(new int[]{11, 10, 5, 3});
                break;
            // The top half is in three columns and the bottom half in two.
            case 23:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(1.0F, 0.5F, false, false, false, true),
                        new CMarker(0.5F, 0.5F, false, false, true, true),
                        new CMarker(0.5F, 1.0F, true, false, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 0.5F, true, false, false, true),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 0.5F, true, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 10, 11});
                frame.addAreaFromMarkers(new int[]{11, 10, 1, 5});
                frame.addAreaFromMarkers(new int[]{2, 4, 6, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 5, 3});
                break;
            // A left column 1/3 wide at full height. The remaining 2/3 is split at y = 0.5, and
            // each half is cut at x = 2/3.
            case 24:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, true, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(0.33333334F, 0.5F, false, true, true, false),
                        new CMarker(0.6666667F, 0.5F, false, false, true, true),
                        new CMarker(1.0F, 0.5F, false, false, false, true),
                        new CMarker(0.6666667F, 0.5F, false, false, true, true)});
                // Markers 9 and 11 both sit at (2/3, 0.5). The top cells use 9 and the bottom
                // cells use 11.
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{8, 4, 6, 9});
                frame.addAreaFromMarkers(new int[]{9, 6, 1, 10});
                frame.addAreaFromMarkers(new int[]{5, 8, 11, 7});
                frame.addAreaFromMarkers(new int[]{7, 11, 10, 3});
                break;
            // A right column from x = 2/3 at full height. The left 2/3 is split at y = 0.5, and
            // each half is cut at x = 1/3.
            case 25:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, true, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(0.33333334F, 0.5F, false, false, true, true),
                        new CMarker(0.6666667F, 0.5F, false, false, true, true),
                        new CMarker(0.33333334F, 0.5F, false, false, true, true)});
                // Markers 9 and 11 both sit at (1/3, 0.5). The top cells use 9 and the bottom
                // cells use 11.
                frame.addAreaFromMarkers(new int[]{8, 0, 4, 9});
                frame.addAreaFromMarkers(new int[]{9, 4, 6, 10});
                frame.addAreaFromMarkers(new int[]{2, 8, 11, 5});
                frame.addAreaFromMarkers(new int[]{5, 11, 10, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 1, 3});
                break;
            // A top row 1/3 high at full width. The lower 2/3 is split at x = 0.5, and each half
            // is cut at y = 2/3.
            case 26:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, true, false, true),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true),
                        new CMarker(0.5F, 0.6666667F, false, false, true, true),
                        new CMarker(0.5F, 1.0F, true, false, false, false),
                        new CMarker(0.5F, 0.6666667F, false, false, true, true)});
                // Markers 9 and 11 both sit at (0.5, 2/3). The left cells use 9 and the right
                // cells use 11.
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 8, 9});
                frame.addAreaFromMarkers(new int[]{11, 8, 5, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 9, 10});
                frame.addAreaFromMarkers(new int[]{10, 11, 7, 3});
                break;
            // A bottom row from y = 2/3 at full width. The upper 2/3 is split at x = 0.5, and each
            // half is cut at y = 1/3.
            case 27:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, true, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true),
                        new CMarker(0.5F, 0.0F, false, false, true, true),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true),
                        new CMarker(0.5F, 0.6666667F, true, false, false, true),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true)});
                // Markers 9 and 11 both sit at (0.5, 1/3). The left cells use 9 and the right
                // cells use 11.
                frame.addAreaFromMarkers(new int[]{4, 0, 8, 9});
                frame.addAreaFromMarkers(new int[]{11, 8, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 9, 10});
                frame.addAreaFromMarkers(new int[]{10, 11, 5, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 7, 3});
                break;
            // A left column 1/3 wide at full height. To its right, the top half holds two cells
            // split at x = 2/3. The bottom half is one cell running from x = 1/3 to 1.
            case 28:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 0.5F, true, false, false, true),
                        new CMarker(0.33333334F, 0.5F, false, true, true, false),
                        new CMarker(1.0F, 0.5F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{8, 4, 6, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 1, 9});
                frame.addAreaFromMarkers(new int[]{5, 8, 9, 3});
                break;
            // A right column from x = 2/3 at full height. To its left, the top half holds two
            // cells split at x = 1/3. The bottom half is one cell running from x = 0 to 2/3.
            case 29:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 0.5F, true, false, false, true),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(0.6666667F, 0.5F, false, false, true, true)});
                frame.addAreaFromMarkers(new int[]{8, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{5, 4, 6, 9});
                frame.addAreaFromMarkers(new int[]{2, 8, 9, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 1, 3});
                break;
            // A top row 1/3 high at full width. Below it, the left half holds two cells split at y
            // = 2/3. The right half is one cell running from y = 1/3 to 1.
            case 30:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(0.5F, 0.6666667F, false, false, true, true),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true),
                        new CMarker(0.5F, 1.0F, true, false, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 8, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 7, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 5, 3});
                break;
            // A bottom row from y = 2/3 at full width. Above it, the left half holds two cells
            // split at y = 1/3. The right half is one cell running from y = 0 to 2/3.
            case 31:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 0.6666667F, true, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 8, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 5, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 1, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 7, 3});
                break;
            // Three columns, with only the right one split at y = 0.5.
            case 32:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.5F, false, true, true, false),
                        new CMarker(1.0F, 0.5F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{5, 4, 6, 7});
                frame.addAreaFromMarkers(new int[]{8, 6, 1, 9});
                frame.addAreaFromMarkers(new int[]{7, 8, 9, 3});
                break;
            // Three columns, with only the left one split at y = 0.5.
            case 33:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(0.33333334F, 0.5F, false, false, true, true)});
                frame.addAreaFromMarkers(new int[]{8, 0, 4, 9});
                frame.addAreaFromMarkers(new int[]{2, 8, 9, 5});
                frame.addAreaFromMarkers(new int[]{5, 4, 6, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 1, 3});
                break;
            // Three rows, with only the bottom one split at x = 0.5.
            case 34:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true),
                        new CMarker(0.5F, 0.6666667F, false, false, true, true),
                        new CMarker(0.5F, 1.0F, true, false, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 5, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 7, 3});
                break;
            // Three rows, with only the top one split at x = 0.5.
            case 35:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 0.33333334F, true, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 5, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 7, 3});
                break;
            // Three columns, with the right one cut into three rows at 1/3 and 2/3.
            case 36:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.33333334F, false, true, true, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.6666667F, 0.6666667F, false, true, true, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{5, 4, 6, 7});
                frame.addAreaFromMarkers(new int[]{8, 6, 1, 9});
                frame.addAreaFromMarkers(new int[]{10, 8, 9, 11});
                frame.addAreaFromMarkers(new int[]{7, 10, 11, 3});
                break;
            // Three columns, with the left one cut into three rows at 1/3 and 2/3.
            case 37:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(0.33333334F, 0.33333334F, false, false, true, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(0.33333334F, 0.6666667F, false, false, true, true)});
                frame.addAreaFromMarkers(new int[]{8, 0, 4, 9});
                frame.addAreaFromMarkers(new int[]{10, 8, 9, 11});
                frame.addAreaFromMarkers(new int[]{2, 10, 11, 5});
                frame.addAreaFromMarkers(new int[]{5, 4, 6, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 1, 3});
                break;
            // Three rows, with the bottom one cut into three columns at 1/3 and 2/3.
            case 38:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true),
                        new CMarker(0.33333334F, 0.6666667F, false, false, true, true),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.6666667F, false, false, true, true),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 5, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 10, 11});
                frame.addAreaFromMarkers(new int[]{11, 10, 7, 3});
                break;
            // Three rows, with the top one cut into three columns at 1/3 and 2/3.
            case 39:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 0.33333334F, true, false, false, true),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 0.33333334F, true, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 10, 11});
                frame.addAreaFromMarkers(new int[]{11, 10, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 5, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 7, 3});
                break;
            // The left half stays whole. The right half is in four rows at 0.25, 0.5 and 0.75.
            case 40:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 1.0F, true, false, false, false),
                        new CMarker(0.5F, 0.25F, false, true, true, false),
                        new CMarker(1.0F, 0.25F, false, false, false, true),
                        new CMarker(0.5F, 0.5F, false, true, true, false),
                        new CMarker(1.0F, 0.5F, false, false, false, true),
                        new CMarker(0.5F, 0.75F, false, true, true, false),
                        new CMarker(1.0F, 0.75F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 1, 7});
                frame.addAreaFromMarkers(new int[]{8, 6, 7, 9});
                frame.addAreaFromMarkers(new int[]{10, 8, 9, 11});
                frame.addAreaFromMarkers(new int[]{5, 10, 11, 3});
                break;
            // The left half is in four rows and the right half stays whole. The right cell is
            // added last.
            case 41:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 1.0F, true, false, false, false),
                        new CMarker(0.0F, 0.25F, false, true, false, false),
                        new CMarker(0.5F, 0.25F, false, false, true, true),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(0.5F, 0.5F, false, false, true, true),
                        new CMarker(0.0F, 0.75F, false, true, false, false),
                        new CMarker(0.5F, 0.75F, false, false, true, true)});
                frame.addAreaFromMarkers(new int[]{6, 0, 4, 7});
                frame.addAreaFromMarkers(new int[]{8, 6, 7, 9});
                frame.addAreaFromMarkers(new int[]{10, 8, 9, 11});
                frame.addAreaFromMarkers(new int[]{2, 10, 11, 5});
                frame.addAreaFromMarkers(new int[]{5, 4, 1, 3});
                break;
            // The top half stays whole. The bottom half is in four columns at 0.25, 0.5 and 0.75.
            case 42:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(1.0F, 0.5F, false, false, false, true),
                        new CMarker(0.25F, 0.5F, false, false, true, true),
                        new CMarker(0.25F, 1.0F, true, false, false, false),
                        new CMarker(0.5F, 0.5F, false, false, true, true),
                        new CMarker(0.5F, 1.0F, true, false, false, false),
                        new CMarker(0.75F, 0.5F, false, false, true, true),
                        new CMarker(0.75F, 1.0F, true, false, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{2, 4, 6, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 10, 11});
                frame.addAreaFromMarkers(new int[]{11, 10, 5, 3});
                break;
            // The top half is in four columns and the bottom half stays whole. The bottom cell is
            // added last.
            case 43:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(1.0F, 0.5F, false, false, false, true),
                        new CMarker(0.25F, 0.0F, false, false, true, false),
                        new CMarker(0.25F, 0.5F, true, false, false, true),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 0.5F, true, false, false, true),
                        new CMarker(0.75F, 0.0F, false, false, true, false),
                        new CMarker(0.75F, 0.5F, true, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 6, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 10, 11});
                frame.addAreaFromMarkers(new int[]{11, 10, 1, 5});
                frame.addAreaFromMarkers(new int[]{2, 4, 5, 3});
                break;
            // Three columns, with the middle one cut into three rows at 1/3 and 2/3.
            case 44:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(0.33333334F, 0.33333334F, false, true, true, false),
                        new CMarker(0.6666667F, 0.33333334F, false, false, true, true),
                        new CMarker(0.33333334F, 0.6666667F, false, true, true, false),
                        new CMarker(0.6666667F, 0.6666667F, false, false, true, true)});
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{8, 4, 6, 9});
                frame.addAreaFromMarkers(new int[]{10, 8, 9, 11});
                frame.addAreaFromMarkers(new int[]{5, 10, 11, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 1, 3});
                break;
            // Three rows, with the middle one cut into three columns at 1/3 and 2/3.
            case 45:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true),
                        new CMarker(0.33333334F, 0.33333334F, false, false, true, true),
                        new CMarker(0.33333334F, 0.6666667F, true, false, false, true),
                        new CMarker(0.6666667F, 0.33333334F, false, false, true, true),
                        new CMarker(0.6666667F, 0.6666667F, true, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 10, 11});
                frame.addAreaFromMarkers(new int[]{11, 10, 5, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 7, 3});
                break;
            // Two rows by three columns, with the top row added first.
            case 46:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, false),
                        new CMarker(1.0F, 0.5F, false, false, false, true),
                        new CMarker(0.33333334F, 0.0F, true, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, true, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(0.33333334F, 0.5F, false, false, true, true),
                        new CMarker(0.6666667F, 0.5F, false, false, true, true),
                        new CMarker(0.33333334F, 0.5F, false, false, true, true),
                        new CMarker(0.6666667F, 0.5F, false, false, true, true)});
                // The inner points on y = 0.5 exist twice. Markers 10 and 11 serve the top row,
                // and 12 and 13 serve the bottom row.
                frame.addAreaFromMarkers(new int[]{4, 0, 6, 10});
                frame.addAreaFromMarkers(new int[]{10, 6, 8, 11});
                frame.addAreaFromMarkers(new int[]{11, 8, 1, 5});
                frame.addAreaFromMarkers(new int[]{2, 4, 12, 7});
                frame.addAreaFromMarkers(new int[]{7, 12, 13, 9});
                frame.addAreaFromMarkers(new int[]{9, 13, 5, 3});
                break;
            // Three rows by two columns, with the left column added first.
            case 47:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 1.0F, true, false, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, true, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, true, false, true),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true),
                        new CMarker(0.5F, 0.6666667F, false, false, true, true),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true),
                        new CMarker(0.5F, 0.6666667F, false, false, true, true)});
                // The inner points on x = 0.5 exist twice. Markers 10 and 11 serve the left
                // column, and 12 and 13 serve the right column.
                frame.addAreaFromMarkers(new int[]{6, 0, 4, 10});
                frame.addAreaFromMarkers(new int[]{8, 6, 10, 11});
                frame.addAreaFromMarkers(new int[]{2, 8, 11, 5});
                frame.addAreaFromMarkers(new int[]{12, 4, 1, 7});
                frame.addAreaFromMarkers(new int[]{13, 12, 7, 9});
                frame.addAreaFromMarkers(new int[]{5, 13, 9, 3});
                break;
            // Three columns: the left stays whole, the middle is in two rows at 0.5, and the right
            // is in three rows at 1/3 and 2/3.
            case 48:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(0.33333334F, 0.5F, false, true, true, false),
                        new CMarker(0.6666667F, 0.5F, false, false, true, true),
                        new CMarker(0.6666667F, 0.33333334F, false, true, true, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.6666667F, 0.6666667F, false, true, true, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{8, 4, 6, 9});
                frame.addAreaFromMarkers(new int[]{5, 8, 9, 7});
                frame.addAreaFromMarkers(new int[]{10, 6, 1, 11});
                frame.addAreaFromMarkers(new int[]{12, 10, 11, 13});
                frame.addAreaFromMarkers(new int[]{7, 12, 13, 3});
                break;
            // Three columns: the left is in three rows, the middle is in two rows, and the right
            // stays whole.
            case 49:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(0.33333334F, 0.5F, false, true, true, false),
                        new CMarker(0.6666667F, 0.5F, false, false, true, true),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(0.33333334F, 0.33333334F, false, false, true, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(0.33333334F, 0.6666667F, false, false, true, true)});
                frame.addAreaFromMarkers(new int[]{10, 0, 4, 11});
                frame.addAreaFromMarkers(new int[]{12, 10, 11, 13});
                frame.addAreaFromMarkers(new int[]{2, 12, 13, 5});
                frame.addAreaFromMarkers(new int[]{8, 4, 6, 9});
                frame.addAreaFromMarkers(new int[]{5, 8, 9, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 1, 3});
                break;
            // Three rows: the top stays whole, the middle is in two columns, and the bottom is in
            // three columns.
            case 50:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true),
                        new CMarker(0.5F, 0.6666667F, true, false, false, true),
                        new CMarker(0.33333334F, 0.6666667F, false, false, true, true),
                        new CMarker(0.33333334F, 1.0F, true, false, false, false),
                        new CMarker(0.6666667F, 0.6666667F, false, false, true, true),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 5, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 10, 11});
                frame.addAreaFromMarkers(new int[]{11, 10, 12, 13});
                frame.addAreaFromMarkers(new int[]{13, 12, 7, 3});
                break;
            // Three rows: the top is in three columns, the middle is in two, and the bottom stays
            // whole.
            case 51:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true, false, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true),
                        new CMarker(0.5F, 0.33333334F, false, false, true, true),
                        new CMarker(0.5F, 0.6666667F, true, false, false, true),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 0.33333334F, true, false, false, true),
                        new CMarker(0.6666667F, 0.0F, false, false, true, false),
                        new CMarker(0.6666667F, 0.33333334F, true, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 10, 11});
                frame.addAreaFromMarkers(new int[]{11, 10, 12, 13});
                frame.addAreaFromMarkers(new int[]{13, 12, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 5, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 7, 3});
                break;
            // Five equal columns at x = 0.2, 0.4, 0.6 and 0.8.
            case 52:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.2F, 0.0F, false, false, true, false),
                        new CMarker(0.2F, 1.0F, true, false, false, false),
                        new CMarker(0.4F, 0.0F, false, false, true, false),
                        new CMarker(0.4F, 1.0F, true, false, false, false),
                        new CMarker(0.6F, 0.0F, false, false, true, false),
                        new CMarker(0.6F, 1.0F, true, false, false, false),
                        new CMarker(0.8F, 0.0F, false, false, true, false),
                        new CMarker(0.8F, 1.0F, true, false, false, false)});
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{5, 4, 6, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 8, 9});
                frame.addAreaFromMarkers(new int[]{9, 8, 10, 11});
                frame.addAreaFromMarkers(new int[]{11, 10, 1, 3});
                break;
            // Five equal rows at y = 0.2, 0.4, 0.6 and 0.8.
            case 53:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.2F, false, true, false, false),
                        new CMarker(1.0F, 0.2F, false, false, false, true),
                        new CMarker(0.0F, 0.4F, false, true, false, false),
                        new CMarker(1.0F, 0.4F, false, false, false, true),
                        new CMarker(0.0F, 0.6F, false, true, false, false),
                        new CMarker(1.0F, 0.6F, false, false, false, true),
                        new CMarker(0.0F, 0.8F, false, true, false, false),
                        new CMarker(1.0F, 0.8F, false, false, false, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 5, 7});
                frame.addAreaFromMarkers(new int[]{8, 6, 7, 9});
                frame.addAreaFromMarkers(new int[]{10, 8, 9, 11});
                frame.addAreaFromMarkers(new int[]{2, 10, 11, 3});
                break;
            // Three cells side by side in the band y = 1/3 to 2/3. No area covers the strips above
            // and below, and none of the square's corners is a marker here.
            case 54:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.33333334F, false, false, false, false),
                        new CMarker(0.0F, 0.6666667F, false, false, false, false),
                        new CMarker(0.33333334F, 0.33333334F, false, false, true, false),
                        new CMarker(0.33333334F, 0.6666667F, true, false, false, false),
                        new CMarker(0.6666667F, 0.33333334F, false, false, true, false),
                        new CMarker(0.6666667F, 0.6666667F, true, false, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, false),
                        new CMarker(1.0F, 0.6666667F, false, false, false, false)});
                frame.addAreaFromMarkers(new int[]{1, 0, 2, 3});
                frame.addAreaFromMarkers(new int[]{3, 2, 4, 5});
                frame.addAreaFromMarkers(new int[]{5, 4, 6, 7});
                break;
            // Three cells stacked in the column x = 1/3 to 2/3. No area covers the strips to the
            // left and right.
            case 55:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.33333334F, 0.0F, false, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, false, false),
                        new CMarker(0.33333334F, 0.33333334F, false, true, false, false),
                        new CMarker(0.6666667F, 0.33333334F, false, false, false, true),
                        new CMarker(0.33333334F, 0.6666667F, false, true, false, false),
                        new CMarker(0.6666667F, 0.6666667F, false, false, false, true),
                        new CMarker(0.33333334F, 1.0F, false, false, false, false),
                        new CMarker(0.6666667F, 1.0F, false, false, false, false)});
                frame.addAreaFromMarkers(new int[]{2, 0, 1, 3});
                frame.addAreaFromMarkers(new int[]{4, 2, 3, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 5, 7});
                break;
            // Three columns offset vertically. The column x 0..1/3 spans y 0..2/3, x 1/3..2/3
            // spans y 0.2..0.8, and x 2/3..1 spans y 1/3..1. Neighbouring columns share an x line
            // but no marker.
            case 56:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false, false, false),
                        new CMarker(0.0F, 0.6666667F, false, false, false, false),
                        new CMarker(0.33333334F, 0.0F, false, false, true, false),
                        new CMarker(0.33333334F, 0.6666667F, false, false, true, false),
                        new CMarker(0.33333334F, 0.2F, false, false, true, false),
                        new CMarker(0.33333334F, 0.8F, true, false, false, false),
                        new CMarker(0.6666667F, 0.2F, false, false, true, false),
                        new CMarker(0.6666667F, 0.8F, false, false, true, false),
                        new CMarker(0.6666667F, 0.33333334F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false, false, false),
                        new CMarker(1.0F, 0.33333334F, false, false, false, false),
                        new CMarker(1.0F, 1.0F, false, false, false, false)});
                frame.addAreaFromMarkers(new int[]{1, 0, 2, 3});
                frame.addAreaFromMarkers(new int[]{5, 4, 6, 7});
                frame.addAreaFromMarkers(new int[]{9, 8, 10, 11});
                // These links tie markers 2 and 3 (right edge of the first column) to 4 and 5
                // (left edge of the middle column), all on x = 1/3. They also tie 6 and 7 to 8 and
                // 9, all on x = 2/3. Each pair is declared from both sides, so removing one call
                // leaves that pair declared in one direction only.
                frame.linkMarkers(2, new int[]{4, 5});
                frame.linkMarkers(3, new int[]{4, 5});
                frame.linkMarkers(4, new int[]{2, 3});
                frame.linkMarkers(5, new int[]{2, 3});
                frame.linkMarkers(6, new int[]{8, 9});
                frame.linkMarkers(7, new int[]{8, 9});
                frame.linkMarkers(8, new int[]{6, 7});
                frame.linkMarkers(9, new int[]{6, 7});
                break;
            // Three rows offset horizontally. The row y 0..1/3 spans x 0..2/3, y 1/3..2/3 spans x
            // 0.2..0.8, and y 2/3..1 spans x 1/3..1.
            case 57:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false, false, false),
                        new CMarker(0.6666667F, 0.0F, false, false, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true, false, false),
                        new CMarker(0.6666667F, 0.33333334F, false, false, false, true),
                        new CMarker(0.2F, 0.33333334F, false, false, false, true),
                        new CMarker(0.8F, 0.33333334F, false, false, false, true),
                        new CMarker(0.2F, 0.6666667F, false, true, false, false),
                        new CMarker(0.8F, 0.6666667F, false, false, false, true),
                        new CMarker(0.33333334F, 0.6666667F, false, false, false, true),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true),
                        new CMarker(0.33333334F, 1.0F, false, false, false, false),
                        new CMarker(1.0F, 1.0F, false, false, false, false)});
                frame.addAreaFromMarkers(new int[]{2, 0, 1, 3});
                frame.addAreaFromMarkers(new int[]{6, 4, 5, 7});
                frame.addAreaFromMarkers(new int[]{10, 8, 9, 11});
                // This is the same link pattern as case 56, but across rows. It joins 2 and 3 with
                // 4 and 5 on y = 1/3, and 6 and 7 with 8 and 9 on y = 2/3. Again every pair is
                // declared from both sides.
                frame.linkMarkers(2, new int[]{4, 5});
                frame.linkMarkers(3, new int[]{4, 5});
                frame.linkMarkers(4, new int[]{2, 3});
                frame.linkMarkers(5, new int[]{2, 3});
                frame.linkMarkers(6, new int[]{8, 9});
                frame.linkMarkers(7, new int[]{8, 9});
                frame.linkMarkers(8, new int[]{6, 7});
                frame.linkMarkers(9, new int[]{6, 7});
                break;
            // Two cells in the band y = 0.25 to 0.75, split at x = 0.5. The top and bottom
            // quarters are not covered.
            case 58:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.25F, false, false, false, false),
                        new CMarker(0.0F, 0.75F, false, false, false, false),
                        new CMarker(0.5F, 0.25F, false, false, true, false),
                        new CMarker(0.5F, 0.75F, true, false, false, false),
                        new CMarker(1.0F, 0.25F, false, false, false, false),
                        new CMarker(1.0F, 0.75F, false, false, false, false)});
                frame.addAreaFromMarkers(new int[]{1, 0, 2, 3});
                frame.addAreaFromMarkers(new int[]{3, 2, 4, 5});
                break;
            // Two cells in the column x = 0.2 to 0.8, split at y = 0.5. The side strips are not
            // covered.
            case 59:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.2F, 0.0F, false, false, false, false),
                        new CMarker(0.8F, 0.0F, false, false, false, false),
                        new CMarker(0.2F, 0.5F, false, true, false, false),
                        new CMarker(0.8F, 0.5F, false, false, false, true),
                        new CMarker(0.2F, 1.0F, false, false, false, false),
                        new CMarker(0.8F, 1.0F, false, false, false, false)});
                frame.addAreaFromMarkers(new int[]{2, 0, 1, 3});
                frame.addAreaFromMarkers(new int[]{4, 2, 3, 5});
                break;
            // A 2/3-square block at the top right (x 1/3..1, y 0..2/3), wrapped by five 1/3 cells
            // down the left side and along the bottom. The block is the last area added.
            case 60:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.33333334F, 0.0F, true, false),
                        new CMarker(1.0F, 0.0F, false, false), new CMarker(0.0F, 0.33333334F, false, true),
                        new CMarker(0.33333334F, 0.33333334F, false, false, true, true),
                        new CMarker(0.0F, 0.6666667F, false, true),
                        new CMarker(0.33333334F, 0.6666667F, false, false, true, true),
                        new CMarker(0.6666667F, 0.6666667F, false, false, true, true),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true), new CMarker(0.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 1.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, true, false), new CMarker(1.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{3, 0, 1, 4});
                frame.addAreaFromMarkers(new int[]{5, 3, 4, 6});
                frame.addAreaFromMarkers(new int[]{9, 5, 6, 10});
                frame.addAreaFromMarkers(new int[]{10, 6, 7, 11});
                frame.addAreaFromMarkers(new int[]{11, 7, 8, 12});
                frame.addAreaFromMarkers(new int[]{6, 1, 2, 8});
                break;
            // A 2/3-square block at the top left (x 0..2/3, y 0..2/3), added first. Five 1/3 cells
            // run down the right and along the bottom.
            case 61:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.6666667F, 0.0F, true, false),
                        new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.6666667F, 0.33333334F, false, false, true, true),
                        new CMarker(1.0F, 0.33333334F, false, true), new CMarker(0.0F, 0.6666667F, false, true),
                        new CMarker(0.33333334F, 0.6666667F, false, false, true, true),
                        new CMarker(0.6666667F, 0.6666667F, false, false, true, true),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true), new CMarker(0.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 1.0F, true, false),
                        new CMarker(0.6666667F, 1.0F, false, false, true, false), new CMarker(1.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{5, 0, 1, 7});
                frame.addAreaFromMarkers(new int[]{3, 1, 2, 4});
                frame.addAreaFromMarkers(new int[]{7, 3, 4, 8});
                frame.addAreaFromMarkers(new int[]{9, 5, 6, 10});
                frame.addAreaFromMarkers(new int[]{10, 6, 7, 11});
                frame.addAreaFromMarkers(new int[]{11, 7, 8, 12});
                break;
            // Five 1/3 cells run along the top and down the left. A 2/3-square block at the bottom
            // right (x 1/3..1, y 1/3..1) is added last.
            case 62:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.33333334F, 0.0F, true, false),
                        new CMarker(0.6666667F, 0.0F, true, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true),
                        new CMarker(0.33333334F, 0.33333334F, false, false, true, true),
                        new CMarker(0.6666667F, 0.33333334F, false, false, true, true),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true),
                        new CMarker(0.33333334F, 0.6666667F, false, false, true, true),
                        new CMarker(0.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 1.0F, false, false, true, false),
                        new CMarker(1.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{5, 1, 2, 6});
                frame.addAreaFromMarkers(new int[]{6, 2, 3, 7});
                frame.addAreaFromMarkers(new int[]{8, 4, 5, 9});
                frame.addAreaFromMarkers(new int[]{10, 8, 9, 11});
                frame.addAreaFromMarkers(new int[]{11, 5, 7, 12});
                break;
            // Five 1/3 cells run along the top and down the right. A 2/3-square block at the
            // bottom left (x 0..2/3, y 1/3..1) is added last.
            case 63:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.33333334F, 0.0F, true, false),
                        new CMarker(0.6666667F, 0.0F, true, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true),
                        new CMarker(0.33333334F, 0.33333334F, false, false, true, true),
                        new CMarker(0.6666667F, 0.33333334F, false, false, true, true),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.6666667F, 0.6666667F, false, false, true, true),
                        new CMarker(1.0F, 0.6666667F, false, true), new CMarker(0.0F, 1.0F, false, false),
                        new CMarker(0.6666667F, 1.0F, false, false, true, false), new CMarker(1.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{5, 1, 2, 6});
                frame.addAreaFromMarkers(new int[]{6, 2, 3, 7});
                frame.addAreaFromMarkers(new int[]{8, 6, 7, 9});
                frame.addAreaFromMarkers(new int[]{11, 8, 9, 12});
                frame.addAreaFromMarkers(new int[]{10, 4, 6, 11});
                break;
            // A full 3×3 grid on a 4×4 lattice of markers numbered row by row. The nine cells are
            // added in the same row-by-row order.
            case 64:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.33333334F, 0.0F, true, false),
                        new CMarker(0.6666667F, 0.0F, true, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true),
                        new CMarker(0.33333334F, 0.33333334F, false, false, true, true),
                        new CMarker(0.6666667F, 0.33333334F, false, false, true, true),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true),
                        new CMarker(0.33333334F, 0.6666667F, false, false, true, true),
                        new CMarker(0.6666667F, 0.6666667F, false, false, true, true),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true), new CMarker(0.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 1.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, false, false, true, false), new CMarker(1.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{5, 1, 2, 6});
                frame.addAreaFromMarkers(new int[]{6, 2, 3, 7});
                frame.addAreaFromMarkers(new int[]{8, 4, 5, 9});
                frame.addAreaFromMarkers(new int[]{9, 5, 6, 10});
                frame.addAreaFromMarkers(new int[]{10, 6, 7, 11});
                frame.addAreaFromMarkers(new int[]{12, 8, 9, 13});
                frame.addAreaFromMarkers(new int[]{13, 9, 10, 14});
                frame.addAreaFromMarkers(new int[]{14, 10, 11, 15});
                break;
            // Top and bottom rows of three cells each, with one full-width cell between y = 1/3
            // and 2/3. Markers 5 and 6 are used only by the top row, and 9 and 10 only by the
            // bottom row.
            case 65:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.33333334F, 0.0F, true, false),
                        new CMarker(0.6666667F, 0.0F, true, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true),
                        new CMarker(0.33333334F, 0.33333334F, false, false, true, true),
                        new CMarker(0.6666667F, 0.33333334F, false, false, true, true),
                        new CMarker(1.0F, 0.33333334F, false, false, false, true),
                        new CMarker(0.0F, 0.6666667F, false, true),
                        new CMarker(0.33333334F, 0.6666667F, false, false, true, true),
                        new CMarker(0.6666667F, 0.6666667F, false, false, true, true),
                        new CMarker(1.0F, 0.6666667F, false, false, false, true), new CMarker(0.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 1.0F, true, false), new CMarker(0.6666667F, 1.0F, true, false),
                        new CMarker(1.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{5, 1, 2, 6});
                frame.addAreaFromMarkers(new int[]{6, 2, 3, 7});
                frame.addAreaFromMarkers(new int[]{8, 4, 7, 11});
                frame.addAreaFromMarkers(new int[]{12, 8, 9, 13});
                frame.addAreaFromMarkers(new int[]{13, 9, 10, 14});
                frame.addAreaFromMarkers(new int[]{14, 10, 11, 15});
                break;
            // Left and right columns of three rows each, plus one full-height middle column (x
            // 1/3..2/3) added last.
            case 66:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.33333334F, 0.0F, true, false),
                        new CMarker(0.6666667F, 0.0F, true, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 0.33333334F, false, true),
                        new CMarker(0.33333334F, 0.33333334F, false, false, true, true),
                        new CMarker(0.6666667F, 0.33333334F, false, false, true, true),
                        new CMarker(1.0F, 0.33333334F, false, true), new CMarker(0.0F, 0.6666667F, false, true),
                        new CMarker(0.33333334F, 0.6666667F, false, false, true, true),
                        new CMarker(0.6666667F, 0.6666667F, false, false, true, true),
                        new CMarker(1.0F, 0.6666667F, false, true), new CMarker(0.0F, 1.0F, false, false),
                        new CMarker(0.33333334F, 1.0F, false, false, true, false),
                        new CMarker(0.6666667F, 1.0F, false, false, true, false), new CMarker(1.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 2, 3, 7});
                frame.addAreaFromMarkers(new int[]{8, 4, 5, 9});
                frame.addAreaFromMarkers(new int[]{10, 6, 7, 11});
                frame.addAreaFromMarkers(new int[]{12, 8, 9, 13});
                frame.addAreaFromMarkers(new int[]{14, 10, 11, 15});
                frame.addAreaFromMarkers(new int[]{13, 1, 2, 14});
                break;
            // A border of 1/4 cells: three on the left, three on the right and four along the
            // bottom. They surround a block x 0.25..0.75, y 0..0.75 that touches the top edge, and
            // that block is added last.
            case 67:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.25F, 0.0F, true, false),
                        new CMarker(0.75F, 0.0F, true, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 0.25F, false, true), new CMarker(0.25F, 0.25F, false, false, true, true),
                        new CMarker(0.75F, 0.25F, false, false, true, true), new CMarker(1.0F, 0.25F, false, true),
                        new CMarker(0.0F, 0.5F, false, true), new CMarker(0.25F, 0.5F, false, false, true, true),
                        new CMarker(0.75F, 0.5F, false, false, true, true), new CMarker(1.0F, 0.5F, false, true),
                        new CMarker(0.0F, 0.75F, false, true), new CMarker(0.25F, 0.75F, false, false, true, true),
                        new CMarker(0.5F, 0.75F, false, false, true, true),
                        new CMarker(0.75F, 0.75F, false, false, true, true),
                        new CMarker(1.0F, 0.75F, false, false, false, true), new CMarker(0.0F, 1.0F, false, false),
                        new CMarker(0.25F, 1.0F, false, false, true, false), new CMarker(0.5F, 1.0F, true, false),
                        new CMarker(0.75F, 1.0F, false, false, true, false), new CMarker(1.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 2, 3, 7});
                frame.addAreaFromMarkers(new int[]{8, 4, 5, 9});
                frame.addAreaFromMarkers(new int[]{10, 6, 7, 11});
                frame.addAreaFromMarkers(new int[]{12, 8, 9, 13});
                frame.addAreaFromMarkers(new int[]{15, 10, 11, 16});
                frame.addAreaFromMarkers(new int[]{17, 12, 13, 18});
                frame.addAreaFromMarkers(new int[]{18, 13, 14, 19});
                frame.addAreaFromMarkers(new int[]{19, 14, 15, 20});
                frame.addAreaFromMarkers(new int[]{20, 15, 16, 21});
                frame.addAreaFromMarkers(new int[]{13, 1, 2, 15});
                break;
            // Four 1/4 cells along the top, four along the bottom, and two on the left between y =
            // 0.25 and 0.75. The block x 0.25..1, y 0.25..0.75 fills the rest and is added last.
            case 68:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.25F, 0.0F, true, false),
                        new CMarker(0.5F, 0.0F, true, false), new CMarker(0.75F, 0.0F, true, false),
                        new CMarker(1.0F, 0.0F, false, false), new CMarker(0.0F, 0.25F, false, true),
                        new CMarker(0.25F, 0.25F, false, false, true, true),
                        new CMarker(0.5F, 0.25F, false, false, true, true),
                        new CMarker(0.75F, 0.25F, false, false, true, true),
                        new CMarker(1.0F, 0.25F, false, false, true, true), new CMarker(0.0F, 0.5F, false, true),
                        new CMarker(0.25F, 0.5F, false, false, true, true), new CMarker(0.0F, 0.75F, false, true),
                        new CMarker(0.25F, 0.75F, false, false, true, true),
                        new CMarker(0.5F, 0.75F, false, false, true, true),
                        new CMarker(0.75F, 0.75F, false, false, true, true),
                        new CMarker(1.0F, 0.75F, false, false, false, true), new CMarker(0.0F, 1.0F, false, false),
                        new CMarker(0.25F, 1.0F, false, false, true, false), new CMarker(0.5F, 1.0F, true, false),
                        new CMarker(0.75F, 1.0F, true, false), new CMarker(1.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{5, 0, 1, 6});
                frame.addAreaFromMarkers(new int[]{6, 1, 2, 7});
                frame.addAreaFromMarkers(new int[]{7, 2, 3, 8});
                frame.addAreaFromMarkers(new int[]{8, 3, 4, 9});
                frame.addAreaFromMarkers(new int[]{10, 5, 6, 11});
                frame.addAreaFromMarkers(new int[]{12, 10, 11, 13});
                frame.addAreaFromMarkers(new int[]{17, 12, 13, 18});
                frame.addAreaFromMarkers(new int[]{18, 13, 14, 19});
                frame.addAreaFromMarkers(new int[]{19, 14, 15, 20});
                frame.addAreaFromMarkers(new int[]{20, 15, 16, 21});
                frame.addAreaFromMarkers(new int[]{13, 6, 9, 16});
                break;
            // Four cells along the top, three down each side and none along the bottom middle. The
            // centre block x 0.25..0.75, y 0.25..1 reaches the bottom edge and is added last.
            case 69:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.25F, 0.0F, true, false),
                        new CMarker(0.5F, 0.0F, true, false), new CMarker(0.75F, 0.0F, true, false),
                        new CMarker(1.0F, 0.0F, false, false), new CMarker(0.0F, 0.25F, false, true),
                        new CMarker(0.25F, 0.25F, false, false, true, true),
                        new CMarker(0.5F, 0.25F, false, false, true, true),
                        new CMarker(0.75F, 0.25F, false, false, true, true),
                        new CMarker(1.0F, 0.25F, false, false, true, true), new CMarker(0.0F, 0.5F, false, true),
                        new CMarker(0.25F, 0.5F, false, false, true, true),
                        new CMarker(0.75F, 0.5F, false, false, true, true), new CMarker(1.0F, 0.5F, false, true),
                        new CMarker(0.0F, 0.75F, false, true), new CMarker(0.25F, 0.75F, false, false, true, true),
                        new CMarker(0.75F, 0.75F, false, false, true, true), new CMarker(1.0F, 0.75F, false, true),
                        new CMarker(0.0F, 1.0F, false, false, true, false),
                        new CMarker(0.25F, 1.0F, false, false, true, false),
                        new CMarker(0.75F, 1.0F, false, false, true, false), new CMarker(1.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{5, 0, 1, 6});
                frame.addAreaFromMarkers(new int[]{6, 1, 2, 7});
                frame.addAreaFromMarkers(new int[]{7, 2, 3, 8});
                frame.addAreaFromMarkers(new int[]{8, 3, 4, 9});
                frame.addAreaFromMarkers(new int[]{10, 5, 6, 11});
                frame.addAreaFromMarkers(new int[]{12, 8, 9, 13});
                frame.addAreaFromMarkers(new int[]{14, 10, 11, 15});
                frame.addAreaFromMarkers(new int[]{16, 12, 13, 17});
                frame.addAreaFromMarkers(new int[]{18, 14, 15, 19});
                frame.addAreaFromMarkers(new int[]{20, 16, 17, 21});
                frame.addAreaFromMarkers(new int[]{19, 6, 8, 20});
                break;
            // Mirror of case 68: four cells along the top, four along the bottom, and two on the
            // right between y = 0.25 and 0.75. The block x 0..0.75, y 0.25..0.75 is added last.
            case 70:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.25F, 0.0F, true, false),
                        new CMarker(0.5F, 0.0F, true, false), new CMarker(0.75F, 0.0F, true, false),
                        new CMarker(1.0F, 0.0F, false, false), new CMarker(0.0F, 0.25F, false, true),
                        new CMarker(0.25F, 0.25F, false, false, true, true),
                        new CMarker(0.5F, 0.25F, false, false, true, true),
                        new CMarker(0.75F, 0.25F, false, false, true, true),
                        new CMarker(1.0F, 0.25F, false, false, true, true),
                        new CMarker(0.75F, 0.5F, false, false, true, true), new CMarker(1.0F, 0.5F, false, true),
                        new CMarker(0.0F, 0.75F, false, true), new CMarker(0.25F, 0.75F, false, false, true, true),
                        new CMarker(0.5F, 0.75F, false, false, true, true),
                        new CMarker(0.75F, 0.75F, false, false, true, true),
                        new CMarker(1.0F, 0.75F, false, false, false, true), new CMarker(0.0F, 1.0F, false, false),
                        new CMarker(0.25F, 1.0F, true, false), new CMarker(0.5F, 1.0F, true, false),
                        new CMarker(0.75F, 1.0F, false, false, true, false), new CMarker(1.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{5, 0, 1, 6});
                frame.addAreaFromMarkers(new int[]{6, 1, 2, 7});
                frame.addAreaFromMarkers(new int[]{7, 2, 3, 8});
                frame.addAreaFromMarkers(new int[]{8, 3, 4, 9});
                frame.addAreaFromMarkers(new int[]{10, 8, 9, 11});
                frame.addAreaFromMarkers(new int[]{15, 10, 11, 16});
                frame.addAreaFromMarkers(new int[]{17, 12, 13, 18});
                frame.addAreaFromMarkers(new int[]{18, 13, 14, 19});
                frame.addAreaFromMarkers(new int[]{19, 14, 15, 20});
                frame.addAreaFromMarkers(new int[]{20, 15, 16, 21});
                frame.addAreaFromMarkers(new int[]{12, 5, 8, 15});
                break;
            // Four 1/4 cells along the top and four along the bottom, with one full-width band y
            // 0.25..0.75 between them, added last. No marker lies on y = 0.5.
            case 71:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.25F, 0.0F, true, false),
                        new CMarker(0.5F, 0.0F, true, false), new CMarker(0.75F, 0.0F, true, false),
                        new CMarker(1.0F, 0.0F, false, false), new CMarker(0.0F, 0.25F, false, true),
                        new CMarker(0.25F, 0.25F, false, false, true, true),
                        new CMarker(0.5F, 0.25F, false, false, true, true),
                        new CMarker(0.75F, 0.25F, false, false, true, true),
                        new CMarker(1.0F, 0.25F, false, false, true, true), new CMarker(0.0F, 0.75F, false, true),
                        new CMarker(0.25F, 0.75F, false, false, true, true),
                        new CMarker(0.5F, 0.75F, false, false, true, true),
                        new CMarker(0.75F, 0.75F, false, false, true, true),
                        new CMarker(1.0F, 0.75F, false, false, false, true),
                        new CMarker(0.0F, 1.0F, false, false, true, true), new CMarker(0.25F, 1.0F, true, false),
                        new CMarker(0.5F, 1.0F, true, false), new CMarker(0.75F, 1.0F, true, false),
                        new CMarker(1.0F, 1.0F, false, false, true, false)});
                frame.addAreaFromMarkers(new int[]{5, 0, 1, 6});
                frame.addAreaFromMarkers(new int[]{6, 1, 2, 7});
                frame.addAreaFromMarkers(new int[]{7, 2, 3, 8});
                frame.addAreaFromMarkers(new int[]{8, 3, 4, 9});
                frame.addAreaFromMarkers(new int[]{15, 10, 11, 16});
                frame.addAreaFromMarkers(new int[]{16, 11, 12, 17});
                frame.addAreaFromMarkers(new int[]{17, 12, 13, 18});
                frame.addAreaFromMarkers(new int[]{18, 13, 14, 19});
                frame.addAreaFromMarkers(new int[]{10, 5, 9, 14});
                break;
            // Left and right columns 1/4 wide, each in four rows, plus a full-height centre column
            // x 0.25..0.75 added last.
            case 72:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.25F, 0.0F, true, false),
                        new CMarker(0.75F, 0.0F, true, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 0.25F, false, true), new CMarker(0.25F, 0.25F, false, false, true, true),
                        new CMarker(0.75F, 0.25F, false, false, true, true), new CMarker(1.0F, 0.25F, false, true),
                        new CMarker(0.0F, 0.5F, false, true), new CMarker(0.25F, 0.5F, false, false, true, true),
                        new CMarker(0.75F, 0.5F, false, false, true, true), new CMarker(1.0F, 0.5F, false, true),
                        new CMarker(0.0F, 0.75F, false, true), new CMarker(0.25F, 0.75F, false, false, true, true),
                        new CMarker(0.75F, 0.75F, false, false, true, true), new CMarker(1.0F, 0.75F, false, true),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(0.25F, 1.0F, false, false, true, false),
                        new CMarker(0.75F, 1.0F, false, false, true, false),
                        new CMarker(1.0F, 1.0F, false, false, true, false)});
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 2, 3, 7});
                frame.addAreaFromMarkers(new int[]{8, 4, 5, 9});
                frame.addAreaFromMarkers(new int[]{10, 6, 7, 11});
                frame.addAreaFromMarkers(new int[]{12, 8, 9, 13});
                frame.addAreaFromMarkers(new int[]{14, 10, 11, 15});
                frame.addAreaFromMarkers(new int[]{16, 12, 13, 17});
                frame.addAreaFromMarkers(new int[]{18, 14, 15, 19});
                frame.addAreaFromMarkers(new int[]{17, 1, 2, 18});
                break;
            // A full 4×4 grid on a 5×5 lattice of markers. The sixteen cells are added row by row.
            case 73:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.25F, 0.0F, true, false),
                        new CMarker(0.5F, 0.0F, true, false), new CMarker(0.75F, 0.0F, true, false),
                        new CMarker(1.0F, 0.0F, false, false), new CMarker(0.0F, 0.25F, false, true),
                        new CMarker(0.25F, 0.25F, false, false, true, true),
                        new CMarker(0.5F, 0.25F, false, false, true, true),
                        new CMarker(0.75F, 0.25F, false, false, true, true),
                        new CMarker(1.0F, 0.25F, false, false, true, true), new CMarker(0.0F, 0.5F, false, true),
                        new CMarker(0.25F, 0.5F, false, false, true, true),
                        new CMarker(0.5F, 0.5F, false, false, true, true),
                        new CMarker(0.75F, 0.5F, false, false, true, true),
                        new CMarker(1.0F, 0.5F, false, false, true, true), new CMarker(0.0F, 0.75F, false, true),
                        new CMarker(0.25F, 0.75F, false, false, true, true),
                        new CMarker(0.5F, 0.75F, false, false, true, true),
                        new CMarker(0.75F, 0.75F, false, false, true, true),
                        new CMarker(1.0F, 0.75F, false, false, false, true),
                        new CMarker(0.0F, 1.0F, false, false, true, false),
                        new CMarker(0.25F, 1.0F, false, false, true, false),
                        new CMarker(0.5F, 1.0F, false, false, true, false),
                        new CMarker(0.75F, 1.0F, false, false, true, false),
                        new CMarker(1.0F, 1.0F, false, false, true, false)});
                frame.addAreaFromMarkers(new int[]{5, 0, 1, 6});
                frame.addAreaFromMarkers(new int[]{6, 1, 2, 7});
                frame.addAreaFromMarkers(new int[]{7, 2, 3, 8});
                frame.addAreaFromMarkers(new int[]{8, 3, 4, 9});
                frame.addAreaFromMarkers(new int[]{10, 5, 6, 11});
                frame.addAreaFromMarkers(new int[]{11, 6, 7, 12});
                frame.addAreaFromMarkers(new int[]{12, 7, 8, 13});
                frame.addAreaFromMarkers(new int[]{13, 8, 9, 14});
                frame.addAreaFromMarkers(new int[]{15, 10, 11, 16});
                frame.addAreaFromMarkers(new int[]{16, 11, 12, 17});
                frame.addAreaFromMarkers(new int[]{17, 12, 13, 18});
                frame.addAreaFromMarkers(new int[]{18, 13, 14, 19});
                frame.addAreaFromMarkers(new int[]{20, 15, 16, 21});
                frame.addAreaFromMarkers(new int[]{21, 16, 17, 22});
                frame.addAreaFromMarkers(new int[]{22, 17, 18, 23});
                frame.addAreaFromMarkers(new int[]{23, 18, 19, 24});
                break;
            // A ring of twelve 1/4 cells around a centre square x 0.25..0.75, y 0.25..0.75, which
            // is added last.
            case 74:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(0.25F, 0.0F, true, false),
                        new CMarker(0.5F, 0.0F, true, false), new CMarker(0.75F, 0.0F, true, false),
                        new CMarker(1.0F, 0.0F, false, false), new CMarker(0.0F, 0.25F, false, true),
                        new CMarker(0.25F, 0.25F, false, false, true, true),
                        new CMarker(0.5F, 0.25F, false, false, true, true),
                        new CMarker(0.75F, 0.25F, false, false, true, true),
                        new CMarker(1.0F, 0.25F, false, false, true, true), new CMarker(0.0F, 0.5F, false, true),
                        new CMarker(0.25F, 0.5F, false, false, true, true),
                        new CMarker(0.75F, 0.5F, false, false, true, true), new CMarker(1.0F, 0.5F, false, true),
                        new CMarker(0.0F, 0.75F, false, true), new CMarker(0.25F, 0.75F, false, false, true, true),
                        new CMarker(0.5F, 0.75F, false, false, true, true),
                        new CMarker(0.75F, 0.75F, false, false, true, true),
                        new CMarker(1.0F, 0.75F, false, false, false, true),
                        new CMarker(0.0F, 1.0F, false, false, true, false),
                        new CMarker(0.25F, 1.0F, false, false, true, false), new CMarker(0.5F, 1.0F, true, false),
                        new CMarker(0.75F, 1.0F, false, false, true, false),
                        new CMarker(1.0F, 1.0F, false, false, true, false)});
                frame.addAreaFromMarkers(new int[]{5, 0, 1, 6});
                frame.addAreaFromMarkers(new int[]{6, 1, 2, 7});
                frame.addAreaFromMarkers(new int[]{7, 2, 3, 8});
                frame.addAreaFromMarkers(new int[]{8, 3, 4, 9});
                frame.addAreaFromMarkers(new int[]{10, 5, 6, 11});
                frame.addAreaFromMarkers(new int[]{12, 8, 9, 13});
                frame.addAreaFromMarkers(new int[]{14, 10, 11, 15});
                frame.addAreaFromMarkers(new int[]{17, 12, 13, 18});
                frame.addAreaFromMarkers(new int[]{19, 14, 15, 20});
                frame.addAreaFromMarkers(new int[]{20, 15, 16, 21});
                frame.addAreaFromMarkers(new int[]{21, 16, 17, 22});
                frame.addAreaFromMarkers(new int[]{22, 17, 18, 23});
                frame.addAreaFromMarkers(new int[]{15, 6, 8, 17});
                break;
            // An unknown index falls through with no markers or areas. The frame still keeps its
            // mode and is still released below.
            default:
                break;
        }
        // This runs once every marker, area and link is registered, for every index including the
        // default.
        frame.releaseMarkers();
        return frame;
    }

    /**
     * Maps only index 0 to 75. Every other value, negatives included, maps to 68.
     */
    public static int typeFor(final int index) {
        if (index == 0) {
            return 75;
        }
        return 68;
    }

    /**
     * The instance is created on the first call and reused afterwards, so the index held in
     * counter is shared by every caller.
     */
    public static LayoutFactory getInstance() {
        if (instance == null) {
            instance = new LayoutFactory();
        }
        return instance;
    }

    /**
     * An index of 100 or more skips the switch and goes to createFrame in getLayout.
     */
    public static boolean isExtended(final int index) {
        return index >= 100;
    }

    /**
     * True for the range the switch covers, 0..74. It is also true for any negative index, which
     * builds an empty frame.
     */
    public static boolean isBasic(final int index) {
        return index < 75;
    }

    /**
     * The nine indices 100..108 plus 167. Every one of them also counts as extended.
     */
    public static boolean isSpecialRange(final int index) {
        return index >= 100 && index <= 108 || index == 167;
    }

    /**
     * Below 100, each call builds a new frame from the switch; nothing is cached per index.
     */
    public FrameRenderer getLayout(final int index) {
        if (isExtended(index)) {
            return createFrame(index);
        }
        return buildLayout(index);
    }

    /**
     * The type follows the stored index, so it stays 75 until setIndex moves counter away from 0.
     */
    public int getType() {
        return typeFor(counter);
    }

    public int getIndex() {
        return counter;
    }

    /**
     * The index is stored as given, with no range check. Any value other than 0, even one with no
     * layout, turns getType to 68.
     */
    public void setIndex(final int index) {
        this.counter = index;
    }
}
