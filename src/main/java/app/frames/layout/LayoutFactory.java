/*
 * Builds a FrameRenderer layout for an integer index, where each layout is a set of CMarker points
 * with coordinates between 0 and 1 plus areas given as lists of marker indices. getLayout sends
 * indices of 100 and above to createFrame and all others to buildLayout. Both methods follow the
 * same steps on a new renderer: set the layout mode to the index, add one marker array, add areas
 * (and in a few cases links) that index into that array, then call releaseMarkers. An index with
 * no matching case still returns a renderer, with only its mode set. The single instance from
 * getInstance holds one mutable value, an index written by setIndex and read by getIndex and
 * getType.
 */
package app.frames.layout;

import android.graphics.RectF;

import com.ixlevia.belnebex.visual.components.frames.CMarker;
import com.ixlevia.belnebex.visual.components.frames.FrameRenderer;

// Builds frame layouts by type: marker positions and the areas they bound.
public class LayoutFactory {

    /**
     * The one shared factory. It stays null until the first getInstance call creates it, and every
     * later call returns the same object.
     */
    private static LayoutFactory instance;    
    /**
     * The index stored by setIndex and returned by getIndex; getType passes it to typeFor. The
     * constructor sets it to 0, so a new factory reports type 75 until setIndex stores a non-zero
     * value.
     */
    private int counter;
    /**
     * 1.0 as a named float. createFrame writes the far edges of the unit square with it; for
     * example corner 3 is (one, one) in every case.
     */
    private final float one = 1.0f;
    /**
     * 0.25. It fills the first RectF slot in cases 100, 111, 114, 115 and 117 and the second slot
     * in cases 116 and 118. Case 136 also uses it as a coordinate of markers 4, 5 and 6.
     */
    private final float left = 0.25f;
    /**
     * The float nearest 1/3. Examples: the x of marker 4 in case 126 and the y of marker 5 in case
     * 123.
     */
    private final float third = 1.0f / 3;
    /**
     * The float nearest 2/3. Case 126 uses it for the x of marker 5 at (right, half).
     */
    private final float right = 2.0f / 3;
    /**
     * 0.5. Used for mid-points such as marker 4 at (half, 0) in case 109 and centre markers at
     * (half, half) in cases like 124, 141 and 160.
     */
    private final float half = 0.5f;
    /**
     * 0.75. It is placed only in RectF bounds: the third slot in cases 100, 111, 114, 115 and 117,
     * and the fourth slot in cases 116 and 118.
     */
    private final float bottom = 3.0f / 4;
    private final float centerX = 0.2f;
    private final float centerY = 0.4f;
    private final float halfWidth = 0.6f;
    /**
     * 0.8. It is the x of marker 4 in case 100, the y of marker 6 in cases 163 and 164, and the y
     * of marker 9 in case 165.
     */
    private final float fourFifths = 0.8f;
    private final float quarterHeight = 0.0f;
    /**
     * Private, so instances come only through getInstance. The stored index starts at 0.
     */
    private LayoutFactory() {
        counter = 0;
    }

    /**
     * Builds one of the layouts numbered 100 to 167. Every case begins its marker array with the
     * corners (0,0), (1,0), (0,1), (1,1) at indices 0 to 3. Each int array passed afterwards names
     * positions in that array, so inserting or reordering a marker shifts every later index and
     * changes what each area list means. In these comments x runs left to right and "top" means y
     * near 0. Markers use either the two-flag or the four-flag CMarker constructor.
     */
    private FrameRenderer createFrame(final int type) {
        // A new renderer on every call. Two calls with the same type return separate objects that
        // share nothing through this factory.
        FrameRenderer f = new FrameRenderer();
        // The mode is passed before the switch, so a type with no case still has setLayoutMode
        // called with its number.
        f.setLayoutMode(type);
        switch (type) {
        // Two pieces split by a slanted cut from marker 4 at (0.8, 0) on the top edge to marker 5
        // at (0.3, 1) on the bottom edge. Markers 6 to 9 form a small diamond 0.05 from the centre
        // (0.5, 0.5). The left piece passes through 7 and the right piece through 8, and both run
        // through 6 and 9, so the diamond between their boundaries is in neither list. Markers 10
        // to 13 outline an inner square from about 0.33 to 0.67 on each axis.
        case 100:
            f.addMarkerArray(new CMarker[] {
                    new CMarker(0, 0, false, false),                                                // 0
                    new CMarker(one, 0, false, false),                                              // 1
                    new CMarker(0, one, false, false),                                              // 2
                    new CMarker(one, one, false, false),                                            // 3
                    new CMarker(fourFifths, 0, true, false),                                        // 4
                    new CMarker(0.3f, one, true, false),                                            // 5
                    new CMarker(0.5f, 0.45f, false, false),                                         // 6
                    new CMarker(0.45f, 0.5f, false, false),                                         // 7
                    new CMarker(0.55f, 0.5f, false, false),                                         // 8
                    new CMarker(0.5f, 0.55f, false, false),                                         // 9
                    new CMarker(0.33f, 0.33f, false, false, false, false),                          // 10
                    new CMarker(0.66999996f, 0.33f, false, false, false, false),                    // 11
                    new CMarker(0.66999996f, 0.66999996f, false, false, false, false),              // 12
                    new CMarker(0.33f, 0.66999996f, false, false, false, false)                     // 13
            });
            // Left piece, traced 7, 9, 5, 2, 0, 4, 6: from the diamond down the cut to the bottom
            // edge, around the left corners, along the top to 4 and back in. Only the first RectF
            // slot is set, to the 0.25 in left; the other three slots hold -1.
            f.addAreaWithBounds(new int[] { 7, 9, 5, 2, 0, 4, 6 }, new RectF(left, -1, -1, -1));
            // Right piece, traced from diamond marker 8 through 6 out to the top edge at 4, around
            // corners 1 and 3, and back through 5 and 9. Only the third RectF slot is set, to the
            // 0.75 held by the field named bottom.
            f.addAreaWithBounds(new int[] { 8, 6, 4, 1, 3, 5, 9 }, new RectF(-1, -1, bottom, -1));
            // The inner square 10-11-12-13 goes to addAreaScaled with the arguments 0 and 2.5f.
            // Only cases 100, 101 and 103 use this call; the other cases with an inner square use
            // addAreaAtLayer.
            f.addAreaScaled(new int[] { 10, 11, 12, 13 }, 0, 2.5f);
            // highlighted is set only in the cases that also add an inner four-marker square: 100,
            // 101, 103 and 109 to 119.
            f.highlighted = true;
            break;
        // Three outer pieces plus the inner square. The left piece runs from marker 4 at (0.33, 0)
        // through diamond markers 6 and 9 to marker 5 at (0.35, 1). The right side is cut again
        // from diamond marker 8 to marker 14 at (1, 0.5), the only non-corner marker on the right
        // edge, which sets its second flag. The diamond is centred at (0.57, 0.5). The inner
        // square spans x from 0.4 to about 0.74 and y from 0.33 to about 0.67.
        case 101:
            f.addMarkerArray(new CMarker[] {
                    new CMarker(0, 0, false, false),                                                // 0
                    new CMarker(one, 0, false, false),                                              // 1
                    new CMarker(0, one, false, false),                                              // 2
                    new CMarker(one, one, false, false),                                            // 3
                    new CMarker(0.33f, 0, true, false),                                             // 4
                    new CMarker(0.35f, one, true, false),                                           // 5
                    new CMarker(0.57f, 0.45f, false, false),                                        // 6
                    new CMarker(0.52f, 0.5f, false, false),                                         // 7
                    new CMarker(0.62f, 0.5f, false, false),                                         // 8
                    new CMarker(0.57f, 0.55f, false, false),                                        // 9
                    new CMarker(0.4f, 0.33f, false, false, false, false),                           // 10
                    new CMarker(0.73999995f, 0.33f, false, false, false, false),                    // 11
                    new CMarker(0.73999995f, 0.66999996f, false, false, false, false),              // 12
                    new CMarker(0.4f, 0.66999996f, false, false, false, false),                     // 13
                    new CMarker(one, 0.5f, false, true),                                            // 14
            });
            // Left piece 0, 4, 6, 9, 5, 2. As with case 100's left piece, only the first bounds
            // slot is set, to 0.25.
            f.addAreaWithBounds(new int[] { 0, 4, 6, 9, 5, 2 }, new RectF(left, -1, -1, -1));
            // Upper-right piece: along the top edge from 4 to corner 1, down the right edge to 14
            // at mid-height, in to diamond marker 8, and back up through 6.
            f.addAreaFromMarkers(new int[] { 4, 1, 14, 8, 6 });
            // Lower-right piece, from 5 on the bottom edge through 9 and 8 out to 14 and down to
            // corner 3. It shares the segment from 8 to 14 with the piece above.
            f.addAreaFromMarkers(new int[] { 5, 9, 8, 14, 3 });
            // Inner square passed to addAreaScaled with the same 0 and 2.5f as case 100.
            f.addAreaScaled(new int[] { 10, 11, 12, 13 }, 0, 2.5f);
            f.highlighted = true;
            break;
        // Three pieces meeting at marker 6 near (0.4, 0.49), with no inner square and no
        // highlight. Marker 4 is on the top edge at x 0.45, 7 on the bottom edge at x 0.7, and 8
        // on the left edge at y 0.6. The top and bottom edge markers set the first flag and the
        // left-edge marker sets the second.
        case 102:
            f.addMarkerArray(new CMarker[] {
                    new CMarker(0, 0, false, false),                                                // 0
                    new CMarker(one, 0, false, false),                                              // 1
                    new CMarker(0, one, false, false),                                              // 2
                    new CMarker(one, one, false, false),                                            // 3
                    new CMarker(0.45f, 0, true, false),                                             // 4
                    new CMarker(0.55f, 0.45f, false, false),                                        // 5
                    new CMarker(0.4f, 0.49f, false, false),                                         // 6
                    new CMarker(0.7f, one, true, false),                                            // 7
                    new CMarker(0, 0.6f, false, true)                                               // 8
            });
            // Right piece: from 4 along the top to corner 1, down the right edge to 3, along the
            // bottom to 7, then up through 6 and 5 back to 4.
            f.addAreaFromMarkers(new int[] { 4, 1, 3, 7, 6, 5 });
            // Lower-left piece 6, 7, 2, 8: from the meeting point down to the bottom edge, across
            // to corner 2, and up the left edge to 8.
            f.addAreaFromMarkers(new int[] { 6, 7, 2, 8 });
            // Upper-left piece: corner 0, along the top to 4, in through 5 and 6, and out to 8 on
            // the left edge. It shares 4, 5 and 6 with the right piece.
            f.addAreaFromMarkers(new int[] { 0, 4, 5, 6, 8 });
            break;
        // Four pieces around a cross, plus the inner square. A line at y 0.55 runs from marker 14
        // on the left edge through diamond markers 7 and 8 and marker 16 at (0.7, 0.55) to marker
        // 15 on the right edge. Above that line the split is at x 0.7, from 4 on the top edge down
        // to 16. Below it the split runs from diamond marker 9 to 5 at (0.4, 1). The inner square
        // spans about 0.23 to 0.57 in x and 0.38 to 0.72 in y.
        case 103:
            f.addMarkerArray(new CMarker[] {
                    new CMarker(0, 0, false, false),                                                // 0
                    new CMarker(one, 0, false, false),                                              // 1
                    new CMarker(0, one, false, false),                                              // 2
                    new CMarker(one, one, false, false),                                            // 3
                    new CMarker(0.7f, 0, true, false),                                              // 4
                    new CMarker(0.4f, one, true, false),                                            // 5
                    new CMarker(0.45000002f, 0.45f, false, false),                                  // 6
                    new CMarker(0.35f, 0.55f, false, false),                                        // 7
                    new CMarker(0.45000002f, 0.55f, false, false),                                  // 8
                    new CMarker(0.4f, 0.6f, false, false),                                          // 9
                    new CMarker(0.23000002f, 0.38000003f, false, false, false, false),              // 10
                    new CMarker(0.56999993f, 0.38000003f, false, false, false, false),              // 11
                    new CMarker(0.56999993f, 0.71999997f, false, false, false, false),              // 12
                    new CMarker(0.23000002f, 0.71999997f, false, false, false, false),              // 13
                    new CMarker(0, 0.55f, false, true),                                             // 14
                    new CMarker(one, 0.55f, false, true),                                           // 15
                    new CMarker(0.7f, 0.55f, true, false)                                           // 16
            });
            // Top-left piece: corner 0, along the top to 4, down to 16, then back along y 0.55
            // through 8 and 7 to 14 on the left edge.
            f.addAreaFromMarkers(new int[] { 0, 4, 16, 8, 7, 14 });
            // Top-right piece 4, 1, 15, 16, bounded by x 0.7 on the left and y 0.55 below.
            f.addAreaFromMarkers(new int[] { 4, 1, 15, 16 });
            // Bottom-right piece: from diamond marker 9 up to 8, out along y 0.55 through 16 to
            // 15, down to corner 3, and along the bottom edge to 5.
            f.addAreaFromMarkers(new int[] { 9, 8, 16, 15, 3, 5 });
            // Bottom-left piece 14, 7, 9, 5, 2. It shares 14 and 7 with the top-left piece and 9
            // and 5 with the bottom-right piece.
            f.addAreaFromMarkers(new int[] { 14, 7, 9, 5, 2 });
            // Inner square passed to addAreaScaled with 0 and 2.5f, as in cases 100 and 101.
            f.addAreaScaled(new int[] { 10, 11, 12, 13 }, 0, 2.5f);
            f.highlighted = true;
            break;
        // Four pieces, with three small triangles that no area lists: 5-15-7 on the left edge (y
        // 0.43 to 0.55), 9-10-12 on the right edge (y 0.55 to 0.65) and 11-13-14 on the bottom
        // edge (x 0.45 to 0.58). Marker 15 at (0.15, 0.55) joins both left-edge markers to the
        // interior. No inner square or highlight is added.
        case 104:
            f.addMarkerArray(new CMarker[] {
                    new CMarker(0, 0, false, false),                                                // 0
                    new CMarker(one, 0, false, false),                                              // 1
                    new CMarker(0, one, false, false),                                              // 2
                    new CMarker(one, one, false, false),                                            // 3
                    new CMarker(0.7f, 0, true, false),                                              // 4
                    new CMarker(0, 0.43f, false, true),                                             // 5
                    new CMarker(0.5f, 0.45f, false, false),                                         // 6
                    new CMarker(0, 0.55f, false, true),                                             // 7
                    new CMarker(0.45f, 0.55f, false, false),                                        // 8
                    new CMarker(0.75f, 0.55f, false, false),                                        // 9
                    new CMarker(one, 0.55f, false, true),                                           // 10
                    new CMarker(0.45f, 0.87f, false, false),                                        // 11
                    new CMarker(one, 0.65f, false, true),                                           // 12
                    new CMarker(0.45f, one, true, false),                                           // 13
                    new CMarker(0.58f, one, true, false),                                           // 14
                    new CMarker(0.15f, 0.55f, false, false)                                         // 15
            });
            // Top-left piece: corner 0, along the top to 4, in through 6 and 8, across to 15, and
            // out to the left edge at 5.
            f.addAreaFromMarkers(new int[] { 0, 4, 6, 8, 15, 5 });
            // Top-right piece: from 4 to corner 1, down the right edge to 10 at y 0.55, in to 9,
            // and up to 6.
            f.addAreaFromMarkers(new int[] { 4, 1, 10, 9, 6 });
            // Seven-marker piece covering the right and lower middle. It runs from 6 through 9 to
            // 12 on the right edge, down to corner 3, along the bottom to 14, and back through 11
            // and 8.
            f.addAreaFromMarkers(new int[] { 6, 9, 12, 3, 14, 11, 8 });
            // Bottom-left piece from 7 on the left edge through 15, 8 and 11 to 13 on the bottom
            // edge and corner 2.
            f.addAreaFromMarkers(new int[] { 7, 15, 8, 11, 13, 2 });
            break;
        // Five pieces meeting around the centre: two upper pieces split at marker 4 (0.5, 0), one
        // lower piece on each side, and a bottom-middle piece between markers 12 and 13 at x 0.25
        // and 0.75 on the bottom edge. Markers 9, 10 and 11 lie on y 0.5; markers 6 and 7 sit just
        // above, at y 0.46.
        case 105:
            f.addMarkerArray(new CMarker[] {
                    new CMarker(0, 0, false, false),                                                // 0
                    new CMarker(one, 0, false, false),                                              // 1
                    new CMarker(0, one, false, false),                                              // 2
                    new CMarker(one, one, false, false),                                            // 3
                    new CMarker(0.5f, 0, true, false),                                              // 4
                    new CMarker(0, 0.25f, false, true),                                             // 5
                    new CMarker(0.39f, 0.46f, false, false),                                        // 6
                    new CMarker(0.61f, 0.46f, false, false),                                        // 7
                    new CMarker(one, 0.25f, false, true),                                           // 8
                    new CMarker(0.38f, 0.50f, false, false),                                        // 9
                    new CMarker(0.50f, 0.50f, false, false),                                        // 10
                    new CMarker(0.62f, 0.50f, false, false),                                        // 11
                    new CMarker(0.25f, one, true, false),                                           // 12
                    new CMarker(0.75f, one, true, false),                                           // 13
            });
            // Upper-left piece: corner 0 to 4, down to the centre marker 10, left through 9 and 6,
            // and out to 5 on the left edge at y 0.25.
            f.addAreaFromMarkers(new int[] { 0, 4, 10, 9, 6, 5 });
            // Upper-right piece: from 4 to corner 1, down to 8 at y 0.25, then in through 7 and 11
            // to 10.
            f.addAreaFromMarkers(new int[] { 4, 1, 8, 7, 11, 10 });
            // Left-lower piece 5, 6, 9, 12, 2. It shares the segment from 6 to 9 with the
            // upper-left piece.
            f.addAreaFromMarkers(new int[] { 5, 6, 9, 12, 2 });
            // Bottom-middle piece 9, 10, 11, 13, 12. It is the only one of the five that touches
            // neither side edge.
            f.addAreaFromMarkers(new int[] { 9, 10, 11, 13, 12 });
            // Right-lower piece 7, 8, 3, 13, 11. It shares 7 and 11 with the upper-right piece.
            f.addAreaFromMarkers(new int[] { 7, 8, 3, 13, 11 });
            break;
        // Four irregular pieces. Every marker, including those on the frame edges, uses the
        // two-flag constructor with both flags false. The first piece cuts diagonally across the
        // top-left corner from marker 6 (0, 0.1) to marker 4 (0.2, 0). The last piece ends at
        // marker 17 (0.995, 1), just short of the bottom-right corner.
        case 106:
            f.addMarkerArray(new CMarker[] {
                    new CMarker(0, 0, false, false),                                        // 0
                    new CMarker(one, 0, false, false),                                      // 1
                    new CMarker(0, one, false, false),                                      // 2
                    new CMarker(one, one, false, false),                                    // 3
                    new CMarker(0.20f, 0, false, false),                                    // 4
                    new CMarker(0.49f, 0, false, false),                                    // 5
                    new CMarker(0, 0.1f, false, false),                                     // 6
                    new CMarker(0, 0.4f, false, false),                                     // 7
                    new CMarker(0.14f, 0.68f, false, false),                                // 8
                    new CMarker(0.36f, 0.58f, false, false),                                // 9
                    new CMarker(0.70f, 0.42f, false, false),                                // 10
                    new CMarker(0.86f, 0.73f, false, false),                                // 11
                    new CMarker(one, 0.67f, false, false),                                  // 12
                    new CMarker(0, 0.743f, false, false),                                   // 13
                    new CMarker(0.32f, one, false, false),                                  // 14
                    new CMarker(0.52f, 0.91f, false, false),                                // 15
                    new CMarker(0.565f, one, false, false),                                    // 16
                    new CMarker(0.995f, one, false, false),                                 // 17
            });
            // Upper-left piece with seven markers: along the top from 4 to 5 (x 0.49), down to 10
            // at (0.7, 0.42), back through 9 and 8 to the left edge at 7 (y 0.4), and up to 6.
            f.addAreaFromMarkers(new int[] { 6, 4, 5, 10, 9, 8, 7 });
            // Upper-right piece 5, 1, 12, 11, 10: along the top edge from x 0.49 to the corner,
            // down the right edge to y 0.67, then in to 11 and 10.
            f.addAreaFromMarkers(new int[] { 5, 1, 12, 11, 10 });
            // Lower-left piece from 13 on the left edge at y 0.743, through 8, 9 and 15, to 14 on
            // the bottom edge and corner 2.
            f.addAreaFromMarkers(new int[] { 13, 8, 9, 15, 14, 2 });
            // Lower-right piece 9, 10, 11, 17, 16, 15. It meets the bottom edge between x 0.565
            // and 0.995.
            f.addAreaFromMarkers(new int[] { 9, 10, 11, 17, 16, 15 });
            break;
        // Five pieces. Marker 4 splits the top edge at x 0.53. Markers 7 and 12 sit on the right
        // edge at y 0.30 and 0.67, marker 8 on the left edge at y 0.35, and marker 13 splits the
        // bottom edge at x 0.62. Markers 5, 6, 9, 10 and 11 are interior points shared between
        // pieces.
        case 107:
            f.addMarkerArray(new CMarker[] {
                    new CMarker(0, 0, false, false),                                               // 0
                    new CMarker(one, 0, false, false),                                             // 1
                    new CMarker(0, one, false, false),                                             // 2
                    new CMarker(one, one, false, false),                                           // 3
                    new CMarker(0.53f, 0, true, false),                                            // 4
                    new CMarker(0.66f, 0.30f, false, false),                                       // 5
                    new CMarker(0.69f, 0.23f, false, false),                                       // 6
                    new CMarker(one, 0.30f, false, true),                                          // 7
                    new CMarker(0, 0.35f, false, true),                                            // 8
                    new CMarker(0.53f, 0.60f, false, false),                                       // 9
                    new CMarker(0.62f, 0.64f, false, false),                                       // 10
                    new CMarker(0.62f, 0.67f, false, false),                                       // 11
                    new CMarker(one, 0.67f, false, true),                                          // 12
                    new CMarker(0.62f, one, true, false),                                          // 13
            });
            // Top-left piece 0, 4, 5, 9, 8: from the top split down through (0.66, 0.30) to (0.53,
            // 0.6), then out to the left edge.
            f.addAreaFromMarkers(new int[] { 0, 4, 5, 9, 8 });
            // Top-right piece 4, 1, 7, 6, 5: a cap above the line that runs from 5 through 6 to
            // the right edge at y 0.30.
            f.addAreaFromMarkers(new int[] { 4, 1, 7, 6, 5 });
            // Middle-right piece with seven markers, between right-edge markers 7 and 12 and
            // bounded inside by 11, 10, 9, 5 and 6.
            f.addAreaFromMarkers(new int[] { 7, 12, 11, 10, 9, 5, 6 });
            // Bottom-left piece 8, 9, 10, 11, 13, 2: from the left edge down to the bottom edge at
            // x 0.62.
            f.addAreaFromMarkers(new int[] { 8, 9, 10, 11, 13, 2 });
            // Bottom-right quad 11, 12, 3, 13: below y 0.67 and right of x 0.62.
            f.addAreaFromMarkers(new int[] { 11, 12, 3, 13 });
            break;
        // Five pieces. Interior markers 5, 7 and 8 set both flags; 4, 10 and 11 on the top or
        // bottom edge set only the first; 6 and 9 on the side edges set only the second. The
        // centre piece joins 7 (0.22, 0.5), 5 (0.45, 0.22) and 8 (0.75, 0.68) to the bottom edge
        // at 10 and 11.
        case 108:
            f.addMarkerArray(new CMarker[] {
                    new CMarker(0, 0, false, false),                                               // 0
                    new CMarker(one, 0, false, false),                                             // 1
                    new CMarker(0, one, false, false),                                             // 2
                    new CMarker(one, one, false, false),                                           // 3
                    new CMarker(0.45f, 0, true, false),                                            // 4
                    new CMarker(0.45f, 0.22f, true, true),                                         // 5
                    new CMarker(0, 0.5f, false, true),                                             // 6
                    new CMarker(0.22f, 0.5f, true, true),                                          // 7
                    new CMarker(0.75f, 0.68f, true, true),                                         // 8
                    new CMarker(one, 0.68f, false, true),                                          // 9
                    new CMarker(0.37f, one, true, false),                                          // 10
                    new CMarker(0.63f, one, true, false),                                          // 11
            });
            // Top-left piece 0, 4, 5, 7, 6, bounded by the top split at x 0.45 and the left-edge
            // marker at y 0.5.
            f.addAreaFromMarkers(new int[] { 0, 4, 5, 7, 6 });
            // Top-right piece 4, 1, 9, 8, 5, reaching down the right edge to y 0.68.
            f.addAreaFromMarkers(new int[] { 4, 1, 9, 8, 5 });
            // Bottom-left piece 6, 7, 10, 2, between the left edge at y 0.5 and the bottom edge at
            // x 0.37.
            f.addAreaFromMarkers(new int[] { 6, 7, 10, 2 });
            // Centre piece 10, 7, 5, 8, 11. It shares a side with each of the other four pieces;
            // its fifth side lies on the bottom edge.
            f.addAreaFromMarkers(new int[] { 10, 7, 5, 8, 11 });
            // Bottom-right piece 11, 8, 9, 3.
            f.addAreaFromMarkers(new int[] { 11, 8, 9, 3 });
            break;
        // Four quadrants split at x 0.5 and y 0.5 by edge markers 4, 6, 9 and 11. A small diamond
        // 5, 7, 8, 10 around the centre cuts off the inner corner of each quadrant, and an inner
        // square runs from 0.25 to 0.75 on each axis. The edge markers use the four-flag form with
        // the last two flags false; the diamond markers use the two-flag form.
        case 109:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                       // 0
                    new CMarker(one, 0, false, false),                                     // 1
                    new CMarker(0, one, false, false),                                     // 2
                    new CMarker(one, one, false, false),                                   // 3
                    new CMarker(half, 0, true, false, false, false),                       // 4
                    new CMarker(0.5f, 0.45f, false, false),                                // 5
                    new CMarker(0, half, false, true, false, false),                       // 6
                    new CMarker(0.45f, 0.5f, false, false),                                // 7
                    new CMarker(0.55f, 0.5f, false, false),                                // 8
                    new CMarker(one, half, false, true, false, false),                     // 9
                    new CMarker(0.5f, 0.55f, false, false),                                // 10
                    new CMarker(half, one, true, false, false, false),                     // 11
                    new CMarker(0.25f, 0.25f, false, false, false, false),                 // 12
                    new CMarker(0.75f, 0.25f, false, false, false, false),                 // 13
                    new CMarker(0.75f, 0.75f, false, false, false, false),                 // 14
                    new CMarker(0.25f, 0.75f, false, false, false, false),                 // 15
            });
            // Top-left quadrant: from 6 up the left edge to corner 0, across to 4, then in through
            // diamond markers 5 and 7.
            f.addAreaFromMarkers(new int[] { 6, 0, 4, 5, 7 });
            // Top-right quadrant: from diamond marker 5 up to 4, across to corner 1, down to 9,
            // and in to diamond marker 8.
            f.addAreaFromMarkers(new int[] { 5, 4, 1, 9, 8 });
            // Bottom-left quadrant from corner 2, using diamond markers 7 and 10.
            f.addAreaFromMarkers(new int[] { 2, 6, 7, 10, 11 });
            // Bottom-right quadrant: from 11 through 10, 8 and 9 to corner 3.
            f.addAreaFromMarkers(new int[] { 11, 10, 8, 9, 3 });
            // Inner square 12 to 15 goes to addAreaAtLayer with 0 as the second argument. Case 113
            // repeats this layout with 18 in that place.
            f.addAreaAtLayer(new int[] { 12, 13, 14, 15 }, 0);
            f.highlighted = true;
            break;
        // Top and bottom halves split at y 0.5 by edge markers 4 and 5, opening around the central
        // diamond 6 to 9, plus an inner square from 0.25 to 0.75. Cases 116 and 118 use the same
        // markers and area lists with other addAreaAtLayer values.
        case 110:
            f.addMarkerArray(new CMarker[] {
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, half, false, true),                                        // 4
                    new CMarker(one, half, false, true),                                      // 5
                    new CMarker(0.5f, 0.45f, false, false),                                   // 6
                    new CMarker(0.45f, 0.5f, false, false),                                   // 7
                    new CMarker(0.55f, 0.5f, false, false),                                   // 8
                    new CMarker(0.5f, 0.55f, false, false),                                   // 9
                    new CMarker(0.25f, 0.25f, false, false, false, false),                    // 10
                    new CMarker(0.75f, 0.25f, false, false, false, false),                    // 11
                    new CMarker(0.75f, 0.75f, false, false, false, false),                    // 12
                    new CMarker(0.25f, 0.75f, false, false, false, false),                    // 13
            });
            // Top half, traced 6, 7, 4, 0, 1, 5, 8: from the diamond out to the left edge, around
            // the top corners, and back in. Only the second RectF slot is set, to 0.25.
            f.addAreaWithBounds(new int[] { 6, 7, 4, 0, 1, 5, 8 }, new RectF(-1, 0.25f, -1, -1));
            // Bottom half, the same shape below y 0.5 through diamond markers 9, 8 and 7. Only the
            // fourth RectF slot is set, to 0.75.
            f.addAreaWithBounds(new int[] { 9, 8, 5, 3, 2, 4, 7 }, new RectF(-1, -1, -1, 0.75f));
            // Inner square with 0 as the addAreaAtLayer argument.
            f.addAreaAtLayer(new int[] { 10, 11, 12, 13 }, 0);
            f.highlighted = true;
            break;
        // Left and right halves split at x 0.5 by markers 4 (top) and 5 (bottom), opening around
        // the central diamond 6 to 9, plus the inner square from 0.25 to 0.75. The area lists and
        // bounds match case 100's, but here the split is vertical and the square goes through
        // addAreaAtLayer. Cases 114 and 117 repeat this layout with other second arguments.
        case 111:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                       // 0
                    new CMarker(one, 0, false, false),                                     // 1
                    new CMarker(0, one, false, false),                                     // 2
                    new CMarker(one, one, false, false),                                   // 3
                    new CMarker(half, 0, true, false),                                     // 4
                    new CMarker(0.5f, one, true, false),                                   // 5
                    new CMarker(half, 0.45f, false, false),                                // 6
                    new CMarker(0.45f, 0.5f, false, false),                                // 7
                    new CMarker(0.55f, 0.5f, false, false),                                // 8
                    new CMarker(half, 0.55f, false, false),                                // 9
                    new CMarker(0.25f, 0.25f, false, false, false, false),                 // 10
                    new CMarker(0.75f, 0.25f, false, false, false, false),                 // 11
                    new CMarker(0.75f, 0.75f, false, false, false, false),                 // 12
                    new CMarker(0.25f, 0.75f, false, false, false, false),                 // 13
            });
            // Left half, with the first RectF slot set to 0.25.
            f.addAreaWithBounds(new int[] { 7, 9, 5, 2, 0, 4, 6 }, new RectF(left, -1, -1, -1));
            // Right half, with the third RectF slot set to 0.75 from the field named bottom.
            f.addAreaWithBounds(new int[] { 8, 6, 4, 1, 3, 5, 9 }, new RectF(-1, -1, bottom, -1));
            // Inner square with 0 as the addAreaAtLayer argument.
            f.addAreaAtLayer(new int[] { 10, 11, 12, 13 }, 0);
            f.highlighted = true;
            break;
        // Four trapezoids, each running from one frame edge in to one side of a small centre
        // square (markers 4 to 7, from 0.45 to 0.55), plus an inner square 8 to 11 from 0.25 to
        // 0.75. Here and in case 119 the four corners are built with both flags true. No area is
        // added for 4-5-6-7 itself.
        case 112:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, true, true),                                   // 0
                    new CMarker(one, 0, true, true),                                 // 1
                    new CMarker(0, one, true, true),                                 // 2
                    new CMarker(one, one, true, true),                               // 3
                    new CMarker(0.45f, 0.45f, false, false, false, false),           // 4
                    new CMarker(0.55f, 0.45f, false, false, false, false),           // 5
                    new CMarker(0.55f, 0.55f, false, false, false, false),           // 6
                    new CMarker(0.45f, 0.55f, false, false, false, false),           // 7
                    new CMarker(0.25f, 0.25f, false, false, false, false),           // 8
                    new CMarker(0.75f, 0.25f, false, false, false, false),           // 9
                    new CMarker(0.75f, 0.75f, false, false, false, false),           // 10
                    new CMarker(0.25f, 0.75f, false, false, false, false),           // 11
            });

            // Top trapezoid: the top edge from 0 to 1, narrowing to the small square's top side
            // from 4 to 5.
            f.addAreaFromMarkers(new int[] { 4, 0, 1, 5 });
            // Right trapezoid: from the right edge in to the side from 5 to 6.
            f.addAreaFromMarkers(new int[] { 5, 1, 3, 6 });
            // Bottom trapezoid: from the bottom edge in to the side from 7 to 6.
            f.addAreaFromMarkers(new int[] { 7, 6, 3, 2 });
            // Left trapezoid: from the left edge in to the side from 7 to 4.
            f.addAreaFromMarkers(new int[] { 7, 2, 0, 4 });
            // Inner square with 0 as the addAreaAtLayer argument.
            f.addAreaAtLayer(new int[] { 8, 9, 10, 11 }, 0);
            f.highlighted = true;
            break;
        // Same quadrants and area lists as case 109, but with a lopsided diamond: marker 5 is at
        // (0.5, 0.4) and marker 8 at (0.6, 0.5). The notches at 5 and 8 therefore reach further
        // into the quadrants that use them. The inner square goes to addAreaAtLayer with 18
        // instead of 0.
        case 113:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                       // 0
                    new CMarker(one, 0, false, false),                                     // 1
                    new CMarker(0, one, false, false),                                     // 2
                    new CMarker(one, one, false, false),                                   // 3
                    new CMarker(half, 0, true, false, false, false),                       // 4
                    new CMarker(half, 0.4f, false, false),                                 // 5
                    new CMarker(0, half, false, true, false, false),                       // 6
                    new CMarker(0.45f, 0.5f, false, false),                                // 7
                    new CMarker(0.6f, 0.5f, false, false),                                 // 8
                    new CMarker(one, half, false, true, false, false),                     // 9
                    new CMarker(0.5f, 0.55f, false, false),                                // 10
                    new CMarker(half, one, true, false, false, false),                     // 11
                    new CMarker(0.25f, 0.25f, false, false, false, false),                 // 12
                    new CMarker(0.75f, 0.25f, false, false, false, false),                 // 13
                    new CMarker(0.75f, 0.75f, false, false, false, false),                 // 14
                    new CMarker(0.25f, 0.75f, false, false, false, false),                 // 15
            });
            // The area lists match case 109's, so 5, 7, 8 and 10 still name the diamond and 4, 6,
            // 9, 11 the edge splits.
            f.addAreaFromMarkers(new int[] { 6, 0, 4, 5, 7 });
            f.addAreaFromMarkers(new int[] { 5, 4, 1, 9, 8 });
            f.addAreaFromMarkers(new int[] { 2, 6, 7, 10, 11 });
            f.addAreaFromMarkers(new int[] { 11, 10, 8, 9, 3 });
            // Inner square with 18 as the second argument, the same value as cases 114 and 115.
            f.addAreaAtLayer(new int[] { 12, 13, 14, 15 }, 18);
            f.highlighted = true;
            break;
        // Same markers, area lists and bounds as case 111. Only the addAreaAtLayer argument
        // differs: 18 here.
        case 114:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                       // 0
                    new CMarker(one, 0, false, false),                                     // 1
                    new CMarker(0, one, false, false),                                     // 2
                    new CMarker(one, one, false, false),                                   // 3
                    new CMarker(half, 0, true, false),                                     // 4
                    new CMarker(0.5f, one, true, false),                                   // 5
                    new CMarker(half, 0.45f, false, false),                                // 6
                    new CMarker(0.45f, 0.5f, false, false),                                // 7
                    new CMarker(0.55f, 0.5f, false, false),                                // 8
                    new CMarker(half, 0.55f, false, false),                                // 9
                    new CMarker(0.25f, 0.25f, false, false, false, false),                 // 10
                    new CMarker(0.75f, 0.25f, false, false, false, false),                 // 11
                    new CMarker(0.75f, 0.75f, false, false, false, false),                 // 12
                    new CMarker(0.25f, 0.75f, false, false, false, false),                 // 13
            });
            f.addAreaWithBounds(new int[] { 7, 9, 5, 2, 0, 4, 6 }, new RectF(left, -1, -1, -1));
            f.addAreaWithBounds(new int[] { 8, 6, 4, 1, 3, 5, 9 }, new RectF(-1, -1, bottom, -1));
            f.addAreaAtLayer(new int[] { 10, 11, 12, 13 }, 18);
            f.highlighted = true;
            break;
        // Two pieces split by a near-diagonal from marker 4 at (0.95, 0) to marker 5 at (0.05, 1),
        // plus the inner square 6 to 9 from 0.25 to 0.75. Case 121 uses the same cut without
        // bounds or inner square.
        case 115:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                       // 0
                    new CMarker(one, 0, false, false),                                     // 1
                    new CMarker(0, one, false, false),                                     // 2
                    new CMarker(one, one, false, false),                                   // 3
                    new CMarker(0.95f, 0, true, false, false, false),                      // 4
                    new CMarker(0.05f, one, true, false, false, false),                    // 5
                    new CMarker(0.25f, 0.25f, false, false, false, false),                 // 6
                    new CMarker(0.75f, 0.25f, false, false, false, false),                 // 7
                    new CMarker(0.75f, 0.75f, false, false, false, false),                 // 8
                    new CMarker(0.25f, 0.75f, false, false, false, false),                 // 9
            });
            // Right piece 3, 5, 4, 1, with the third RectF slot set to 0.75. It is added first
            // here, whereas cases 100, 111, 114 and 117 add their left piece first.
            f.addAreaWithBounds(new int[] { 3, 5, 4, 1 }, new RectF(-1, -1, bottom, -1));
            // Left piece 2, 0, 4, 5, with the first RectF slot set to 0.25.
            f.addAreaWithBounds(new int[] { 2, 0, 4, 5 }, new RectF(left, -1, -1, -1));
            // Inner square with 18 as the addAreaAtLayer argument.
            f.addAreaAtLayer(new int[] { 6, 7, 8, 9 }, 18);
            f.highlighted = true;
            break;
        // Same markers and area lists as case 110. The bounds use the fields left and bottom,
        // which hold the same 0.25 and 0.75 that case 110 writes as literals. The addAreaAtLayer
        // argument here is 2.
        case 116:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                       // 0
                    new CMarker(one, 0, false, false),                                     // 1
                    new CMarker(0, one, false, false),                                     // 2
                    new CMarker(one, one, false, false),                                   // 3
                    new CMarker(0, half, false, true),                                     // 4
                    new CMarker(one, half, false, true),                                   // 5
                    new CMarker(0.5f, 0.45f, false, false),                                // 6
                    new CMarker(0.45f, 0.5f, false, false),                                // 7
                    new CMarker(0.55f, 0.5f, false, false),                                // 8
                    new CMarker(0.5f, 0.55f, false, false),                                // 9
                    new CMarker(0.25f, 0.25f, false, false, false, false),                 // 10
                    new CMarker(0.75f, 0.25f, false, false, false, false),                 // 11
                    new CMarker(0.75f, 0.75f, false, false, false, false),                 // 12
                    new CMarker(0.25f, 0.75f, false, false, false, false),                 // 13
            });
            f.addAreaWithBounds(new int[] { 6, 7, 4, 0, 1, 5, 8 }, new RectF(-1, left, -1, -1));
            f.addAreaWithBounds(new int[] { 9, 8, 5, 3, 2, 4, 7 }, new RectF(-1, -1, -1, bottom));
            f.addAreaAtLayer(new int[] { 10, 11, 12, 13 }, 2);
            f.highlighted = true;
            break;
        // Same as case 111 except for the addAreaAtLayer argument, which is 31 here.
        case 117:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                       // 0
                    new CMarker(one, 0, false, false),                                     // 1
                    new CMarker(0, one, false, false),                                     // 2
                    new CMarker(one, one, false, false),                                   // 3
                    new CMarker(half, 0, true, false),                                     // 4
                    new CMarker(0.5f, one, true, false),                                   // 5
                    new CMarker(half, 0.45f, false, false),                                // 6
                    new CMarker(0.45f, 0.5f, false, false),                                // 7
                    new CMarker(0.55f, 0.5f, false, false),                                // 8
                    new CMarker(half, 0.55f, false, false),                                // 9
                    new CMarker(0.25f, 0.25f, false, false, false, false),                 // 10
                    new CMarker(0.75f, 0.25f, false, false, false, false),                 // 11
                    new CMarker(0.75f, 0.75f, false, false, false, false),                 // 12
                    new CMarker(0.25f, 0.75f, false, false, false, false),                 // 13
            });
            f.addAreaWithBounds(new int[] { 7, 9, 5, 2, 0, 4, 6 }, new RectF(left, -1, -1, -1));
            f.addAreaWithBounds(new int[] { 8, 6, 4, 1, 3, 5, 9 }, new RectF(-1, -1, bottom, -1));
            f.addAreaAtLayer(new int[] { 10, 11, 12, 13 }, 31);
            f.highlighted = true;
            break;
        // Same as case 116 except for the addAreaAtLayer argument, which is 31 here.
        case 118:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                       // 0
                    new CMarker(one, 0, false, false),                                     // 1
                    new CMarker(0, one, false, false),                                     // 2
                    new CMarker(one, one, false, false),                                   // 3
                    new CMarker(0, half, false, true),                                     // 4
                    new CMarker(one, half, false, true),                                   // 5
                    new CMarker(0.5f, 0.45f, false, false),                                // 6
                    new CMarker(0.45f, 0.5f, false, false),                                // 7
                    new CMarker(0.55f, 0.5f, false, false),                                // 8
                    new CMarker(0.5f, 0.55f, false, false),                                // 9
                    new CMarker(0.25f, 0.25f, false, false, false, false),                 // 10
                    new CMarker(0.75f, 0.25f, false, false, false, false),                 // 11
                    new CMarker(0.75f, 0.75f, false, false, false, false),                 // 12
                    new CMarker(0.25f, 0.75f, false, false, false, false),                 // 13
            });
            f.addAreaWithBounds(new int[] { 6, 7, 4, 0, 1, 5, 8 }, new RectF(-1, left, -1, -1));
            f.addAreaWithBounds(new int[] { 9, 8, 5, 3, 2, 4, 7 }, new RectF(-1, -1, -1, bottom));
            f.addAreaAtLayer(new int[] { 10, 11, 12, 13 }, 31);
            f.highlighted = true;
            break;
        // Same markers and areas as case 112, with 15 as the addAreaAtLayer argument.
        case 119:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, true, true),                                   // 0
                    new CMarker(one, 0, true, true),                                 // 1
                    new CMarker(0, one, true, true),                                 // 2
                    new CMarker(one, one, true, true),                               // 3
                    new CMarker(0.45f, 0.45f, false, false, false, false),           // 4
                    new CMarker(0.55f, 0.45f, false, false, false, false),           // 5
                    new CMarker(0.55f, 0.55f, false, false, false, false),           // 6
                    new CMarker(0.45f, 0.55f, false, false, false, false),           // 7
                    new CMarker(0.25f, 0.25f, false, false, false, false),           // 8
                    new CMarker(0.75f, 0.25f, false, false, false, false),           // 9
                    new CMarker(0.75f, 0.75f, false, false, false, false),           // 10
                    new CMarker(0.25f, 0.75f, false, false, false, false),           // 11
            });
            f.addAreaFromMarkers(new int[] { 4, 0, 1, 5 });
            f.addAreaFromMarkers(new int[] { 5, 1, 3, 6 });
            f.addAreaFromMarkers(new int[] { 7, 6, 3, 2 });
            f.addAreaFromMarkers(new int[] { 7, 2, 0, 4 });
            f.addAreaAtLayer(new int[] { 8, 9, 10, 11 }, 15);
            f.highlighted = true;
            break;
        // Two pieces split by a near-diagonal from marker 4 at (0.05, 0) to marker 5 at (0.95, 1),
        // with no bounds, inner square or highlight. Case 121 is the mirror cut.
        case 120:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                         // 0
                    new CMarker(one, 0, false, false),                                       // 1
                    new CMarker(0, one, false, false),                                       // 2
                    new CMarker(one, one, false, false),                                     // 3
                    new CMarker(0.05f, 0, true, false, false, false),                        // 4
                    new CMarker(0.95f, one, true, false, false, false),                      // 5
            });
            // Right piece 3, 5, 4, 1: with this cut it is wide along the top and narrow at the
            // bottom.
            f.addAreaFromMarkers(new int[] { 3, 5, 4, 1 });
            // Left piece 2, 0, 4, 5: narrow at the top and wide along the bottom.
            f.addAreaFromMarkers(new int[] { 2, 0, 4, 5 });
            break;
        // Mirror of case 120. Marker 4 is at (0.95, 0) and marker 5 at (0.05, 1), with the same
        // two index lists, so the right piece is now narrow at the top. This is case 115's cut
        // without bounds or inner square.
        case 121:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                         // 0
                    new CMarker(one, 0, false, false),                                       // 1
                    new CMarker(0, one, false, false),                                       // 2
                    new CMarker(one, one, false, false),                                     // 3
                    new CMarker(0.95f, 0, true, false, false, false),                        // 4
                    new CMarker(0.05f, one, true, false, false, false),                      // 5
            });
            f.addAreaFromMarkers(new int[] { 3, 5, 4, 1 });
            f.addAreaFromMarkers(new int[] { 2, 0, 4, 5 });
            break;
        // Four triangles meeting at marker 4, the centre (0.5, 0.5). Marker 4 is built with its
        // first two flags true and its last two false.
        case 122:
            f.addMarkerArray(new CMarker[] { 
                    new CMarker(0, 0, false, false),                                         // 0
                    new CMarker(one, 0, false, false),                                       // 1
                    new CMarker(0, one, false, false),                                       // 2
                    new CMarker(one, one, false, false),                                     // 3
                    new CMarker(half, 0.5f, true, true, false, false)                        // 4
            });
            // The triangles are added top, left, right and bottom in that order. Each uses the
            // centre marker and two corners.
            f.addAreaFromMarkers(new int[] { 4, 0, 1 });
            f.addAreaFromMarkers(new int[] { 4, 2, 0 });
            f.addAreaFromMarkers(new int[] { 4, 1, 3 });
            f.addAreaFromMarkers(new int[] { 2, 4, 3 });
            break;
        // Two bands split by a slanted line from marker 4 at (0, 2/3) on the left edge to marker 5
        // at (1, 1/3) on the right edge. Marker 4 writes 2/3 as 2.0f / 3; marker 5 uses the field
        // third.
        case 123:
            f.addMarkerArray(new CMarker[] {
                    new CMarker(0, 0, false, false),                                         // 0
                    new CMarker(one, 0, false, false),                                       // 1
                    new CMarker(0, one, false, false),                                       // 2
                    new CMarker(one, one, false, false),                                     // 3
                    new CMarker(0, 2.0f / 3, false, true, false, false),                     // 4
                    new CMarker(one, third, false, true, false, false),                      // 5
            });
            // Upper band 4, 0, 1, 5: 2/3 tall at the left edge and 1/3 tall at the right edge.
            f.addAreaFromMarkers(new int[] { 4, 0, 1, 5 });
            // Lower band 2, 4, 5, 3, covering the rest of the frame.
            f.addAreaFromMarkers(new int[] { 2, 4, 5, 3 });
            break;
        // Three pieces. A line from marker 4 (0, 0.25) on the left edge through the centre marker
        // 6 to marker 5 (1, 0.75) on the right edge splits the frame. The upper part is split
        // again from 6 up to 7 at (0.75, 0).
        case 124:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, 0.25f, false, true, false, false),                         // 4
                    new CMarker(one, 0.75f, false, true, false, false),                       // 5
                    new CMarker(half, half, true, true, false, false),                        // 6
                    new CMarker(0.75f, 0, true, false, false, false),                         // 7
            });
            // Upper-left piece 6, 4, 0, 7.
            f.addAreaFromMarkers(new int[] { 6, 4, 0, 7 });
            // Upper-right piece 6, 7, 1, 5.
            f.addAreaFromMarkers(new int[] { 6, 7, 1, 5 });
            f.addAreaFromMarkers(new int[] { 2, 4, 6, 5, 3 });
            break;
        // Case 124 with the lower part also split. Marker 8 at (0.25, 1) on the bottom edge and
        // marker 9 at (2/3, 0.59), just off the slanted line, form a cut from the bottom edge.
        // Marker 9 is also a vertex of the upper-right piece.
        case 125:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, 0.25f, false, true, false, false),                         // 4
                    new CMarker(one, 0.75f, false, true, false, false),                       // 5
                    new CMarker(half, half, true, true, false, false),                        // 6
                    new CMarker(0.75f, 0, true, false, false, false),                         // 7
                    new CMarker(0.25f, one, true, false, false, false),                       // 8
                    new CMarker(2.0f / 3, 0.59f, true, true, false, false),                   // 9
            });
            // Upper-left piece, the same as in case 124.
            f.addAreaFromMarkers(new int[] { 6, 4, 0, 7 });
            // Upper-right piece, now with 9 as a fifth vertex.
            f.addAreaFromMarkers(new int[] { 6, 7, 1, 5, 9 });
            // Lower-left piece 2, 4, 6, 9, 8.
            f.addAreaFromMarkers(new int[] { 2, 4, 6, 9, 8 });
            // Lower-right piece 8, 9, 5, 3.
            f.addAreaFromMarkers(new int[] { 8, 9, 5, 3 });
            break;
        // Two side triangles and two trapezoids above and below, meeting on the segment from
        // marker 4 at (1/3, 0.5) to marker 5 at (2/3, 0.5). Marker 5's x comes from the field
        // right.
        case 126:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(third, half, true, true, false, false),                       // 4
                    new CMarker(right, half, true, true, false, false),                       // 5
            });
            // Left triangle 2, 0, 4.
            f.addAreaFromMarkers(new int[] { 2, 0, 4 });
            // Top trapezoid 4, 0, 1, 5.
            f.addAreaFromMarkers(new int[] { 4, 0, 1, 5 });
            // Bottom trapezoid 2, 4, 5, 3.
            f.addAreaFromMarkers(new int[] { 2, 4, 5, 3 });
            // Right triangle 3, 5, 1.
            f.addAreaFromMarkers(new int[] { 3, 5, 1 });
            break;
        // Six pieces in three slanted rows. The upper divider runs from 4 (0, 0.31) through 5 and
        // 13 to 6 (1, 0.35). The lower divider runs from 7 (0, 0.73) through 12 and 8 to 9 (1,
        // 0.70). Each row is cut once: 11 (1/3, 0) to 5 in the top row, 13 to 8 in the middle row,
        // and 12 to 10 (0.25, 1) in the bottom row. Markers 6, 7, 11, 12 and 13 set none of their
        // four flags.
        case 127:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, 0.31f, false, true, false, false),                         // 4
                    new CMarker(0.25f, 0.325f, true, true, false, false),                     // 5
                    new CMarker(one, 0.35f, false, false, false, false),                      // 6
                    new CMarker(0, 0.73f, false, false, false, false),                        // 7
                    new CMarker(2.0f / 3, 0.715f, true, true, false, false),                  // 8
                    new CMarker(one, 0.70f, false, true, false, false),                       // 9
                    new CMarker(0.25f, one, true, false, false, false),                       // 10
                    new CMarker(third, 0, false, false, false, false),                        // 11
                    new CMarker(0.25f, 0.72f, false, false, false, false),                    // 12
                    new CMarker(0.5f, 0.335f, false, false, false, false),                    // 13
            });
            // Top row, left part 4, 0, 11, 5.
            f.addAreaFromMarkers(new int[] { 4, 0, 11, 5 });
            // Top row, right part 5, 11, 1, 6, 13.
            f.addAreaFromMarkers(new int[] { 5, 11, 1, 6, 13 });
            // Middle row, left part with six markers.
            f.addAreaFromMarkers(new int[] { 7, 4, 5, 13, 8, 12 });
            // Middle row, right part 8, 13, 6, 9.
            f.addAreaFromMarkers(new int[] { 8, 13, 6, 9 });
            // Bottom row, left part 2, 7, 12, 10.
            f.addAreaFromMarkers(new int[] { 2, 7, 12, 10 });
            // Bottom row, right part with five markers.
            f.addAreaFromMarkers(new int[] { 10, 12, 8, 9, 3 });
            break;
        // Three pieces meeting at marker 5 (1, 2/3) on the right edge. Markers 4 and 6 sit on the
        // left edge at y 0.025 and 0.975, so the middle piece is a triangle covering almost the
        // whole left edge, and the other two pieces are thin at the left and widen toward the
        // right.
        case 128:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, 0.025f, false, false, false, false),                       // 4
                    new CMarker(one, 2.0f / 3, false, true, false, false),                    // 5
                    new CMarker(0, 0.975f, false, false, false, false),                       // 6
            });
            // Top piece 4, 0, 1, 5: 0.025 tall at the left edge and 2/3 tall at the right edge.
            f.addAreaFromMarkers(new int[] { 4, 0, 1, 5 });
            // Middle triangle 6, 4, 5.
            f.addAreaFromMarkers(new int[] { 6, 4, 5 });
            // Bottom piece 2, 6, 5, 3.
            f.addAreaFromMarkers(new int[] { 2, 6, 5, 3 });
            break;
        // Three pieces. A central piece has its apex at marker 6 (0.5, 0) on the top edge and
        // reaches the side edges at y 0.975 and the whole bottom edge; two triangles fill the top
        // corners. Markers 4 and 5 on the side edges set the second flag; marker 6 sets none.
        case 129:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, 0.975f, false, true, false, false),                        // 4
                    new CMarker(one, 0.975f, false, true, false, false),                      // 5
                    new CMarker(half, 0, false, false, false, false),                         // 6
            });
            // Top-left triangle 4, 0, 6.
            f.addAreaFromMarkers(new int[] { 4, 0, 6 });
            // Top-right triangle 5, 6, 1.
            f.addAreaFromMarkers(new int[] { 5, 6, 1 });
            // Central piece 2, 4, 6, 5, 3.
            f.addAreaFromMarkers(new int[] { 2, 4, 6, 5, 3 });
            break;
        // Three pieces. The frame is split at x 0.5 from marker 4 on the top edge down to marker 9
        // at the centre. The region below y 0.5 between x 1/3 and 2/3 forms a third piece. Marker
        // 9 lies on the segment from 5 (1/3, 0.5) to 6 (2/3, 0.5) and uses the two-flag form with
        // both flags false.
        case 130:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(half, 0, true, false, false, false),                          // 4
                    new CMarker(1.0f / 3, half, true, true, false, false),                    // 5
                    new CMarker(2.0f / 3, half, true, true, false, false),                    // 6
                    new CMarker(1.0f / 3, one, true, false, false, false),                    // 7
                    new CMarker(2.0f / 3, one, true, false, false, false),                    // 8
                    new CMarker(half, half, false, false),                                    // 9
            });
              // Left piece 2, 0, 4, 9, 5, 7, which wraps the lower-middle piece on its left side.
              f.addAreaFromMarkers(new int[] { 2, 0, 4, 9, 5, 7 });
              // Right piece, the mirror of the left piece around x 0.5.
              f.addAreaFromMarkers(new int[] { 9, 4, 1, 3, 8, 6 });
              // Lower-middle piece 7, 5, 9, 6, 8, with 9 as an extra vertex on its top edge.
              f.addAreaFromMarkers(new int[] { 7, 5, 9, 6, 8 });
            break;
        // Three pieces: a centre square from 1/3 to 2/3 on each axis, and bands above and below it
        // split at y 0.5 by edge markers 4 and 11. Markers 5 (1/3, 0.5) and 10 (2/3, 0.5) sit
        // half-way along the square's sides, where the bands' split line meets the square.
        case 131:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, half, false, true, false, false),                          // 4
                    new CMarker(1.0f / 3, half, false, false),                                // 5
                    new CMarker(1.0f / 3, 1.0f / 3, true, true, false, false),                // 6
                    new CMarker(1.0f / 3, 2.0f / 3, true, true, false, false),                // 7
                    new CMarker(2.0f / 3, 1.0f / 3, true, true, false, false),                // 8
                    new CMarker(2.0f / 3, 2.0f / 3, true, true, false, false),                // 9
                    new CMarker(2.0f / 3, half, false, false),                                // 10
                    new CMarker(one, half, false, true, false, false),                        // 11
            });
            // Top band with eight markers: along the top edge, down to 11, in to 10, around the
            // square's top through 8 and 6, then to 5 and 4.
            f.addAreaFromMarkers(new int[] { 4, 0, 1, 11, 10, 8, 6, 5 } );
            // Bottom band, the mirror below y 0.5, going around the square's lower half through 7
            // and 9.
            f.addAreaFromMarkers(new int[] { 2, 4, 5, 7, 9, 10, 11, 3 } );
            // Centre square 7, 5, 6, 8, 10, 9, with 5 and 10 as extra vertices on its sides.
            f.addAreaFromMarkers(new int[] { 7, 5, 6, 8, 10, 9 } );
            break;
        // Case 131 turned on its side. The split is at x 0.5, from marker 4 on the top edge to
        // marker 11 on the bottom edge. Markers 5 (0.5, 1/3) and 10 (0.5, 2/3) sit on the centre
        // square's top and bottom sides.
        case 132:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(half, 0, true, false, false, false),                          // 4
                    new CMarker(half, third, false, false),                                   // 5
                    new CMarker(1.0f / 3, 1.0f / 3, true, true, false, false),                // 6
                    new CMarker(2.0f / 3, 1.0f / 3, true, true, false, false),                // 7
                    new CMarker(1.0f / 3, 2.0f / 3, true, true, false, false),                // 8
                    new CMarker(2.0f / 3, 2.0f / 3, true, true, false, false),                // 9
                    new CMarker(half, 2.0f / 3, false, false),                                // 10
                    new CMarker(half, one, true, false, false, false),                        // 11
            });
            // Left piece with eight markers, going around the square's left half through 6 and 8.
            f.addAreaFromMarkers(new int[] { 2, 0, 4, 5, 6, 8, 10, 11 } );
            // Right piece, going around the square's right half through 9 and 7.
            f.addAreaFromMarkers(new int[] { 11, 10, 9, 7, 5, 4, 1, 3 } );
            // Centre square, with 5 and 10 as extra vertices.
            f.addAreaFromMarkers(new int[] { 8, 6, 5, 7, 9, 10 } );
            break;
        // Five pieces along a middle line at x 0.5 that runs through 4 (top), 8 (y 1/3), 7 (y
        // 0.6), 10 (y 0.75) and 5 (bottom). The left half is split by a cut from 6 (0, 0.4) to 7.
        // The right half is split by cuts from 8 to 9 (1, 0.25) and from 10 to 11 (1, 2/3). Case
        // 145 uses the same five index lists in another order with different coordinates.
        case 133:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(half, 0, true, false, false, false),                          // 4
                    new CMarker(half, one, true, false, false, false),                        // 5
                    new CMarker(0, 0.4f, false, true, false, false),                          // 6
                    new CMarker(half, 0.6f, false, false),                                    // 7
                    new CMarker(half, third, false, false),                                   // 8
                    new CMarker(one, 0.25f, false, true, false, false),                       // 9
                    new CMarker(half, 0.75f, false, false),                                   // 10
                    new CMarker(one, 2.0f / 3, false, true, false, false),                    // 11
            });
            // Lower-left piece 2, 6, 7, 10, 5.
            f.addAreaFromMarkers(new int[] { 2, 6, 7, 10, 5 } );
            // Upper-left piece 6, 0, 4, 8, 7.
            f.addAreaFromMarkers(new int[] { 6, 0, 4, 8, 7 } );
            // Top-right piece 8, 4, 1, 9.
            f.addAreaFromMarkers(new int[] { 8, 4, 1, 9} );
            // Middle-right piece 10, 7, 8, 9, 11, which includes 7 as a vertex on the x 0.5 line.
            f.addAreaFromMarkers(new int[] { 10, 7, 8, 9, 11 } );
            // Bottom-right piece 5, 10, 11, 3.
            f.addAreaFromMarkers(new int[] { 5, 10, 11, 3 } );
            break;
        // Five pieces: three across the top and two below. Top-edge markers 4 (1/3, 0) and 6 (2/3,
        // 0) start cuts down to 5 (0.25, 0.4) and 7 (2/3, 0.5). A lower line runs from 8 (0, 1/3)
        // through 5, 10 and 7 to 9 (1, 0.55). The bottom part is split from 10 (0.5, 0.45) to 11
        // (1/3, 1).
        case 134:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(third, 0, true, false, false, false),                         // 4
                    new CMarker(0.25f, 0.4f, false, false),                                   // 5
                    new CMarker(2.0f / 3, 0, true, false, false, false),                      // 6
                    new CMarker(2.0f / 3, half, false, false),                                // 7
                    new CMarker(0, third, false, true, false, false),                         // 8
                    new CMarker(one, 0.55f, false, true, false, false),                       // 9
                    new CMarker(half, 0.45f, false, false),                                   // 10
                    new CMarker(third, one, true, false, false, false),                       // 11
            });
            // Top-left piece 8, 0, 4, 5.
            f.addAreaFromMarkers(new int[] { 8, 0, 4, 5 } );
            // Top-middle piece 5, 4, 6, 7, 10.
            f.addAreaFromMarkers(new int[] { 5, 4, 6, 7, 10 } );
            // Top-right piece 7, 6, 1, 9.
            f.addAreaFromMarkers(new int[] { 7, 6, 1, 9 } );
            // Bottom-left piece 2, 8, 5, 10, 11.
            f.addAreaFromMarkers(new int[] { 2, 8, 5, 10, 11 } );
            // Bottom-right piece 11, 10, 7, 9, 3.
            f.addAreaFromMarkers(new int[] { 11, 10, 7, 9, 3 } );
            break;
        // Four L-shaped quadrants around a centre square from 0.25 to 0.75, split at x 0.5 and y
        // 0.5 by edge markers 4, 6, 9 and 11. Markers 12 to 15 at the square's corners set both
        // flags. Markers 5, 7, 8 and 10 are the mid-points of the square's sides, where the
        // quadrant splits meet the square.
        case 135:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(half, 0, true, false, false, false),                          // 4
                    new CMarker(half, 0.25f, false, false),                                   // 5
                    new CMarker(0, half, false, true, false, false),                          // 6
                    new CMarker(0.25f, 0.5f, false, false),                                   // 7
                    new CMarker(0.75f, 0.5f, false, false),                                   // 8
                    new CMarker(one, 0.5f, false, true, false, false),                        // 9
                    new CMarker(half, 0.75f, false, false),                                   // 10
                    new CMarker(half, one, true, false, false, false),                        // 11
                    new CMarker(0.25f, 0.25f, true, true, false, false),                      // 12
                    new CMarker(0.75f, 0.25f, true, true, false, false),                      // 13
                    new CMarker(0.75f, 0.75f, true, true, false, false),                      // 14
                    new CMarker(0.25f, 0.75f, true, true, false, false),                      // 15                             
            });
            // Top-left quadrant, from 6 up to corner 0, across to 4, and around the square's
            // corner 12 through 5 and 7.
            f.addAreaFromMarkers(new int[] { 6, 0, 4, 5, 12, 7 });
            // Top-right quadrant, around corner 13 through 5 and 8.
            f.addAreaFromMarkers(new int[] { 5, 4, 1, 9, 8, 13 });
            // Bottom-left quadrant, around corner 15 through 7 and 10.
            f.addAreaFromMarkers(new int[] { 2, 6, 7, 15, 10, 11 });
            // Bottom-right quadrant, around corner 14 through 10 and 8.
            f.addAreaFromMarkers(new int[] { 11, 10, 14, 8, 9, 3 });
            // Centre square listed with eight markers: its corners 12 to 15 and the side
            // mid-points 5, 8, 10 and 7.
            f.addAreaFromMarkers(new int[] { 15, 7, 12, 5, 13, 8, 14, 10 });
            break;
        // Picture-frame layout: an inner square from 0.25 to 0.75, built from the field left and
        // the literal 0.75, surrounded by four trapezoids. Each trapezoid runs from one frame edge
        // to the matching side of the square.
        case 136:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(left, left, true, true, false, false),                        // 4
                    new CMarker(0.75f, left, true, true, false, false),                       // 5
                    new CMarker(left, 0.75f, true, true, false, false),                       // 6
                    new CMarker(0.75f, 0.75f, true, true, false, false),                      // 7
            });
            // Left trapezoid 2, 0, 4, 6.
            f.addAreaFromMarkers(new int[] { 2, 0, 4, 6 });
            // Top trapezoid 4, 0, 1, 5.
            f.addAreaFromMarkers(new int[] { 4, 0, 1, 5 });
            // Right trapezoid 7, 5, 1, 3.
            f.addAreaFromMarkers(new int[] { 7, 5, 1, 3 });
            // Bottom trapezoid 2, 6, 7, 3.
            f.addAreaFromMarkers(new int[] { 2, 6, 7, 3 });
            // Inner square 6, 4, 5, 7, added last.
            f.addAreaFromMarkers(new int[] { 6, 4, 5, 7 });
            break;
        // Four horizontal bands with slanted dividers. Left-edge markers 4, 6, 8 at y 0.25, 0.55,
        // 0.75 pair with right-edge markers 5, 7, 9 at y 1/3, 0.5, 0.75, so only the last divider
        // is level.
        case 137:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, 0.25f, false, true, false, false),                         // 4
                    new CMarker(one, third, false, true, false, false),                       // 5
                    new CMarker(0, 0.55f, false, true, false, false),                         // 6
                    new CMarker(one, half, false, true, false, false),                        // 7
                    new CMarker(0, 0.75f, false, true, false, false),                         // 8
                    new CMarker(one, 0.75f, false, true, false, false),                       // 9
            });
            // Bands are added top to bottom; each band reuses the lower pair of the band above as
            // its upper pair.
            f.addAreaFromMarkers(new int[] { 4, 0, 1, 5 });
            f.addAreaFromMarkers(new int[] { 6, 4, 5, 7 });
            f.addAreaFromMarkers(new int[] { 8, 6, 7, 9 });
            f.addAreaFromMarkers(new int[] { 2, 8, 9, 3 });
            break;
        // Four vertical strips with slanted dividers. Top-edge markers 4, 6, 8 at x 0.25, 0.4,
        // 0.75 pair with bottom-edge markers 5, 7, 9 at x 0.25, 0.5, 2/3, so only the first
        // divider is vertical.
        case 138:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0.25f, 0, true, false, false, false),                         // 4
                    new CMarker(0.25f, one, true, false, false, false),                       // 5
                    new CMarker(2.0f / 5, 0, true, false, false, false),                      // 6
                    new CMarker(half, one, true, false, false, false),                        // 7
                    new CMarker(0.75f, 0, true, false, false, false),                         // 8
                    new CMarker(2.0f / 3, one, true, false, false, false),                    // 9
            });
            // Strips are added left to right; each strip starts from the right-hand pair of the
            // strip before it.
            f.addAreaFromMarkers(new int[] { 2, 0, 4, 5 });
            f.addAreaFromMarkers(new int[] { 5, 4, 6, 7 });
            f.addAreaFromMarkers(new int[] { 7, 6, 8, 9 });
            f.addAreaFromMarkers(new int[] { 9, 8, 1, 3 });
            break;
        // Eight pieces in four rows. Left-edge markers 12, 14, 16 at y 0.25, 0.55, 0.75 pair with
        // right-edge markers 13, 15, 17 at y 1/3, 0.48, 0.75 to form slanted row dividers. A
        // zig-zag column line runs from 4 (2/3, 0) through 5, 6, 7, 8, 9 and 10 down to 11 (0.47,
        // 1). Interior markers use the two-flag form with both flags false.
        case 139:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(2.0f / 3, 0, true, false, false, false),                      // 4
                    new CMarker(0.55f, 0.3f, false, false),                                   // 5
                    new CMarker(0.45f, 0.3f, false, false),                                   // 6
                    new CMarker(half, half, false, false),                                    // 7
                    new CMarker(0.75f, 0.48f, false, false),                                  // 8
                    new CMarker(0.55f, 0.75f, false, false),                                  // 9
                    new CMarker(0.45f, 0.75f, false, false),                                  // 10
                    new CMarker(0.47f, one, true, false, false, false),                       // 11
                    new CMarker(0, 0.25f, false, true, false, false),                         // 12
                    new CMarker(one, third, false, true, false, false),                       // 13
                    new CMarker(0, 0.55f, false, true, false, false),                         // 14
                    new CMarker(one, 0.48f, false, true, false, false),                       // 15
                    new CMarker(0, 0.75f, false, true, false, false),                         // 16
                    new CMarker(one, 0.75f, false, true, false, false),                       // 17
                    
            });
            // Row 1, left part 12, 0, 4, 5, 6.
            f.addAreaFromMarkers(new int[] { 12, 0, 4, 5, 6 });
            // Row 1, right part 5, 4, 1, 13.
            f.addAreaFromMarkers(new int[] { 5, 4, 1, 13  });
            // Row 2, left part 14, 12, 6, 7.
            f.addAreaFromMarkers(new int[] { 14, 12, 6, 7 });
            // Row 2, right part with six markers, from centre marker 7 up through 6 and 5 to the
            // right edge, and back through 8.
            f.addAreaFromMarkers(new int[] { 7, 6, 5, 13, 15, 8 });
            // Row 3, left part with six markers, from the left edge through 7, 8, 9 and 10.
            f.addAreaFromMarkers(new int[] { 16, 14, 7, 8, 9, 10 });
            // Row 3, right part 9, 8, 15, 17.
            f.addAreaFromMarkers(new int[] { 9, 8, 15, 17 });
            // Row 4, left part 2, 16, 10, 11.
            f.addAreaFromMarkers(new int[] { 2, 16, 10, 11 });
            // Row 4, right part 11, 10, 9, 17, 3.
            f.addAreaFromMarkers(new int[] { 11, 10, 9, 17, 3 });
        
            break;
        // Six pieces: a top row split from 4 (2/3, 0) to 5 (0.55, 0.3), a full-width middle piece,
        // a third row split by 6 and 7, and a bottom band. Left-edge markers 8, 10, 12 and
        // right-edge markers 9, 11, 13 give the row lines. Marker 7 at (2/3, 0.75) lies on the
        // line from 12 to 13 and is a vertex on the bottom band's top edge.
        case 140:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(2.0f / 3, 0, true, false, false, false),                      // 4
                    new CMarker(0.55f, 0.3f, false, false),                                   // 5
                    new CMarker(half, 0.525f, false, false, false, false),                    // 6
                    new CMarker(2.0f / 3, 0.75f, true, true, false, false),                   // 7
                    new CMarker(0, 0.25f, false, true, false, false),                         // 8
                    new CMarker(one, third, false, true, false, false),                       // 9
                    new CMarker(0, 0.55f, false, true, false, false),                         // 10
                    new CMarker(one, half, false, true, false, false),                        // 11
                    new CMarker(0, 0.75f, false, true, false, false),                         // 12
                    new CMarker(one, 0.75f, false, true, false, false),                       // 13
            });
            // Top row, left part 8, 0, 4, 5.
            f.addAreaFromMarkers(new int[] { 8, 0, 4, 5  });
            // Top row, right part 5, 4, 1, 9.
            f.addAreaFromMarkers(new int[] { 5, 4, 1, 9 });
            // Full-width middle piece 10, 8, 5, 9, 11, 6.
            f.addAreaFromMarkers(new int[] { 10, 8, 5, 9, 11, 6});
            // Third row, left part 12, 10, 6, 7.
            f.addAreaFromMarkers(new int[] { 12, 10, 6, 7});
            // Third row, right part 7, 6, 11, 13.
            f.addAreaFromMarkers(new int[] { 7, 6, 11, 13});
            // Bottom band 2, 12, 7, 13, 3, with 7 on its top edge.
            f.addAreaFromMarkers(new int[] { 2, 12, 7, 13, 3});
            break;
        // Six pieces in four strips. Top-edge markers 8 (0.25), 10 (0.45), 12 (0.75) and
        // bottom-edge markers 9 (0.25), 11 (0.5), 13 (2/3) are joined through interior markers 4
        // (0.25, 2/3), 5 (0.5, 0.5) and 6 (2/3, 0.55). Right-edge marker 7 at y 2/3 splits the
        // last strip. Markers 9, 10 and 12 set none of their flags, while 8, 11 and 13 set the
        // first.
        case 141:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0.25f, 2.0f / 3, true, true, false, false),                   // 4
                    new CMarker(half, half, true, true, false, false),                        // 5
                    new CMarker(2.0f / 3, 0.55f, true, true, false, false),                   // 6
                    new CMarker(one, 2.0f / 3, false, true, false, false),                    // 7
                    new CMarker(0.25f, 0, true, false, false, false),                         // 8
                    new CMarker(0.25f, one, false, false, false, false),                      // 9
                    new CMarker(0.45f, 0, false, false, false, false),                        // 10
                    new CMarker(half, one, true, false, false, false),                        // 11
                    new CMarker(0.75f, 0, false, false, false, false),                        // 12
                    new CMarker(2.0f / 3, one, true, false, false, false),                    // 13
            });
            // Left strip 2, 0, 8, 4, 9, with 4 on its right side.
            f.addAreaFromMarkers(new int[] { 2, 0, 8, 4, 9 });
            // Lower piece between 9 and 11, below 4 and 5.
            f.addAreaFromMarkers(new int[] { 9, 4, 5, 11 });
            // Upper piece 4, 8, 10, 5.
            f.addAreaFromMarkers(new int[] { 4, 8, 10, 5 });
            // Middle piece with six markers, from 11 up through 5 to the top edge between 10 and
            // 12, and down through 6 to 13.
            f.addAreaFromMarkers(new int[] { 11, 5, 10, 12, 6, 13});
            // Bottom-right piece 13, 6, 7, 3.
            f.addAreaFromMarkers(new int[] { 13, 6, 7, 3});
            // Top-right piece 6, 12, 1, 7.
            f.addAreaFromMarkers(new int[] { 6, 12, 1, 7});
            break;
        // An arrow-like piece pointing right, from the strip between x 0 and 0.05 out to marker 6
        // at (1, 0.5), with triangles filling the two right corners.
        case 142:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0.05f, 0, true, false, false, false),                         // 4
                    new CMarker(0.05f, one, true, false, false, false),                       // 5
                    new CMarker(one, half, false, true, false, false),                        // 6
            });
            // Arrow piece 2, 0, 4, 6, 5.
            f.addAreaFromMarkers(new int[] { 2, 0, 4, 6, 5});
            // Top-right triangle 6, 4, 1.
            f.addAreaFromMarkers(new int[] { 6, 4, 1 });
            // Bottom-right triangle 5, 6, 3.
            f.addAreaFromMarkers(new int[] { 5, 6, 3 });
            break;
        // The same idea rotated: the main piece spans a strip 0.05 high along the top and points
        // down to marker 6 at (0.5, 1), with triangles in the two bottom corners.
        case 143:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, 0.05f, false, true, false, false),                         // 4
                    new CMarker(one, 0.05f, false, true, false, false),                       // 5
                    new CMarker(half, one, true, false, false, false),                        // 6
            });
            // Main piece 6, 4, 0, 1, 5.
            f.addAreaFromMarkers(new int[] { 6, 4, 0, 1, 5});
            f.addAreaFromMarkers(new int[] { 2, 4, 6 });
            f.addAreaFromMarkers(new int[] { 6, 5, 3 });
            break;
        // Mirror of case 142: the main piece spans the strip from x 0.95 to 1 and points left to
        // marker 6 at (0, 0.5), with triangles in the two left corners.
        case 144:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0.95f, 0, true, false, false, false),                         // 4
                    new CMarker(0.95f, one, true, false, false, false),                       // 5
                    new CMarker(0, half, false, true, false, false),                          // 6
            });
            // Main piece 6, 4, 1, 3, 5.
            f.addAreaFromMarkers(new int[] {  6, 4, 1, 3, 5});
            f.addAreaFromMarkers(new int[] {  6, 0, 4 });
            f.addAreaFromMarkers(new int[] { 2, 6, 5 });
            break;
        // Same five index lists as case 133 with a middle line through 4 (0.5, 0), 8 (0.5, 0.25),
        // 7 (0.5, 1/3), 10 (0.5, 0.55) and 5 (0.5, 1). The left cut runs from 6 (0, 0.5) to 7; the
        // right cuts run from 8 to 9 (1, 1/3) and from 10 to 11 (1, 2/3). Markers 7, 8 and 10 use
        // the two-flag form.
        case 145:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(half, 0, true, false, false, false),                          // 4
                    new CMarker(half, one, true, false, false, false),                        // 5
                    new CMarker(0, half, false, true, false, false),                          // 6
                    new CMarker(half, third, false, false),                                   // 7
                    new CMarker(half, 0.25f, false, false ),                                  // 8
                    new CMarker(one, third, false, true, false, false),                       // 9
                    new CMarker(half, 0.55f, false, false),                                   // 10
                    new CMarker(one, 2.0f / 3, false, true, false, false)                     // 11
            });
            // Areas are added lower-left, upper-left, bottom-right, middle-right, top-right. Case
            // 133 adds the top-right piece before the middle-right and bottom-right pieces.
            f.addAreaFromMarkers(new int[] { 2, 6, 7, 10, 5 } );
            f.addAreaFromMarkers(new int[] { 6, 0, 4, 8, 7 } );
            f.addAreaFromMarkers(new int[] { 5, 10, 11, 3 } );
            f.addAreaFromMarkers(new int[] { 10, 7, 8, 9, 11 } );
            f.addAreaFromMarkers(new int[] { 8, 4, 1, 9} );
            break;
        // Three pieces meeting at marker 5 (1/3, 1/3): a lower-left rectangle out to 4 on the left
        // edge and 6 on the bottom edge, a top piece from the left edge to corner 1, and a right
        // piece joining 5 and 6 to corners 1 and 3.
        case 146:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, third, false, true, false, false),                         // 4
                    new CMarker(third, third, true, true, false, false),                      // 5
                    new CMarker(third, one, true, false, false, false),                       // 6
            });
            // Lower-left rectangle 2, 4, 5, 6.
            f.addAreaFromMarkers(new int[] { 2, 4, 5, 6 } );
            // Top piece 4, 0, 1, 5, whose lower side slants from 5 up to corner 1.
            f.addAreaFromMarkers(new int[] { 4, 0, 1, 5 } );
            // Right piece 6, 5, 1, 3.
            f.addAreaFromMarkers(new int[] { 6, 5, 1, 3} );
            break;
        // Three pieces meeting at 5 (0.55, 1/3): a top-left rectangle under 6 (0.55, 0), a bottom
        // piece whose right side slants from 5 down to corner 3, and a right piece between 5, 6
        // and corners 1 and 3.
        case 147:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, third, false, true, false, false),                         // 4
                    new CMarker(0.55f, third, true, true, false, false),                      // 5
                    new CMarker(0.55f, 0, true, false, false, false),                         // 6
            });
            // Bottom piece 2, 4, 5, 3.
            f.addAreaFromMarkers(new int[] { 2, 4, 5, 3 } );
            // Top-left rectangle 4, 0, 6, 5.
            f.addAreaFromMarkers(new int[] { 4, 0, 6, 5 } );
            // Right piece 5, 6, 1, 3.
            f.addAreaFromMarkers(new int[] { 5, 6, 1, 3} );
            break;
        // Three pieces meeting at 5 (2/3, 0.5): a left piece whose lower side slants from 5 to
        // corner 2, a top-right rectangle bounded by 4 and 6, and a bottom piece from corner 2
        // through 5 and 6.
        case 148:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(2.0f / 3, 0, true, false, false, false),                      // 4
                    new CMarker(2.0f / 3, half, true, true, false, false),                    // 5
                    new CMarker(one, half, false, true, false, false),                        // 6
            });
            // Left piece 2, 0, 4, 5.
            f.addAreaFromMarkers(new int[] { 2, 0, 4, 5 } );
            // Top-right rectangle 5, 4, 1, 6.
            f.addAreaFromMarkers(new int[] { 5, 4, 1, 6 } );
            // Bottom piece 2, 5, 6, 3.
            f.addAreaFromMarkers(new int[] { 2, 5, 6, 3} );
            break;
        // Three pieces meeting at 5 (0.45, 0.55): a left piece from corner 0 down to 4 on the
        // bottom edge, a top piece from corner 0 across to 6 on the right edge, and a bottom-right
        // rectangle.
        case 149:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0.45f, one, true, false, false, false),                       // 4
                    new CMarker(0.45f, 0.55f, true, true, false, false),                      // 5
                    new CMarker(one, 0.55f, false, true, false, false),                       // 6
            });
            // Left piece 2, 0, 5, 4.
            f.addAreaFromMarkers(new int[] { 2, 0, 5, 4 } );
            // Top piece 5, 0, 1, 6.
            f.addAreaFromMarkers(new int[] { 5, 0, 1, 6 } );
            // Bottom-right rectangle 4, 5, 6, 3, from x 0.45 and y 0.55.
            f.addAreaFromMarkers(new int[] { 4, 5, 6, 3} );
            break;
        // Three diagonal pieces: a triangle in the top-left corner cut off by the line from 4 (0,
        // 2/3) to 5 (2/3, 0), a triangle in the bottom-right corner cut off by the line from 6
        // (1/3, 1) to 7 (1, 1/3), and a six-sided band between them that includes corners 1 and 2.
        case 150:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, 2.0f / 3, false, true, false, false),                      // 4
                    new CMarker(2.0f / 3, 0, true, false, false, false),                      // 5
                    new CMarker(1.0f / 3, one, true, false, false, false),                    // 6
                    new CMarker(one, 1.0f / 3, false, true, false, false),                    // 7
            });
            // Top-left triangle 4, 0, 5.
            f.addAreaFromMarkers(new int[] { 4, 0, 5 } );
            // Band 2, 4, 5, 1, 7, 6.
            f.addAreaFromMarkers(new int[] { 2, 4, 5, 1, 7, 6 } );
            // Bottom-right triangle 6, 7, 3.
            f.addAreaFromMarkers(new int[] { 6, 7, 3} );
            break;
        // The other diagonal. Triangles are cut off at the bottom-left corner by the line from 4
        // (0, 0.25) to 5 (2/3, 1) and at the top-right corner by the line from 6 (1/3, 0) to 7 (1,
        // 2/3), with a six-sided band between them through corners 0 and 3.
        case 151:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, 0.25f, false, true, false, false),                         // 4
                    new CMarker(2.0f / 3, one, true, false, false, false),                    // 5
                    new CMarker(third, 0, true, false, false, false),                         // 6
                    new CMarker(one, 2.0f / 3, false, true, false, false),                    // 7
            });
            // Bottom-left triangle 2, 4, 5.
            f.addAreaFromMarkers(new int[] { 2, 4, 5 } );
            // Band 5, 4, 0, 6, 7, 3.
            f.addAreaFromMarkers(new int[] { 5, 4, 0, 6, 7, 3 } );
            // Top-right triangle 7, 6, 1.
            f.addAreaFromMarkers(new int[] { 7, 6, 1} );
            break;
        // Four corner triangles cut off by the diamond through the edge mid-points 4, 5, 6 and 7,
        // then the diamond itself.
        case 152:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, half, false, true, false, false),                          // 4
                    new CMarker(half, 0, true, false, false, false),                          // 5
                    new CMarker(one, half, false, true, false, false),                        // 6
                    new CMarker(half, one, true, false, false, false),                        // 7
            });
            // Bottom-left triangle 2, 4, 7.
            f.addAreaFromMarkers(new int[] { 2, 4, 7 } );
            // Top-left triangle 4, 0, 5.
            f.addAreaFromMarkers(new int[] { 4, 0, 5 } );
            // Top-right triangle 6, 5, 1.
            f.addAreaFromMarkers(new int[] { 6, 5, 1 } );
            // Bottom-right triangle 7, 6, 3.
            f.addAreaFromMarkers(new int[] { 7, 6, 3 } );

            // Centre diamond 7, 4, 5, 6, added after the four triangles, so it is the fifth area.
            f.addAreaFromMarkers(new int[] { 7, 4, 5, 6 } );
            break;
        // Three pieces fanning out from corner 0 to marker 4 (0.5, 1) on the bottom edge and
        // marker 5 (1, 2/3) on the right edge.
        case 153:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(half, one, true, false, false, false),                        // 4
                    new CMarker(one, 2.0f / 3, false, true, false, false),                    // 5
            });
            // Left triangle 2, 0, 4.
            f.addAreaFromMarkers(new int[] { 2, 0, 4 } );
            // Middle quad 4, 0, 5, 3.
            f.addAreaFromMarkers(new int[] { 4, 0, 5, 3} );
            // Top-right triangle 5, 0, 1.
            f.addAreaFromMarkers(new int[] { 5, 0, 1} );
            break;
        // Three pieces meeting at the centre marker 4: two upper pieces split at 5 (0.5, 0), and a
        // bottom triangle from corner 2 to 4 to corner 3.
        case 154:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(half, half, true, true, false, false),                        // 4
                    new CMarker(half, 0, false, false),                                       // 5
            });
            // Upper-left piece 2, 0, 5, 4, which reaches down the left edge to corner 2.
            f.addAreaFromMarkers(new int[] { 2, 0, 5, 4 } );
            // Upper-right piece 4, 5, 1, 3.
            f.addAreaFromMarkers(new int[] { 4, 5, 1, 3} );
            // Bottom triangle 2, 4, 3.
            f.addAreaFromMarkers(new int[] { 2, 4, 3} );
            break;
        // Case 154 mirrored top to bottom: a top triangle 4, 0, 1 and two lower pieces split at 5
        // (0.5, 1).
        case 155:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(half, half, true, true, false, false),                        // 4
                    new CMarker(half, one, false, false),                                     // 5
            });
            // Lower-left piece 2, 0, 4, 5.
            f.addAreaFromMarkers(new int[] { 2, 0, 4, 5 } );
            // Lower-right piece 5, 4, 1, 3.
            f.addAreaFromMarkers(new int[] { 5, 4, 1, 3} );
            // Top triangle 4, 0, 1.
            f.addAreaFromMarkers(new int[] { 4, 0, 1} );
            break;
        // Three pieces meeting at the centre marker 5: two upper pieces split at 4 (0.5, 0), and a
        // bottom piece whose top edge runs from 6 (0, 2/3) through 5 to 7 (1, 1/3). Marker 7 is on
        // the right edge but sets neither flag; marker 6 on the left edge sets the second.
        case 156:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(half, 0, false, false),                                       // 4
                    new CMarker(half, half, true, true, false, false),                        // 5
                    new CMarker(0, 2.0f / 3, false, true, false, false),                      // 6
                    new CMarker(one, 1.0f / 3, false, false),                                 // 7
            });
            // Bottom piece 2, 6, 5, 7, 3.
            f.addAreaFromMarkers(new int[] { 2, 6, 5, 7, 3 } );
            // Upper-left piece 6, 0, 4, 5.
            f.addAreaFromMarkers(new int[] { 6, 0, 4, 5 } );
            // Upper-right piece 5, 4, 1, 7.
            f.addAreaFromMarkers(new int[] { 5, 4, 1, 7 } );
            break;
        // A diagonal band from 4 (0, 0.5) on the left edge and corner 1, down to 5 (1/3, 1) and
        // corner 2, between a top-left triangle and a right triangle 5, 1, 3.
        case 157:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, half, false, true, false, false),                          // 4
                    new CMarker(1.0f / 3, one, true, false, false, false),                    // 5
            });
            // Top-left triangle 4, 0, 1.
            f.addAreaFromMarkers(new int[] { 4, 0, 1} );
            // Band 2, 4, 1, 5.
            f.addAreaFromMarkers(new int[] { 2, 4, 1, 5} );
            // Right triangle 5, 1, 3.
            f.addAreaFromMarkers(new int[] { 5, 1, 3} );
            break;
        // Three pieces fanning out from corner 3 (1, 1) to 4 (0, 0.25) on the left edge and 5
        // (0.5, 0) on the top edge. Every area list in this case starts or ends at 3.
        case 158:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0, 0.25f, false, true, false, false),                         // 4
                    new CMarker(half, 0, true, false, false, false),                          // 5
            });
            f.addAreaFromMarkers(new int[] { 2, 4, 3} );
            f.addAreaFromMarkers(new int[] { 3, 4, 0, 5} );
            f.addAreaFromMarkers(new int[] { 3, 5, 1} );
            break;
        // Three pieces fanning out from corner 2 (0, 1) to 4 (2/3, 0) on the top edge and 5 (1,
        // 0.5) on the right edge.
        case 159:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(2.0f / 3, 0, true, false, false, false),                      // 4
                    new CMarker(one, half, false, true, false, false),                        // 5
            });
            f.addAreaFromMarkers(new int[] { 2, 0, 4} );
            f.addAreaFromMarkers(new int[] { 2, 4, 1, 5} );
            f.addAreaFromMarkers(new int[] { 2, 5, 3} );
            break;
        // Pinwheel of four quads around the centre marker 4. Each edge has one split marker:
        // offset on the top (x 0.25) and bottom (x 0.75) edges, and centred on the sides.
        case 160:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(half, half, true, true),                                      // 4
                    new CMarker(0.25f, 0, true, false),                                       // 5
                    new CMarker(one, half, false, true),                                      // 6
                    new CMarker(0.75f, one, true, false),                                     // 7
                    new CMarker(0, half, false, true),                                        // 8
            });
            // Top-left quad 0, 5, 4, 8. Lists in this case start at a corner or edge marker and go
            // around the quad.
            f.addAreaFromMarkers(new int[] { 0, 5, 4, 8 });
            f.addAreaFromMarkers(new int[] { 5, 1, 6, 4 });
            f.addAreaFromMarkers(new int[] { 4, 6, 3, 7 });
            f.addAreaFromMarkers(new int[] { 8, 4, 7, 2 });
            break;
        // Four edge pieces around a slanted centre band. The band 9, 5, 6, 8 joins the left-edge
        // mid-point 9 and the right-edge mid-point 6 through 5 (0.75, 0.25) and 8 (0.25, 0.75).
        // Cuts from 4 (0.75, 0) and 7 (0.25, 1) split the regions above and below the band. Cases
        // 162 and 166 use the same five index lists with other positions.
        case 161:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0.75f, 0, true, false),                                       // 4
                    new CMarker(0.75f, 0.25f, true, true),                                    // 5
                    new CMarker(one, half, false, true),                                      // 6
                    new CMarker(0.25f, one, true, false),                                     // 7
                    new CMarker(0.25f, 0.75f, true, true),                                    // 8
                    new CMarker(0, half, false, true),                                        // 9
            });
            // Top-left piece 0, 4, 5, 9.
            f.addAreaFromMarkers(new int[] { 0, 4, 5, 9 });
            // Top-right piece 4, 1, 6, 5.
            f.addAreaFromMarkers(new int[] { 4, 1, 6, 5 });
            // Bottom-right piece 8, 6, 3, 7.
            f.addAreaFromMarkers(new int[] { 8, 6, 3, 7 });
            // Bottom-left piece 9, 8, 7, 2.
            f.addAreaFromMarkers(new int[] { 9, 8, 7, 2 });
            // Centre band, added last.
            f.addAreaFromMarkers(new int[] { 9, 5, 6, 8 });
            break;
        case 162:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(half, 0, true, false),                                        // 4
                    new CMarker(half, 0.25f, true, true),                                     // 5
                    new CMarker(one, half, false, true),                                      // 6
                    new CMarker(half, one, true, false),                                      // 7
                    new CMarker(half, 0.75f, true, true),                                     // 8
                    new CMarker(0, half, false, true),                                        // 9
            });
            f.addAreaFromMarkers(new int[] { 0, 4, 5, 9 });
            f.addAreaFromMarkers(new int[] { 4, 1, 6, 5 });
            f.addAreaFromMarkers(new int[] { 8, 6, 3, 7 });
            f.addAreaFromMarkers(new int[] { 9, 8, 7, 2 });
            f.addAreaFromMarkers(new int[] { 9, 5, 6, 8 });
            break;   
        case 163:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(one, 0.2f, false, true),                                      // 4
                    new CMarker(one, half, false, true),                                      // 5
                    new CMarker(0, fourFifths, false, true),                                  // 6
                    new CMarker(0, half, false, true),                                        // 7
            });
            f.addAreaFromMarkers(new int[] { 0, 1, 4, 7});
            f.addAreaFromMarkers(new int[] { 7, 4, 5, 6});
            f.addAreaFromMarkers(new int[] { 6, 5, 3, 2});
            break;
        case 164:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(one, 0.2f, false, true),                                      // 4
                    new CMarker(one, 0.7f, false, true),                                      // 5
                    new CMarker(0, fourFifths, false, true),                                  // 6
                    new CMarker(0, 0.3f, false, true),                                        // 7
            });
            f.addAreaFromMarkers(new int[] { 0, 1, 4, 7});
            f.addAreaFromMarkers(new int[] { 7, 4, 5, 6});
            f.addAreaFromMarkers(new int[] { 6, 5, 3, 2});
            break;
        case 165:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0.7f, 0.0f, true, false),                                     // 4
                    new CMarker(0.5f, 0.2f, true, true),                                      // 5
                    new CMarker(one, 0.7f, false, true),                                      // 6
                    new CMarker(0.8f, half, true, true),                                      // 7
                    new CMarker(0.3f, one, true, false),                                      // 8
                    new CMarker(0.5f, fourFifths, true, true),                                // 9
                    new CMarker(0, 0.3f, false, true),                                        // 10
                    new CMarker(0.2f, half, true, true),                                      // 11
            });
            f.addAreaFromMarkers(new int[] { 0, 4, 5, 11, 10});
            f.addAreaFromMarkers(new int[] { 4, 1, 6, 7, 5});
            f.addAreaFromMarkers(new int[] { 7, 6, 3, 8, 9});
            f.addAreaFromMarkers(new int[] { 10, 11, 9, 8, 2});
            f.addAreaFromMarkers(new int[] { 11, 5, 7, 9});
            break;
        case 166:
            f.addMarkerArray(new CMarker[]{
                    new CMarker(0, 0, false, false),                                          // 0
                    new CMarker(one, 0, false, false),                                        // 1
                    new CMarker(0, one, false, false),                                        // 2
                    new CMarker(one, one, false, false),                                      // 3
                    new CMarker(0.25f, 0, true, false),                                       // 4
                    new CMarker(0.25f, 0.15f, true, true),                                    // 5
                    new CMarker(one, 0.30f, false, true),                                     // 6
                    new CMarker(0.75f, one, true, false),                                     // 7
                    new CMarker(0.75f, 0.85f, true, true),                                    // 8
                    new CMarker(0, 0.7f, false, true),                                        // 9
            });
            f.addAreaFromMarkers(new int[] { 0, 4, 5, 9});
            f.addAreaFromMarkers(new int[] { 4, 1, 6, 5});
            f.addAreaFromMarkers(new int[] { 8, 6, 3, 7});
            f.addAreaFromMarkers(new int[] { 9, 8, 7, 2});
            f.addAreaFromMarkers(new int[] { 9, 5, 6, 8});
            break;
        case 167:
            f.addMarkerArray(new CMarker[] {
                    new CMarker(0, 0, false, false),                                        // 0
                    new CMarker(one, 0, false, false),                                      // 1
                    new CMarker(0, one, false, false),                                      // 2
                    new CMarker(one, one, false, false),                                    // 3
                    new CMarker(0.03f, 0, false, false),                                    // 4
                    new CMarker(0.21f, 0, false, false),                                    // 5
                    new CMarker(0.31f, 0, false, false),                                    // 6
                    new CMarker(half, 0, false, false),                                     // 7
                    new CMarker(0.60f, 0, false, false),                                    // 8
                    new CMarker(0, 0.1f, false, false),                                     // 9
                    new CMarker(0.26f, 0.05f, false, false),                                // 10
                    new CMarker(0.55f, 0.05f, false, false),                                // 11
                    new CMarker(0.11f, 0.21f, false, false),                                // 12
                    new CMarker(0.4f, 0.2f, false, false),                                  // 13
                    new CMarker(one, 0.15f, false, false),                                  // 14
                    new CMarker(0.25f, 0.35f, false, false),                                // 15
                    new CMarker(0.82f, 0.32f, false, false),                                // 16
                    new CMarker(0.14f, 0.46f, false, false),                                // 17
                    new CMarker(one, half, false, false),                                   // 18
                    new CMarker(0, 0.6f, false, false),                                     // 19
                    new CMarker(0.35f, 0.68f, false, false),                                // 20
                    new CMarker(0, 0.75f, false, false),                                    // 21
                    new CMarker(0.14f, 0.89f, false, false),                                // 22
                    new CMarker(0.57f, 0.91f, false, false),                                // 23
                    new CMarker(0.245f, one, false, false),                                 // 24
                    new CMarker(0.47f, one, false, false),                                  // 25
                    new CMarker(0.66f, one, false, false),                                  // 26
                    new CMarker(one, 0.51f, false, false),                                  // 27
                    new CMarker(0, 0.03f, false, false),                                    // 28
            });
            f.addAreaFromMarkers(new int[] { 4, 5, 10, 12, 9, 28});
            f.addAreaFromMarkers(new int[] { 6, 7, 11, 13, 10});
            f.addAreaFromMarkers(new int[] { 8, 1, 14, 16, 11});
            f.addAreaFromMarkers(new int[] { 9, 12, 15, 17, 19});
            f.addAreaFromMarkers(new int[] { 12, 10, 13, 15});
            f.addAreaFromMarkers(new int[] { 17, 15, 13, 11, 16, 18, 27, 23, 20});
            f.addAreaFromMarkers(new int[] { 14, 18, 16});
            f.addAreaFromMarkers(new int[] { 19, 17, 20, 22, 21});
            f.addAreaFromMarkers(new int[] { 21, 22, 24, 2});
            f.addAreaFromMarkers(new int[] { 24, 22, 20, 23, 25});
            f.addAreaFromMarkers(new int[] { 25, 23, 26});
            f.addAreaFromMarkers(new int[] { 26, 23, 27, 3});
            break;
        default:
            break;
        }
        f.releaseMarkers();
        return f;
    }

    // Builds a predefined layout: markers in normalized coordinates, areas as quads of marker indices.
    private FrameRenderer buildLayout(final int index) {
        FrameRenderer frame = new FrameRenderer();
        frame.setLayoutMode(index);
        switch (index) {
            case 0:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{2, 0, 1, 3});
                break;
            case 1:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.0F, false, false), new CMarker(1.0F, 0.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 0.5F, false, true, false, true),
                        new CMarker(1.0F, 0.5F, false, true, false, true), new CMarker(0.5F, 1.0F, true, false),
                        new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 0.5F, false, false, true, true),
                        new CMarker(0.5F, 0.5F, false, false, true, true)});
                frame.addAreaFromMarkers(new int[]{4, 0, 7, 8});
                frame.addAreaFromMarkers(new int[]{9, 7, 1, 5});
                frame.addAreaFromMarkers(new int[]{2, 4, 8, 6});
                frame.addAreaFromMarkers(new int[]{6, 9, 5, 3});
                break;
            case 2:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.0F, 0.5F, false, true),
                        new CMarker(1.0F, 0.5F, false, false, false, true), new CMarker(0.0F, 0.0F, false, false),
                        new CMarker(1.0F, 0.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{0, 2, 3, 1});
                frame.addAreaFromMarkers(new int[]{5, 0, 1, 4});
                break;
            case 3:
                frame.addMarkerArray(new CMarker[]{new CMarker(0.5F, 0.0F, false, false, true, false),
                        new CMarker(0.5F, 1.0F, true, false), new CMarker(0.0F, 0.0F, false, false),
                        new CMarker(1.0F, 0.0F, false, false), new CMarker(1.0F, 1.0F, false, false),
                        new CMarker(0.0F, 1.0F, false, false)});
                frame.addAreaFromMarkers(new int[]{5, 2, 0, 1});
                frame.addAreaFromMarkers(new int[]{1, 0, 3, 4});
                break;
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
                frame.addAreaFromMarkers(new int[]{2, 0, 4, 5});
                frame.addAreaFromMarkers(new int[]{8, 4, 6, 9});
                frame.addAreaFromMarkers(new int[]{9, 6, 1, 10});
                frame.addAreaFromMarkers(new int[]{5, 8, 11, 7});
                frame.addAreaFromMarkers(new int[]{7, 11, 10, 3});
                break;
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
                frame.addAreaFromMarkers(new int[]{8, 0, 4, 9});
                frame.addAreaFromMarkers(new int[]{9, 4, 6, 10});
                frame.addAreaFromMarkers(new int[]{2, 8, 11, 5});
                frame.addAreaFromMarkers(new int[]{5, 11, 10, 7});
                frame.addAreaFromMarkers(new int[]{7, 6, 1, 3});
                break;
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
                frame.addAreaFromMarkers(new int[]{4, 0, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 8, 9});
                frame.addAreaFromMarkers(new int[]{11, 8, 5, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 9, 10});
                frame.addAreaFromMarkers(new int[]{10, 11, 7, 3});
                break;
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
                frame.addAreaFromMarkers(new int[]{4, 0, 8, 9});
                frame.addAreaFromMarkers(new int[]{11, 8, 1, 5});
                frame.addAreaFromMarkers(new int[]{6, 4, 9, 10});
                frame.addAreaFromMarkers(new int[]{10, 11, 5, 7});
                frame.addAreaFromMarkers(new int[]{2, 6, 7, 3});
                break;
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
                frame.addAreaFromMarkers(new int[]{4, 0, 6, 10});
                frame.addAreaFromMarkers(new int[]{10, 6, 8, 11});
                frame.addAreaFromMarkers(new int[]{11, 8, 1, 5});
                frame.addAreaFromMarkers(new int[]{2, 4, 12, 7});
                frame.addAreaFromMarkers(new int[]{7, 12, 13, 9});
                frame.addAreaFromMarkers(new int[]{9, 13, 5, 3});
                break;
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
                frame.addAreaFromMarkers(new int[]{6, 0, 4, 10});
                frame.addAreaFromMarkers(new int[]{8, 6, 10, 11});
                frame.addAreaFromMarkers(new int[]{2, 8, 11, 5});
                frame.addAreaFromMarkers(new int[]{12, 4, 1, 7});
                frame.addAreaFromMarkers(new int[]{13, 12, 7, 9});
                frame.addAreaFromMarkers(new int[]{5, 13, 9, 3});
                break;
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
                frame.linkMarkers(2, new int[]{4, 5});
                frame.linkMarkers(3, new int[]{4, 5});
                frame.linkMarkers(4, new int[]{2, 3});
                frame.linkMarkers(5, new int[]{2, 3});
                frame.linkMarkers(6, new int[]{8, 9});
                frame.linkMarkers(7, new int[]{8, 9});
                frame.linkMarkers(8, new int[]{6, 7});
                frame.linkMarkers(9, new int[]{6, 7});
                break;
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
                frame.linkMarkers(2, new int[]{4, 5});
                frame.linkMarkers(3, new int[]{4, 5});
                frame.linkMarkers(4, new int[]{2, 3});
                frame.linkMarkers(5, new int[]{2, 3});
                frame.linkMarkers(6, new int[]{8, 9});
                frame.linkMarkers(7, new int[]{8, 9});
                frame.linkMarkers(8, new int[]{6, 7});
                frame.linkMarkers(9, new int[]{6, 7});
                break;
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
            default:
                break;
        }
        frame.releaseMarkers();
        return frame;
    }

    public static int typeFor(final int index) {
        if (index == 0) {
            return 75;
        }
        return 68;
    }

    public static LayoutFactory getInstance() {
        if (instance == null) {
            instance = new LayoutFactory();
        }
        return instance;
    }

    public static boolean isExtended(final int index) {
        return index >= 100;
    }

    public static boolean isBasic(final int index) {
        return index < 75;
    }

    public static boolean isSpecialRange(final int index) {
        return index >= 100 && index <= 108 || index == 167;
    }

    public FrameRenderer getLayout(final int index) {
        if (isExtended(index)) {
            return createFrame(index);
        }
        return buildLayout(index);
    }

    public int getType() {
        return typeFor(counter);
    }

    public int getIndex() {
        return counter;
    }

    public void setIndex(final int index) {
        this.counter = index;
    }
}
