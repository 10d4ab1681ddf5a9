/*
 * Paints decorative frames onto an Android bitmap. Each frame is cut into numbered part images
 * that are scaled to the picture and placed with Matrix transforms as corner pieces, side pieces
 * and repeated tiles. render picks one of two sources: ids inside one of the frameStarts/frameEnds
 * groups load their parts from pack files, and every other id loads them from app resources. Both
 * routes then dispatch on the frame's type or part count to a layout method. The layout methods
 * share mutable fields: the part-size caches, the unit scales set by updateScales, the flipped
 * orientation that must be set before any part is loaded, and the inner picture rectangle handed
 * to storeDrawRect. A few frame types skip the parts and rewrite pixels through EffectAlgorithm or
 * PipEffectTask, and frames without resource ids get a plain two-colour border.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import com.ixlevia.telmelix.algorithm.EffectAlgorithm;
import com.ixlevia.telmelix.algorithm.PipEffectTask;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Frame;
import com.ixlevia.telmelix.data.FrameCookies;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.EditableImage;

import app.effects.FrameIdTable;

public class FrameBuilder extends FrameBuilder2 {
    /**
     * Lower bounds of the id groups that render sends to the file route. render tests
     * frameStarts[i] < frameType < frameEnds[i], so both bounds are exclusive, and the group index
     * i is what loadFrameFiles turns into a pack. For example, id 1105 falls in group 0 because
     * 1100 < 1105 < 1116, while 1100 itself fails group 0's test.
     */
    static final int[] frameStarts = {1100, 1200, 1300, 1400, 2000, 2100, 2200, 2300, 2400, 2500,
            FrameIdTable.range1041[0] - 1, FrameIdTable.range1501[0] - 1,
            FrameIdTable.range1227[0] - 1, FrameIdTable.range2920[0] - 1};

    /**
     * Upper bounds, paired index by index with frameStarts. The -1 on the table starts and the +1
     * on most table ends widen each range by one, so the range's own first and last ids still
     * match under the strict comparison in render.
     */
    static final int[] frameEnds = {1116, 1226, 1324, 1416, 2016, 2118, 2212, 2316, 2416, 2513,
            FrameIdTable.range1041[1] + 1, FrameIdTable.range1501[1] + 1,
            FrameIdTable.range1241[1], FrameIdTable.range2920[1] + 1};

    /**
     * Frame id for which drawPartsFrame never turns on isScaled, so its side pieces always keep
     * their uniform scale.
     */
    private static final int excludedFrameId = FrameIdTable.range1227[0];

    /**
     * Full paths of the current frame's part files, indexed by part number minus one. Filled by
     * loadFrameFiles and read only while fromResources is false.
     */
    private String[] frameFileNames;
    /**
     * Cached natural part widths, indexed by part number minus one. Zero means not yet measured,
     * so getMarginSize fills entries lazily. loadFrameFiles and drawFrameByParts allocate a fresh
     * array before each layout that reads it, so sizes from an earlier frame are not reused.
     */
    private int[] marginCache;
    /**
     * Cached natural part heights, kept under the same rules as marginCache and filled by
     * getBaseSize.
     */
    private int[] sizeCache;
    /**
     * Resource ids of the parts on the resource route: the frame's landscape ids when
     * useAlternateSet is on, its default ids otherwise.
     */
    private int[] resIdsPrimary;
    /**
     * Portrait resource ids. The size getters and decodeScaledBitmap read these in place of
     * resIdsPrimary while useSecondSet is on.
     */
    private int[] resIdsSecondary;
    /**
     * Chosen by drawFrameByParts from the image orientation and the sets the frame has; switches
     * the resource-based size and decode lookups to resIdsSecondary.
     */
    private boolean useSecondSet;
    /**
     * When on, drawFrameByParts takes resIdsPrimary from the frame's landscape ids.
     */
    private boolean useAlternateSet;
    /**
     * Gates the inner-picture rectangle in drawPartsFrame and drawSixFrame. It is set from
     * FrameIdTable on the file route and forced off on the resource route.
     */
    private boolean hasCropFlag;
    /**
     * Scale from part 1's natural height to the image side the frame runs along. computePartSize
     * multiplies side and center part widths by it.
     */
    private float unitSide;
    /**
     * Part 1's height divided by the top corner's height, so image side / unitTop is the top
     * strip's thickness in pixels.
     */
    private float unitTop;
    /**
     * Part 1's height divided by the bottom corner's height; image side / unitBottom is the bottom
     * strip's thickness.
     */
    private float unitBottom;
    /**
     * Options of the current render call, possibly null. They supply the opacity for
     * applyAlphaEffect and the draw-inside-frame switch read by storeDrawRect.
     */
    private FrameCookies cookies;
    /**
     * True on the resource route and false on the file route. It decides where getBaseSize,
     * getMarginSize and decodeScaledBitmap read part data.
     */
    private boolean fromResources;
    /**
     * Set for frame type 1. In drawPartsFrame such frames leave part 5 out of the horizontal ratio
     * and pin the bottom-right part to the image's far edge.
     */
    private boolean isTypeOne = false;
    /**
     * Set by each layout when the fixed pieces at natural scale would be wider than the image
     * allows. The pieces are then squeezed along the run instead of scaled uniformly.
     */
    private boolean isScaled = false;

    /**
     * Tells computePartSize how to derive a part's decode size. Sides fill the full image side,
     * top and bottom pieces take their strip's share of it, and center pieces either fill the gap
     * between the strips or keep their own aspect. Unknown keeps the natural size.
     */
    private enum PartsLocation {
        LeftRight, Top, Bottom, Center, CenterTopBottom, Unknown
    }

    /**
     * Builds a frame of up to twelve parts on src. Parts 1 and 5 are the left and right sides, 2
     * and 4 the top corners with part 3 tiled between them, and 8 and 6 the bottom corners with
     * part 7 tiled between them. Parts 9 to 12 are extras drawn only when count reaches them. Each
     * section records edges (sideWidth, rightSide, xEnd, yStart2) that later pieces are placed
     * against, so the section order matters. Returns src itself.
     */
    private Bitmap drawPartsFrame(int count, Bitmap src, Bitmap srcFrame, PixelTaskListener pixelTask) {
        Bitmap result = src;
        Rect draw2Rect;
        // Frame record whose type decides where the extra pieces 9 to 12 are placed.
        Frame frame = FrameIdTable.getInstance().getItem(frameType);

        // Width of the fixed pieces (left side, both top corners and, except for type one, the
        // right side) over the left side's height. Comparing it with the image aspect tells
        // whether the pieces fit side by side at natural scale.
        float frameRatio;
        if (isTypeOne)
            frameRatio = (getMarginSize(1) + getMarginSize(2) + getMarginSize(4)) / getBaseSize(1);
        else
            frameRatio = (getMarginSize(1) + getMarginSize(2) + getMarginSize(4) + getMarginSize(5)) / getBaseSize(1);
        // Must run before updateScales and every loadPart, because it sets flipped, which decides
        // which image side the frame runs along.
        float srcRatio = computeAspectRatio(result);
        // Parts 2 and 8 are the top and bottom corners; their heights set the strip thickness that
        // computePartSize uses.
        updateScales(result, 1, 2, 8);
        // Example: pieces totalling 1.5 times the side height against a 4:3 image (ratio 1.33)
        // turn isScaled on.
        isScaled = ((frameRatio > srcRatio) && frameType != excludedFrameId);
        // Image side per pixel of part 1's natural height; used to cap how wide a squeezed side
        // piece may get.
        float frameScale = flipped ? (result.getWidth() / getBaseSize(1)) : (result.getHeight() / getBaseSize(1));
        Bitmap srcCopy;
        boolean flag = false;

        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        Rect draw1Rect = new Rect();
        draw2Rect = draw1Rect;
        // The inner rectangle is the picture area left free by the side pieces and the top and
        // bottom strips. It is only computed and recorded when the frame has a crop and nothing
        // has been drawn yet.
        if (hasCropFlag && !drawn) {
            if (flipped) {
                // Flipped frames run down the image, so the strips sit at the left and right and
                // the side pieces at the top and bottom. Each inset is a natural part size times
                // image width over part 1's height.
                draw1Rect.left = (int) (getBaseSize(8) / (getBaseSize(1) / result.getWidth()));
                draw1Rect.right = result.getWidth() - (int) (getBaseSize(2) / (getBaseSize(1) / result.getWidth()));
                draw1Rect.top = (int) (getMarginSize(1) / (getBaseSize(1) / result.getWidth()));
                draw1Rect.bottom = result.getHeight() - (int) (getMarginSize(5) / (getBaseSize(1) / result.getWidth()));

            } else {
                if (isScaled) {
                    // With the squeeze on, the horizontal insets use the same scale the side
                    // pieces get below: about 101 % of the width divided by the fixed pieces'
                    // natural total width.
                    final float[] first = computePartSize(1, PartsLocation.LeftRight, result, 2, 8, flag);
                    final float[] second = computePartSize(5, PartsLocation.LeftRight, result, 2, 8, flag);
                    float scale = (result.getWidth() + (result.getWidth() / 100)) / (first[1] * frameRatio);
                    draw1Rect.left = (int) (first[0] * scale);
                    draw1Rect.right = (int) (result.getWidth() - (second[0] * scale));
                } else {
                    // Natural size times height over part 1's height. For example, a 60-pixel side
                    // on a 400-pixel part over a 1200-pixel image gives 180.
                    draw1Rect.left = (int) (getMarginSize(1) / (getBaseSize(1) / result.getHeight()));
                    draw1Rect.right = result.getWidth() - (int) (getMarginSize(5) / (getBaseSize(1) / result.getHeight()));
                }
                draw1Rect.top = (int) (getBaseSize(2) / (getBaseSize(1) / result.getHeight()));
                draw1Rect.bottom = result.getHeight() - (int) (getBaseSize(8) / (getBaseSize(1) / result.getHeight()));
            }

            storeDrawRect(draw1Rect);

            // The picture goes down before any frame piece, so the pieces cover its edges. Without
            // srcFrame a snapshot of src is drawn, since src is also the canvas target.
            if (srcFrame == null) {
                canvas.drawBitmap(Bitmap.createBitmap(result), createMatrix(draw1Rect, result.getWidth(), result.getHeight()), paint);
            } else {
                srcCopy = srcFrame;
                canvas.drawBitmap(srcCopy, createMatrix(draw1Rect, result.getWidth(), result.getHeight()), paint);
            }
        }

        // left
        PartsLocation side = PartsLocation.LeftRight;
        // Sized as a side piece: its height equals the image side and its width is scaled by
        // unitSide.
        Bitmap bmp = loadPart(1, side, result, 2, 8);
        float scaleX;
        float scaleY;
        float scaleOffset = 0;
        int sideWidth;

        // Flipped matrices apply scale, then translate, then a 90 degree clockwise rotation about
        // the origin. The part's x axis runs down the image, and a translation (a, -b) ends at
        // image position (b, a). So scaleY and scaleX swap roles, and the frame's top edge lands
        // along the image's right side.
        if (flipped) {
            if (isScaled) {
                scaleX = result.getWidth() / (float) bmp.getHeight();
                // Squeezed scale across the run: about 101 % of the run length divided by the
                // natural total width of the fixed pieces, so the pieces just meet. Example: a
                // 1000-pixel run with pieces totalling 1500 gives 1010 / 1500 ≈ 0.67.
                scaleY = (result.getHeight() + (result.getHeight() / 100)) / (bmp.getHeight() * frameRatio);
                // On the resource route only, a squeezed side piece is capped at the top tile's
                // natural height times frameScale. scaleOffset keeps the cap factor so the top
                // section can undo it for the corners and tiles.
                if (bmp.getWidth() * scaleY > getBaseSize(3) * frameScale && fromResources) {
                    scaleOffset = (((getBaseSize(3) * frameScale)) / (bmp.getWidth() * scaleY));
                    scaleY *= scaleOffset;
                }

                // Side thickness along the run; the top and bottom corners start at this offset.
                sideWidth = (int) (bmp.getWidth() * scaleY);
            } else {
                scaleX = result.getWidth() / (float) bmp.getHeight();
                scaleY = scaleX;
                sideWidth = (int) (bmp.getWidth() * scaleX);
            }

            // Shifting by minus the scaled height before the rotation makes the piece cover x from
            // 0 to its scaled height, which is the full image width here, starting at the top.
            matrix.setTranslate(0, -bmp.getHeight() * scaleX);
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
        } else {
            if (isScaled) {
                scaleY = result.getHeight() / (float) bmp.getHeight();
                scaleX = (result.getWidth() + (result.getWidth() / 100)) / (bmp.getHeight() * frameRatio);
                if (bmp.getWidth() * scaleX > getBaseSize(3) * frameScale && fromResources) {
                    scaleOffset = (((getBaseSize(3) * frameScale)) / (bmp.getWidth() * scaleX));
                    scaleX *= scaleOffset;
                }
                sideWidth = (int) (bmp.getWidth() * scaleX);
            } else {
                // Uniform scale that maps part 1 onto the image height. Since the part was decoded
                // at that height, this is close to 1.
                scaleX = result.getHeight() / (float) bmp.getHeight();
                scaleY = scaleX;
                sideWidth = (int) (bmp.getWidth() * scaleY);
            }
            matrix.setTranslate(0, 0);
            matrix.preScale(scaleX, scaleY);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        //right
        bmp = loadPart(5, side, result, 2, 8);
        // Left edge of the right side piece along the run; the top-right and bottom-right corners
        // end at it.
        int rightSide;
        if (flipped) {
            matrix.setTranslate(result.getHeight() - bmp.getWidth() * scaleY, -bmp.getHeight() * scaleX);
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
            rightSide = (int) (result.getHeight() - bmp.getWidth() * scaleY);
        } else {
            // The right side ends flush with the image edge.
            matrix.setTranslate(result.getWidth() - bmp.getWidth() * scaleX, 0);
            matrix.preScale(scaleX, scaleY);
            rightSide = (int) (result.getWidth() - bmp.getWidth() * scaleX);
        }
        draw2Rect.right = rightSide;
        canvas.drawBitmap(bmp, matrix, paint);

        // top
        side = PartsLocation.Top;
        // Top corners are sized as strips: height is the image side / unitTop, and width keeps the
        // part's aspect.
        bmp = loadPart(2, side, result, 2, 8);
        int x;
        int xEnd;
        if (flipped) {
            // Undoes the side-piece cap so the corners and tiles use the full squeezed scale. The
            // right side piece above was still drawn with the capped value.
            if (scaleOffset != 0) {
                scaleY /= scaleOffset;
            }
            matrix.setTranslate(sideWidth, -result.getWidth());
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
            // x is where the top tiles start, right after the top-left corner. xEnd is the strip's
            // thickness, used later to place middle pieces just below it.
            x = sideWidth + (int) (bmp.getWidth() * scaleY);
            xEnd = (int) (bmp.getHeight() * scaleX);
        } else {
            if (scaleOffset != 0) {
                scaleX /= scaleOffset;
            }
            matrix.setTranslate(sideWidth, 0);
            matrix.preScale(scaleX, scaleY);
            x = sideWidth + (int) (bmp.getWidth() * scaleX);
            xEnd = (int) (bmp.getHeight() * scaleY);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        // top right
        bmp = loadPart(4, side, result, 2, 8);
        int topEnd;
        if (flipped) {
            // The +1 moves the corner one pixel past the right side's edge. topEnd is the corner's
            // left edge, where the tiles must stop.
            matrix.setTranslate(rightSide - bmp.getWidth() * scaleY + 1, -result.getWidth());
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
            topEnd = (int) (rightSide - bmp.getWidth() * scaleY) + 1;
        } else {
            matrix.setTranslate(rightSide - bmp.getWidth() * scaleX + 1, 0);
            matrix.preScale(scaleX, scaleY);
            topEnd = (int) (rightSide - bmp.getWidth() * scaleX) + 1;
        }
        canvas.drawBitmap(bmp, matrix, paint);

        bmp = loadPart(3, side, result, 2, 8);
        // Tiles part 3 across the gap. Each tile goes at x until the next would overrun topEnd +
        // 1; that last one is placed to end exactly there, overlapping the previous tile. Example:
        // x = 100, topEnd = 400 and a 70-pixel tile give tiles at 100, 170, 240 and 310, then one
        // at 331, and x jumps to 450, which ends the loop.
        while (x <= topEnd + 1) {
            if (flipped) {
                if (x + bmp.getWidth() * scaleY <= topEnd + 1 || (int) (bmp.getWidth() * scaleY) <= 1) {
                    matrix.setTranslate(x, -result.getWidth());
                } else {
                    matrix.setTranslate(topEnd + 1 - bmp.getWidth() * scaleY, -result.getWidth());
                }
                matrix.postRotate(90);
                matrix.preScale(scaleY, scaleX);
            } else {
                if (x + bmp.getWidth() * scaleX <= topEnd + 1 || (int) (bmp.getWidth() * scaleX) <= 1) {
                    matrix.setTranslate(x, 0);
                } else {
                    matrix.setTranslate(topEnd + 1 - bmp.getWidth() * scaleX, 0);
                }
                // A tile scaled below one pixel wide is drawn with a fixed x scale of 0.5 instead
                // of scaleX.
                if (bmp.getWidth() * scaleX <= 1) {
                    matrix.preScale(0.5f, scaleY);
                } else {
                    matrix.preScale(scaleX, scaleY);
                }
            }
            canvas.drawBitmap(bmp, matrix, paint);
            // Advances by the scaled tile width. When truncation leaves x unchanged (a tile under
            // one pixel), it steps by one so the loop still ends.
            x = (x == (int) (x + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX))) ? ++x : (int) (x + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX));
        }

        // bottom
        side = PartsLocation.Bottom;
        // Bottom corners are sized from unitBottom.
        bmp = loadPart(8, side, result, 2, 8);
        int xStart2;
        float yBottom;
        if (flipped) {
            matrix.setTranslate(sideWidth, -bmp.getHeight() * scaleX);
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
            xStart2 = (int) (sideWidth + bmp.getWidth() * scaleY);
            yBottom = -bmp.getHeight() * scaleX;
        } else {
            // The bottom strip sits flush with the image's bottom edge; in flipped mode the same
            // shift puts it along the left edge.
            matrix.setTranslate(sideWidth, result.getHeight() - bmp.getHeight() * scaleY);
            matrix.preScale(scaleX, scaleY);
            xStart2 = (int) (sideWidth + bmp.getWidth() * scaleX);
            yBottom = result.getHeight() - bmp.getHeight() * scaleY;
        }
        // One pixel below the top of the bottom strip (in pre-rotation coordinates when flipped).
        // Pieces 9 to 12 are aligned to end against it.
        int yStart2 = (int) (yBottom + 1);
        canvas.drawBitmap(bmp, matrix, paint);

        // bottom right
        bmp = loadPart(6, side, result, 2, 8);
        int bottomEnd;
        if (flipped) {
            // Type one frames have no right side in their ratio, so the bottom-right corner sits
            // against the far edge of the image instead of against the right side piece.
            if (isTypeOne) {
                matrix.setTranslate(result.getHeight() - bmp.getWidth() * scaleY, -bmp.getHeight() * scaleX);
                bottomEnd = (int) (result.getHeight() - bmp.getWidth() * scaleY);
            } else {
                matrix.setTranslate(rightSide - bmp.getWidth() * scaleY + 1, -bmp.getHeight() * scaleX);
                bottomEnd = (int) (rightSide - bmp.getWidth() * scaleY) + 1;
            }
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
        } else {
            if (isTypeOne) {
                matrix.setTranslate(result.getWidth() - bmp.getWidth() * scaleX, result.getHeight() - bmp.getHeight() * scaleY);
                bottomEnd = (int) (result.getWidth() - bmp.getWidth() * scaleX);
            } else {
                matrix.setTranslate(rightSide - bmp.getWidth() * scaleX + 1, result.getHeight() - bmp.getHeight() * scaleY);
                bottomEnd = (int) (rightSide - bmp.getWidth() * scaleX) + 1;
            }
            matrix.preScale(scaleX, scaleY);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        bmp = loadPart(7, side, result, 2, 8);
        // Same tiling as the top, with part 7 between the bottom corners.
        while (xStart2 <= bottomEnd + 1) {
            if (flipped) {
                if (xStart2 + bmp.getWidth() * scaleY <= bottomEnd + 1 || (int) (bmp.getWidth() * scaleY) <= 1) {
                    matrix.setTranslate(xStart2, -bmp.getHeight() * scaleX);
                } else {
                    matrix.setTranslate(bottomEnd + 1 - bmp.getWidth() * scaleY, -bmp.getHeight() * scaleX);
                }
                matrix.postRotate(90);
                matrix.preScale(scaleY, scaleX);
            } else {
                if (xStart2 + bmp.getWidth() * scaleX <= bottomEnd + 1 || (int) (bmp.getWidth() * scaleX) <= 1) {
                    matrix.setTranslate(xStart2, result.getHeight() - bmp.getHeight() * scaleY);
                } else {
                    matrix.setTranslate(bottomEnd + 1 - bmp.getWidth() * scaleX, result.getHeight() - bmp.getHeight() * scaleY);
                }
                if (bmp.getWidth() * scaleX <= 1) {
                    matrix.preScale(0.5f, scaleY);
                } else {
                    matrix.preScale(scaleX, scaleY);
                }
            }
            canvas.drawBitmap(bmp, matrix, paint);
            // Same stepping rule as the top tiles, including the one-pixel step for sub-pixel
            // tiles.
            xStart2 = (xStart2 == (int) (xStart2 + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX))) ? ++xStart2 : (int) (xStart2 + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX));
        }


        // middle left
        int txP = sideWidth;
        // Any frame type other than -1 sizes pieces 9 and 10 with their own aspect; type -1
        // stretches them to fill the height between the strips.
        if ((frame.getType()) != -1)
            flag = true;
        else
            flag = false;
        // count is the frame's number of parts, so each extra piece is drawn only when the frame
        // lists it.
        if (count >= 9) {
            bmp = loadPart(9, flag ? PartsLocation.CenterTopBottom : PartsLocation.Center, result, 2, 8);
            if (flipped) {
                // A thousandth is added to the scale across the strip. The increase stays in
                // effect for pieces 10 to 12.
                scaleX += 0.001;
                // Piece 9's place depends on frame type. Types 4, 9, 18 and 13 put it at the left
                // above the bottom strip; 5 and 10 at the right below the top strip; 6 at the
                // right above the bottom strip; the rest at the left below the top strip. This
                // branch does the same in rotated coordinates.
                if (frame.getType() == 4 || frame.getType() == 9 || frame.getType() == 18 || frame.getType() == 13)
                    matrix.setTranslate(txP, yStart2 - bmp.getHeight() * scaleX);
                else if (frame.getType() == 5 || frame.getType() == 10)
                    matrix.setTranslate(rightSide - bmp.getWidth() * scaleY + 1, -result.getWidth() + xEnd);
                else if (frame.getType() == 6)
                    matrix.setTranslate(rightSide - bmp.getWidth() * scaleY + 1, yStart2 - bmp.getHeight() * scaleX);
                else if (frame.getType() == 14)
                    matrix.setTranslate(txP, -bmp.getHeight() * scaleX - xEnd - 1);
                else
                    matrix.setTranslate(txP, -bmp.getHeight() * scaleX - xEnd - 1);

                matrix.postRotate(90);
                matrix.preScale(scaleY, scaleX);
            } else {
                scaleY += 0.001;
                if (frame.getType() == 4 || frame.getType() == 9 || frame.getType() == 18 || frame.getType() == 13) {
                    matrix.setTranslate(txP, yStart2 - bmp.getHeight() * scaleY);
                } else if (frame.getType() == 5 || frame.getType() == 10) {
                    matrix.setTranslate(rightSide - bmp.getWidth() * scaleX + 1, xEnd);
                } else if (frame.getType() == 6) {
                    matrix.setTranslate(rightSide - bmp.getWidth() * scaleX + 1, yStart2 - bmp.getHeight() * scaleY);
                } else if (frame.getType() == 14) {
                    matrix.setTranslate(txP, xEnd);
                } else {
                    matrix.setTranslate(txP, xEnd);
                }

                matrix.preScale(scaleX, scaleY);
            }
            canvas.drawBitmap(bmp, matrix, paint);
        }

        // middle right
        if (count >= 10) {
            bmp = loadPart(10, flag ? PartsLocation.CenterTopBottom : PartsLocation.Center, result, 2, 8);
            // Piece 10: types 8, 9 and 10 put it at the right above the bottom strip, 13 at the
            // left below the top strip, and the rest at the right below the top strip.
            if (!flipped) {
                if (frame.getType() == 8 || frame.getType() == 9 || frame.getType() == 10)
                    matrix.setTranslate(rightSide - bmp.getWidth() * scaleX + 1, yStart2 - bmp.getHeight() * scaleY);
                else if (frame.getType() == 13)
                    matrix.setTranslate(txP, xEnd);
                else
                    matrix.setTranslate(rightSide - bmp.getWidth() * scaleX + 1, xEnd);
                matrix.preScale(scaleX, scaleY);
            } else {
                if (frame.getType() == 8) {
                    matrix.setTranslate(rightSide - bmp.getWidth() * scaleY + 1, yStart2 - bmp.getHeight() * scaleX);
                } else {
                    if (frame.getType() == 9 || frame.getType() == 10)
                        matrix.setTranslate(rightSide - bmp.getWidth() * scaleY + 1, yStart2 - bmp.getHeight() * scaleX);
                    else if (frame.getType() == 13)
                        matrix.setTranslate(txP, -bmp.getHeight() * scaleX - xEnd - 1);
                    else
                        matrix.setTranslate(rightSide - bmp.getWidth() * scaleY + 1, -bmp.getHeight() * scaleX - xEnd - 1);
                }
                matrix.postRotate(90);
                matrix.preScale(scaleY, scaleX);
            }
            canvas.drawBitmap(bmp, matrix, paint);
        }

        // center
        if (count >= 11) {
            bmp = loadPart(11, PartsLocation.CenterTopBottom, result, 2, 8);
            // Types 17 and 18 put piece 11 against the right side piece; every other type puts it
            // right after the left side. Either way it ends above the bottom strip.
            boolean alignRight = frame.getType() == 17 || frame.getType() == 18;
            if (flipped) {
                // Translate, then preScale, then postRotate composes to the same
                // rotate-translate-scale product as the other flipped pieces, because pre and post
                // calls act on opposite sides whatever their order.
                matrix.setTranslate(alignRight ? ((rightSide - bmp.getWidth() * scaleX) + 1) : txP, yStart2 - bmp.getHeight() * scaleX);
                matrix.preScale(scaleX, scaleY);
                matrix.postRotate(90);
            } else {
                matrix.setTranslate(alignRight ? ((rightSide - bmp.getWidth() * scaleX) + 1) : txP, yStart2 - bmp.getHeight() * scaleX);
                matrix.preScale(scaleX, scaleY);
            }
            canvas.drawBitmap(bmp, matrix, paint);
        }

        // Piece 12 is drawn only for twelve-part frames and sits at the right, ending above the
        // bottom strip.
        if (count == 12) {
            bmp = loadPart(12, PartsLocation.CenterTopBottom, result, 2, 8);
            matrix.setTranslate(rightSide - bmp.getWidth() * scaleX, yStart2 - bmp.getHeight() * scaleX);
            matrix.preScale(scaleX, scaleY);
            if (flipped) {
                matrix.postRotate(90);
            }
            canvas.drawBitmap(bmp, matrix, paint);
        }
        // src itself, now carrying the frame.
        return result;
    }

    /**
     * Runs the PIP effect chosen by pipEffectId over src's pixels and paints the output back onto
     * src at the origin. The effect may change the size, which whArr reports, so the output gets
     * its own bitmap. A larger output is clipped to src; a smaller one leaves the rest of src as
     * it was.
     */
    private void applyEffectToBitmap(final Bitmap src, final int pipEffectId) {
        int[] dstPixels = BitmapUtils.getPixelArray(src);
        int w = src.getWidth();
        int h = src.getHeight();
        // In-out size: runPipEffect overwrites it with the output's width and height.
        int[] whArr = {w, h};
        dstPixels = runPipEffect(dstPixels, pipEffectId, whArr);
        Canvas canvas = new Canvas(src);
        Bitmap dst = Bitmap.createBitmap(whArr[0], whArr[1], Bitmap.Config.ARGB_8888);
        BitmapUtils.setBitmapPixels(dstPixels, dst);
        canvas.drawBitmap(dst, 0, 0, null);
    }

    /**
     * Applies the EffectAlgorithm identified by cookie to src in place. The opacity from cookies,
     * or 255 when there are none, is passed as the first of three parameters. src must be mutable
     * for setPixels to succeed.
     */
    private void applyAlphaEffect(final Bitmap src, final int cookie) {
        final int width = src.getWidth();
        final int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        float alpha = cookies != null ? cookies.getOpacity() : 255;
        new EffectAlgorithm(pixels, null, width, height, cookie, new float[] {alpha, 0, 0}).run();
        src.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Plain border for frames without part images. The margin is a tenth of the shorter side on
     * that axis and 1.1 times that on the other, filled with one colour, with a ring of the other
     * colour around the picture. Example: a 600 x 800 portrait gives offX 60, offY 66, a ring of 6
     * and the picture rect (60, 66, 540, 734).
     */
    private void drawColoredBorder(int frameType, Bitmap result, Bitmap resultFrame, PixelTaskListener pixelTask) {
        float offX;
        float offY;
        float borderSize;
        if (result.getHeight() > result.getWidth()) {
            offX = result.getWidth() * 0.1f;
            offY = offX * 1.1f;
            borderSize = offX * 0.1f;
        } else {
            offY = result.getHeight() * 0.1f;
            borderSize = offY * 0.1f;
            offX = offY * 1.1f;
        }
        Rect targetRect = new Rect();
        targetRect.left = (int) offX;
        targetRect.top = (int) offY;
        targetRect.right = (int) (result.getWidth() - offX);
        targetRect.bottom = (int) (result.getHeight() - offY);
        storeDrawRect(targetRect);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(result);
        // The picture is painted first; the clip below then keeps both fills off it.
        if (resultFrame == null)
            canvas.drawBitmap(Bitmap.createBitmap(result), createMatrix(targetRect, result.getWidth(), result.getHeight()), paint);
        else
            canvas.drawBitmap(resultFrame, createMatrix(targetRect, result.getWidth(), result.getHeight()), paint);
        // From here on only the area outside targetRect can be painted, so the second rectangle
        // shows only as a ring borderSize wide.
        canvas.clipRect(targetRect, Region.Op.DIFFERENCE);
        // 1001 fills black with a white ring, and 1002 the reverse. Any other id paints
        // transparent, which with the default paint mode leaves the pixels unchanged.
        if (frameType == 1001) paint.setColor(Color.BLACK);
        else if (frameType == 1002) paint.setColor(Color.WHITE);
        else paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
        if (frameType == 1001) paint.setColor(Color.WHITE);
        else if (frameType == 1002) paint.setColor(Color.BLACK);
        else paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(targetRect.left - borderSize, targetRect.top - borderSize, targetRect.right + borderSize,
                targetRect.bottom + borderSize, paint);
    }

    /**
     * Returns the image's aspect along the axis the frame will run, and sets flipped as a side
     * effect. Portrait images flip when the frame has no vertical set; landscape or square ones
     * flip when it has neither a horizontal nor a square set; none flip once drawn is set.
     * Example: a 600 x 800 image without a vertical set yields 800 / 600 ≈ 1.33 with flipped true.
     */
    private float computeAspectRatio(Bitmap image) {
        float portraitRatio = (float) image.getHeight() / image.getWidth();
        float landscapeRatio = (float) image.getWidth() / image.getHeight();
        float selectedRatio;
        if (image.getWidth() < image.getHeight()) {
            if ((!verticalExists) && !drawn)
                flipped = true;
            else
                flipped = false;
            selectedRatio = verticalExists ? landscapeRatio : portraitRatio;
        } else {
            if (!horizontalExists && !squareExists && !drawn)
                flipped = true;
            else
                flipped = false;
            selectedRatio = horizontalExists || squareExists ? landscapeRatio : portraitRatio;
        }
        return selectedRatio;
    }

    /**
     * Loads a part by number from the current source (file or resource set), decoded at the size
     * computePartSize gives for location.
     */
    private Bitmap loadPart(int index, PartsLocation location, Bitmap image, int borderMode, int regionMode) {
        return loadPartScaled(index, location, image, borderMode, regionMode, false);
    }

    /**
     * With isSecondSet, index is taken as a resource id itself and sized from that resource;
     * otherwise it is a part number looked up through the current source.
     */
    private Bitmap loadPartScaled(int index, PartsLocation location, Bitmap image, int borderMode, int regionMode, boolean isSecondSet) {
        float[] dimensions = computePartSize(index, location, image, borderMode, regionMode, isSecondSet);
        if (isSecondSet) return decodeResourceScaled(index, (int) dimensions[0], (int) dimensions[1]);
        else return decodeScaledBitmap(index, (int) dimensions[0], (int) dimensions[1]);
    }

    /**
     * Natural height of part index (1-based), measured once and cached in sizeCache. A stored 0
     * counts as unmeasured, so a part reporting zero height is measured on every call. The cache
     * does not record which set filled it, so switching fromResources or useSecondSet needs a
     * fresh array, as the route entry points allocate.
     */
    private float getBaseSize(int index) {
        if (sizeCache[index - 1] == 0)
            if (fromResources)
                if (useSecondSet) {
                    int val = BitmapSizeUtils.getResourceHeight(resources, resIdsSecondary[index - 1]);
                    sizeCache[index - 1] = val;
                    return val;
                } else {
                    int val = BitmapSizeUtils.getResourceHeight(resources, resIdsPrimary[index - 1]);
                    sizeCache[index - 1] = val;
                    return val;
                }
            else {
                int val = BitmapSizeUtils.getFileHeight(frameFileNames[index - 1], getKey2());
                sizeCache[index - 1] = val;
                return val;
            }
        else
            return sizeCache[index - 1];
    }

    /**
     * Returns the width and height, in pixels, that a part should be decoded at. The height
     * carries +0.5 so the int cast in loadPartScaled rounds it. Example: with a 1000-pixel side,
     * part 1 500 high and a top corner 50 high, unitSide is 2 and unitTop is 10, so an 80 x 50 top
     * piece becomes 160 x 100.5.
     */
    private float[] computePartSize(int index, PartsLocation location, Bitmap image, int borderMode, int regionMode, boolean isSecondSet) {
        float margin = isSecondSet ? BitmapSizeUtils.getResourceWidth(resources, index) : getMarginSize(index);
        float base = isSecondSet ? BitmapSizeUtils.getResourceHeight(resources, index) : getBaseSize(index);
        switch (location) {
            case LeftRight:
                margin *= unitSide;
                base = flipped ? image.getWidth() : image.getHeight();
                break;
            case Top: {
                float ratio = (flipped ? image.getWidth() : image.getHeight()) / unitTop;
                margin = (margin / base) * ratio;
                base = ratio;
                break;
            }
            case Bottom: {
                float ratio = (flipped ? image.getWidth() : image.getHeight()) / unitBottom;
                margin = (margin / base) * ratio;
                base = ratio;
                break;
            }
            case Center: {
                // Height left between the strips. Each strip height is reduced by half a pixel, so
                // the result is one pixel more than the side minus both strips.
                float ratio = (flipped ? image.getWidth() : image.getHeight()) - ((flipped ? image.getWidth() : image.getHeight()) / unitTop - 0.5f) - ((flipped ? image.getWidth() : image.getHeight()) / unitBottom - 0.5f);
                margin *= unitSide;
                base = ratio;
                break;
            }
            case CenterTopBottom: {
                // Keeps the part's aspect: the width scales by unitSide and the height follows
                // from the original width-to-height ratio.
                float ratio = (margin / base);
                margin *= unitSide;
                base = margin / ratio;
                break;
            }
            default:
                break;
        }
        return new float[]{margin, (float) (base + 0.5)};
    }

    /**
     * Natural width of part index, cached in marginCache under the same rules as getBaseSize.
     */
    private float getMarginSize(int index) {
        if (marginCache[index - 1] == 0)
            if (fromResources)
                if (useSecondSet) {
                    int val = BitmapSizeUtils.getResourceWidth(resources, resIdsSecondary[index - 1]);
                    marginCache[index - 1] = val;
                    return val;
                } else {
                    int val = BitmapSizeUtils.getResourceWidth(resources, resIdsPrimary[index - 1]);
                    marginCache[index - 1] = val;
                    return val;
                }
            else {
                int val = BitmapSizeUtils.getFileWidth(frameFileNames[index - 1], getKey2());
                marginCache[index - 1] = val;
                return val;
            }
        else
            return marginCache[index - 1];
    }

    /**
     * Decodes resource index to exactly reqWidth x reqHeight. A bounds-only pass reads the natural
     * size, and inSampleSize becomes the larger whole ratio. The decoder rounds that down to a
     * power of two, so 800 x 600 requested at 200 x 100 gives ratio 6, decodes at 200 x 150 and is
     * then scaled to 200 x 100. Requests below 1 become 1, which keeps the divisions and
     * createScaledBitmap valid.
     */
    private Bitmap decodeResourceScaled(int index, int reqWidth, int reqHeight) {
        reqHeight = reqHeight <= 0 ? 1 : reqHeight;
        reqWidth = reqWidth <= 0 ? 1 : reqWidth;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(resources, index, options);
        if (options.outHeight > 0 && options.outWidth > 0) {
            options.inSampleSize = Math.max(options.outWidth / reqWidth, options.outHeight / reqHeight);
            if (options.inSampleSize < 1) options.inSampleSize = 1;
        }

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap result = BitmapFactory.decodeResource(resources, index, options);

        // An exact match is returned as decoded. Otherwise a scaled copy is returned and the
        // decoded bitmap goes to HackBitmapFactory.free.
        if (result.getWidth() == reqWidth && result.getHeight() == reqHeight) return result;
        HackBitmapFactory.hackBitmap(result);
        Bitmap result2 = Bitmap.createScaledBitmap(result, reqWidth, reqHeight, true);
        HackBitmapFactory.free(result);
        return result2;
    }

    /**
     * Same two-pass decode as decodeResourceScaled, but index is a part number resolved through
     * the current source: the secondary or primary resource id, or the part file read with
     * getKey2().
     */
    private Bitmap decodeScaledBitmap(int index, int reqWidth, int reqHeight) {
        reqHeight = reqHeight <= 0 ? 1 : reqHeight;
        reqWidth = reqWidth <= 0 ? 1 : reqWidth;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inScaled = false;

        if (fromResources) {
            if (useSecondSet)
                BitmapFactory.decodeResource(resources, resIdsSecondary[index - 1], options);
            else
                BitmapFactory.decodeResource(resources, resIdsPrimary[index - 1], options);
        } else
            EditableImage.loadBitmapWithListener(frameFileNames[index - 1], null, options, getKey2());

        if (options.outHeight > 0 && options.outWidth > 0) {
            options.inSampleSize = Math.max(options.outWidth / reqWidth, options.outHeight / reqHeight);
            if (options.inSampleSize < 1) options.inSampleSize = 1;
        }

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap result = null;
        if (fromResources) {
            if (useSecondSet)
                result = BitmapFactory.decodeResource(resources, resIdsSecondary[index - 1], options);
            else
                result = BitmapFactory.decodeResource(resources, resIdsPrimary[index - 1], options);
        } else
            result = EditableImage.loadBitmapWithListener(frameFileNames[index - 1], null, options, getKey2());

        if (result.getWidth() == reqWidth && result.getHeight() == reqHeight) return result;
        HackBitmapFactory.hackBitmap(result);
        Bitmap result2 = Bitmap.createScaledBitmap(result, reqWidth, reqHeight, true);
        HackBitmapFactory.free(result);
        return result2;
    }

    private Matrix createMatrix(Rect rect, int width, int height) {
        return new Matrix();
    }

    /**
     * Records rect as the inner picture area in sharedRect, but only before anything is drawn and
     * only when the cookies ask for the image inside the frame. Otherwise sharedRect keeps its
     * previous value.
     */
    private void storeDrawRect(Rect rect) {
        boolean flag = (!drawn && cookies != null && cookies.isDrawImageInsideFrame());
        if (flag)
            sharedRect.set(rect);
    }

    /**
     * Resets unitSide, unitTop and unitBottom from parts index, index1 and index2 of the current
     * source. flipped must already be set, because it picks the image side.
     */
    private void updateScales(Bitmap bmp, int index, int index1, int index2) {
        updateScalesFromResources(bmp, index, index1, index2, false);
    }

    /**
     * With flag, the three indexes are resource ids measured directly instead of part numbers.
     * Example: a 1200-pixel side, part 1 400 high and corners 80 and 100 high give unitSide 3,
     * unitTop 5 and unitBottom 4.
     */
    private void updateScalesFromResources(Bitmap bmp, int index, int index1, int index2, boolean flag) {
        float baseW = (flag ? BitmapSizeUtils.getResourceHeight(resources, index) : getBaseSize(index));
        unitSide = (flipped ? bmp.getWidth() : bmp.getHeight()) / baseW;
        unitTop = baseW / (flag ? BitmapSizeUtils.getResourceHeight(resources, index1) : getBaseSize(index1));
        unitBottom = baseW / (flag ? BitmapSizeUtils.getResourceHeight(resources, index2) : getBaseSize(index2));
    }

    /**
     * Prepares the file route for the current frame. It resolves the pack for groupIndex,
     * allocates name and size arrays sized to the frame's labels, and lets prepare see the labels
     * and image size. It then builds each part's full path, through buildVariantName when
     * chosenFlags[1] is set; chosenFlags is read only after prepare has run. Exceptions from these
     * steps propagate to render.
     */
    private void loadFrameFiles(int groupIndex, int imageWidth, int imageHeight) throws Exception {
        int packId = toResourceId(groupIndex);
        String packPath = AppCore.getPackManager().getPackPath(packId);
        String[] fNames = FrameIdTable.getInstance().getItem(frameType).getLabels();
        frameFileNames = new String[fNames.length];
        marginCache = new int[frameFileNames.length];
        sizeCache = new int[frameFileNames.length];
        prepare(packPath, fNames, imageWidth, imageHeight);
        for (int i = 0; i < frameFileNames.length; i++)
            frameFileNames[i] = chosenFlags[1] ?
                    packPath + buildVariantName(fNames[i], variant, chosenFlags[2])
                    : packPath + fNames[i];
    }

    /**
     * Builds a frame with a centered piece on each strip: sides 1 and 7, top corners 2 and 6
     * around center piece 4, and bottom corners 12 and 8 around center piece 10. Tiles 3 (top,
     * twice) and 11 and 9 (bottom) fill the four gaps. Unlike the other part layouts, the inner
     * rectangle is always computed and recorded here. Returns result.
     */
    private Bitmap drawTripleFrame(Bitmap result, Bitmap resultFrame, PixelTaskListener pixelTask) {
        float frameRatio = (getMarginSize(1) + getMarginSize(2) + getMarginSize(4) + getMarginSize(6) + getMarginSize(7)) /
                getBaseSize(1);
        float srcRatio;
        // Sets flipped itself instead of calling computeAspectRatio: only portrait images of
        // frames without a vertical set flip, and landscape or square images never do.
        if (result.getWidth() < result.getHeight()) {
            if (!verticalExists) {
                flipped = true;
                srcRatio = (float) result.getHeight() / result.getWidth();
            } else {
                flipped = false;
                srcRatio = (float) result.getWidth() / result.getHeight();
            }
        } else {
            srcRatio = (float) result.getWidth() / result.getHeight();
            flipped = false;
        }
        // Part 12 is the bottom corner in this layout, so it sets unitBottom.
        updateScales(result, 1, 2, 12);
        isScaled = (frameRatio > srcRatio);
        float frameScale = flipped ? (result.getWidth() / getBaseSize(1)) : (result.getHeight() / getBaseSize(1));
        Bitmap srcCopy;

        Canvas canvas = new Canvas(result);
        Rect draw2Rect = new Rect();
        if (flipped) {
            draw2Rect.left = (int) (getBaseSize(12) / (getBaseSize(1) / result.getWidth()));
            draw2Rect.right = result.getWidth() - (int) (getBaseSize(2) / (getBaseSize(1) / result.getWidth()));
            draw2Rect.top = (int) (getMarginSize(1) / (getBaseSize(1) / result.getWidth()));
            draw2Rect.bottom = result.getHeight() - (int) (getMarginSize(7) / (getBaseSize(1) / result.getWidth()));
        } else {
            draw2Rect.left = (int) (getMarginSize(1) / (getBaseSize(1) / result.getHeight()));
            draw2Rect.right = result.getWidth() - (int) (getMarginSize(7) / (getBaseSize(1) / result.getHeight()));
            draw2Rect.top = (int) (getBaseSize(2) / (getBaseSize(1) / result.getHeight()));
            draw2Rect.bottom = result.getHeight() - (int) (getBaseSize(12) / (getBaseSize(1) / result.getHeight()));
        }
        storeDrawRect(draw2Rect);
        if (resultFrame == null)
            canvas.drawBitmap(Bitmap.createBitmap(result), createMatrix(draw2Rect, result.getWidth(), result.getHeight()), paint);
        else {
            srcCopy = resultFrame;
            canvas.drawBitmap(srcCopy, createMatrix(draw2Rect, result.getWidth(), result.getHeight()), paint);
        }
        Matrix matrix = new Matrix();

        PartsLocation side = PartsLocation.LeftRight;
        Bitmap bmp = loadPart(1, side, result, 2, 12);
        int xL;
        float scaleX;
        float scaleY;
        float scaleOffset = 0;
        if (flipped) {
            if (isScaled) {
                scaleX = result.getWidth() / (float) bmp.getHeight();
                scaleY = (result.getHeight() + (result.getHeight() / 100)) / (bmp.getHeight() * frameRatio);
                // Same squeeze cap as drawPartsFrame, but applied on both routes.
                if (bmp.getWidth() * scaleY > getBaseSize(3) * frameScale) {
                    scaleOffset = (getBaseSize(3) * frameScale) / (bmp.getWidth() * scaleY);
                    scaleY *= scaleOffset;
                }
                xL = (int) (bmp.getWidth() * scaleY);
            } else {
                scaleX = result.getWidth() / (float) bmp.getHeight();
                scaleY = scaleX;
                xL = (int) (bmp.getWidth() * scaleX);
            }
            matrix.setTranslate(0, -bmp.getHeight() * scaleX);
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
        } else {
            if (isScaled) {
                scaleY = result.getHeight() / (float) bmp.getHeight();
                scaleX = (result.getWidth() + (result.getWidth() / 100)) / (bmp.getHeight() * frameRatio);
                if ((bmp.getWidth() * scaleX) > getBaseSize(3) * frameScale) {
                    scaleOffset = (getBaseSize(3) * frameScale) / (bmp.getWidth() * scaleX);
                    scaleX *= scaleOffset;
                }
                xL = (int) (bmp.getWidth() * scaleX);
            } else {
                scaleY = result.getHeight() / (float) bmp.getHeight();
                scaleX = scaleY;
                xL = (int) (bmp.getWidth() * scaleY);
            }
            matrix.setTranslate(0, 0);
            matrix.preScale(scaleX, scaleY);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        bmp = loadPart(7, side, result, 2, 12);
        int draw2RectRight;
        if (flipped) {
            matrix.setTranslate(result.getHeight() - bmp.getWidth() * scaleY, -bmp.getHeight() * scaleX);
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
            draw2RectRight = (int) (result.getHeight() - bmp.getWidth() * scaleY);
        } else {
            matrix.setTranslate(result.getWidth() - bmp.getWidth() * scaleX, 0);
            matrix.preScale(scaleX, scaleY);
            draw2RectRight = (int) (result.getWidth() - bmp.getWidth() * scaleX);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        side = PartsLocation.Top;
        bmp = loadPart(2, side, result, 2, 12);
        int x;
        if (flipped) {
            if (scaleOffset != 0) {
                scaleY /= scaleOffset;
            }
            matrix.setTranslate(xL, -result.getWidth());
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
            x = xL + (int) (bmp.getWidth() * scaleY);
        } else {
            if (scaleOffset != 0) {
                scaleX /= scaleOffset;
            }
            matrix.setTranslate(xL, 0);
            matrix.preScale(scaleX, scaleY);
            x = xL + (int) (bmp.getWidth() * scaleX);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        bmp = loadPart(4, side, result, 2, 12);
        int xS;
        int xE;
        if (flipped) {
            // Centered on the run, with the half run integer-divided. xS and xE are the piece's
            // edges and the stops for the two top tile runs.
            matrix.setTranslate(result.getHeight() / 2 - (bmp.getWidth() * scaleY / 2), -result.getWidth());
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
            xS = (int) (result.getHeight() / 2 - (bmp.getWidth() * scaleY / 2));
            xE = (int) (result.getHeight() / 2 + (bmp.getWidth() * scaleY / 2));
        } else {
            matrix.setTranslate(result.getWidth() / 2 - (bmp.getWidth() * scaleX / 2), 0);
            matrix.preScale(scaleX, scaleY);
            xS = (int) (result.getWidth() / 2 - (bmp.getWidth() * scaleX / 2));
            xE = (int) (result.getWidth() / 2 + (bmp.getWidth() * scaleX / 2));
        }
        canvas.drawBitmap(bmp, matrix, paint);

        bmp = loadPart(3, side, result, 2, 12);
        // Tiles part 3 between the top-left corner and the center piece. An overrunning last tile
        // is placed to end at xS and scaled by an extra 1/width, which makes it exactly one pixel
        // wider: width * (scale + 1/width) = width * scale + 1.
        while (x <= xS) {
            if (flipped) {
                if (x + bmp.getWidth() * scaleY > xS + 1 && (int) (bmp.getWidth() * scaleY) > 1) {
                    matrix.setTranslate(xS - bmp.getWidth() * scaleY, -result.getWidth());
                    matrix.preScale(scaleY + (1.0f / bmp.getWidth()), scaleX);
                } else {
                    matrix.setTranslate(x, -result.getWidth());
                    matrix.preScale(scaleY, scaleX);
                }
                matrix.postRotate(90);
            } else {
                if (x + bmp.getWidth() * scaleX > xS + 1 && (int) (bmp.getWidth() * scaleX) > 1) {
                    matrix.setTranslate(xS - bmp.getWidth() * scaleX, 0);
                    matrix.preScale(scaleX + (1.0f / bmp.getWidth()), scaleY);
                } else {
                    matrix.setTranslate(x, 0);
                    if (bmp.getWidth() * scaleX <= 1) {
                        matrix.preScale(0.5f, scaleY);
                    } else {
                        matrix.preScale(scaleX, scaleY);
                    }
                }
            }
            canvas.drawBitmap(bmp, matrix, paint);
            x = (x == (int) (x + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX))) ? ++x : (int) (x + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX));
        }
        bmp = loadPart(6, side, result, 2, 12);
        int xS2;
        if (flipped) {
            matrix.setTranslate(draw2RectRight - bmp.getWidth() * scaleY + 1, -result.getWidth());
            xS2 = (int) (draw2RectRight - bmp.getWidth() * scaleY) + 1;
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
        } else {
            matrix.setTranslate(draw2RectRight - bmp.getWidth() * scaleX + 1, 0);
            xS2 = (int) (draw2RectRight - bmp.getWidth() * scaleX) + 1;
            matrix.preScale(scaleX, scaleY);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        bmp = loadPart(3, side, result, 2, 12);
        int xE2;
        // Same tiling with part 3 again, from the center piece to the top-right corner.
        while (xE <= xS2) {
            if (flipped) {
                if (xE + bmp.getWidth() * scaleY > xS2 + 1 && (int) (bmp.getWidth() * scaleY) > 1) {
                    matrix.setTranslate(xS2 - bmp.getWidth() * scaleY, -result.getWidth());
                    matrix.preScale((1.0f / bmp.getWidth()) + scaleY, scaleX);
                } else {
                    matrix.setTranslate(xE, -result.getWidth());
                    matrix.preScale(scaleY, scaleX);
                }

                matrix.postRotate(90);
            } else {
                if (xE + bmp.getWidth() * scaleX > xS2 + 1 && (int) (bmp.getWidth() * scaleX) > 1) {
                    matrix.setTranslate(xS2 - bmp.getWidth() * scaleX, 0);
                    matrix.preScale((1.0f / bmp.getWidth()) + scaleX, scaleY);
                } else {
                    matrix.setTranslate(xE, 0);
                    if (bmp.getWidth() * scaleX <= 1) {
                        matrix.preScale(0.5f, scaleY);
                    } else {
                        matrix.preScale(scaleX, scaleY);
                    }
                }
            }
            canvas.drawBitmap(bmp, matrix, paint);

            xE2 = (xE == (int) (xE + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX))) ?
                    ++xE : (int) (xE + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX));
            xE = xE2;
        }

        side = PartsLocation.Bottom;
        bmp = loadPart(12, side, result, 2, 12);
        int xStart2;
        if (flipped) {
            matrix.setTranslate(xL, -bmp.getHeight() * scaleX);
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
            xStart2 = (int) (xL + bmp.getWidth() * scaleY);
        } else {
            matrix.setTranslate(xL, result.getHeight() - bmp.getHeight() * scaleY);
            matrix.preScale(scaleX, scaleY);
            xStart2 = (int) (xL + bmp.getWidth() * scaleX);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        bmp = loadPart(10, side, result, 2, 12);
        int xES;
        int xEE;
        if (flipped) {
            matrix.setTranslate(result.getHeight() / 2 - bmp.getWidth() * scaleY / 2, -bmp.getHeight() * scaleX);
            xES = (int) (result.getHeight() / 2 - bmp.getWidth() * scaleY / 2);
            xEE = (int) (result.getHeight() / 2 + bmp.getWidth() * scaleY / 2);
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
        } else {
            matrix.setTranslate(result.getWidth() / 2 - bmp.getWidth() * scaleX / 2, result.getHeight() - bmp.getHeight() * scaleY);
            xES = (int) (result.getWidth() / 2 - bmp.getWidth() * scaleX / 2);
            xEE = (int) (result.getWidth() / 2 + bmp.getWidth() * scaleX / 2);
            matrix.preScale(scaleX, scaleY);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        bmp = loadPart(11, side, result, 2, 12);
        // Bottom tiles of part 11, from the bottom-left corner to the center piece.
        while (xStart2 <= xES) {
            if (flipped) {
                if (xStart2 + bmp.getWidth() * scaleY > xES + 1 && (int) (bmp.getWidth() * scaleY) > 1) {
                    matrix.setTranslate(xES - bmp.getWidth() * scaleY, -bmp.getHeight() * scaleX);
                    matrix.preScale((1.0f / bmp.getWidth()) + scaleY, scaleX);
                } else {
                    matrix.setTranslate(xStart2, -bmp.getHeight() * scaleX);
                    matrix.preScale(scaleY, scaleX);
                }
                matrix.postRotate(90);
            } else {
                if (xStart2 + bmp.getWidth() * scaleX > xES + 1 && (int) (bmp.getWidth() * scaleX) > 1) {
                    matrix.setTranslate(xES - bmp.getWidth() * scaleX, result.getHeight() - bmp.getHeight() * scaleY);
                    matrix.preScale((1.0f / bmp.getWidth()) + scaleX, scaleY);
                } else {
                    matrix.setTranslate(xStart2, result.getHeight() - bmp.getHeight() * scaleY);
                    if (bmp.getWidth() * scaleX <= 1) {
                        matrix.preScale(0.5f, scaleY);
                    } else {
                        matrix.preScale(scaleX, scaleY);
                    }
                }
            }
            canvas.drawBitmap(bmp, matrix, paint);
            xStart2 = (xStart2 == (int) (xStart2 + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX))) ?
                    ++xStart2 : (int) (xStart2 + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX));
        }

        side = PartsLocation.Bottom;
        bmp = loadPart(8, side, result, 2, 12);
        int xS3;
        if (flipped) {
            matrix.setTranslate(draw2RectRight - bmp.getWidth() * scaleY + 1, -bmp.getHeight() * scaleX);
            xS3 = (int) (draw2RectRight - bmp.getWidth() * scaleY) + 1;
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
        } else {
            matrix.setTranslate(draw2RectRight - bmp.getWidth() * scaleX + 1, result.getHeight() - bmp.getHeight() * scaleY);
            xS3 = (int) (draw2RectRight - bmp.getWidth() * scaleX) + 1;
            matrix.preScale(scaleX, scaleY);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        bmp = loadPart(9, side, result, 2, 12);
        // Bottom tiles of part 9, from the center piece to the bottom-right corner.
        while (xEE <= xS3) {
            if (flipped) {
                if (xEE + bmp.getWidth() * scaleY > xS3 + 1 && (int) (bmp.getWidth() * scaleY) > 1) {
                    matrix.setTranslate(xS3 - bmp.getWidth() * scaleY, -bmp.getHeight() * scaleX);
                    matrix.preScale(1.0f / bmp.getWidth() + scaleY, scaleX);
                } else {
                    matrix.setTranslate(xEE, -bmp.getHeight() * scaleX);
                    matrix.preScale(scaleY, scaleX);
                }
                matrix.postRotate(90);
            } else {
                if (xEE + bmp.getWidth() * scaleX > xS3 + 1 && (int) (bmp.getWidth() * scaleX) > 1) {
                    matrix.setTranslate(xS3 - bmp.getWidth() * scaleX, result.getHeight() - bmp.getHeight() * scaleY);
                    matrix.preScale(1.0f / bmp.getWidth() + scaleX, scaleY);
                } else {
                    matrix.setTranslate(xEE, result.getHeight() - bmp.getHeight() * scaleY);
                    if (bmp.getWidth() * scaleX <= 1) {
                        matrix.preScale(0.5f, scaleY);
                    } else {
                        matrix.preScale(scaleX, scaleY);
                    }
                }
            }
            canvas.drawBitmap(bmp, matrix, paint);
            xEE = (xEE == (int) (xEE + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX))) ?
                    ++xEE : (int) (xEE + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX));
        }
        return result;
    }

    /**
     * Two-part frame: part 1 against the left edge and part 2 against the right edge, both full
     * height. They are squeezed across when their combined natural width over part 1's height
     * exceeds the image ratio. Both parts are placed without rotation. Returns result.
     */
    private Bitmap drawDualFrame(Bitmap result) {
        float frameRatio = (getMarginSize(1) + getMarginSize(2)) / getBaseSize(1);
        float srcRatio = computeAspectRatio(result);
        // Set here directly because loadPart sizes side pieces with unitSide and this layout skips
        // updateScales.
        unitSide = (flipped ? result.getWidth() : result.getHeight()) / getBaseSize(1);
        isScaled = (frameRatio > srcRatio);

        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        PartsLocation side = PartsLocation.LeftRight;
        float scaleX;
        float scaleY;

        Bitmap bmp = loadPart(1, side, result, 2, 5);
        if (isScaled) {
            scaleY = result.getHeight() / (float) bmp.getHeight();
            scaleX = (result.getWidth() + (result.getWidth() / 100)) / (bmp.getHeight() * frameRatio);
        } else {
            scaleY = result.getHeight() / (float) bmp.getHeight();
            scaleX = scaleY;
        }

        matrix.setTranslate(0, 0);
        matrix.preScale(scaleX, scaleY);
        canvas.drawBitmap(bmp, matrix, paint);

        bmp = loadPart(2, side, result, 2, 5);
        matrix.setTranslate(result.getWidth() - bmp.getWidth() * scaleX, 0);
        matrix.preScale(scaleX, scaleY);
        canvas.drawBitmap(bmp, matrix, paint);
        return result;
    }

    /**
     * File-based frame of four parts: part 1 on the left and part 3 on the right at full height,
     * with part 2 tiled along the top and part 4 along the bottom between them. The picture fills
     * the whole bitmap and the pieces are drawn over it.
     */
    private void drawFrameVariant12(final Bitmap result, final Bitmap sourceCopy, final PixelTaskListener pixelTask) {
        final Matrix matrix = new Matrix();
        // Flipped only for portrait images of frames without a vertical set.
        flipped = !(result.getWidth() >= result.getHeight() || verticalExists);
        // Image height per pixel of part 1's natural height.
        final float frameScale = (float) result.getHeight() / BitmapSizeUtils.getFileHeight(frameFileNames[0], getKey2());
        final Rect targetRect = new Rect();
        final Canvas canvas = new Canvas(result);
        targetRect.left = 0;
        targetRect.right = result.getWidth();
        targetRect.top = 0;
        targetRect.bottom = result.getHeight();
        storeDrawRect(targetRect);
        if (sourceCopy == null) {
            canvas.drawBitmap(Bitmap.createBitmap(result), createMatrix(targetRect, result.getWidth(), result.getHeight()), paint);
        } else {
            canvas.drawBitmap(sourceCopy, createMatrix(targetRect, result.getWidth(), result.getHeight()), paint);
        }

        // Decoded at part 1's natural width times frameScale and the full image height. It is then
        // drawn at a uniform scale that maps its height onto the cross side of the run.
        Bitmap bmp = decodeScaledBitmap(1, (int) (BitmapSizeUtils.getFileWidth(frameFileNames[0], getKey2()) * frameScale), result.getHeight());
        final float scaleT;
        if (flipped) {
            scaleT = (float) result.getWidth() / bmp.getHeight();
            matrix.setTranslate(0, -bmp.getHeight() * scaleT);
            matrix.postRotate(90);
            matrix.preScale(scaleT, scaleT);
        } else {
            scaleT = (float) result.getHeight() / bmp.getHeight();
            matrix.setTranslate(0, 0);
            matrix.preScale(scaleT, scaleT);
        }

        canvas.drawBitmap(bmp, matrix, paint);
        // xL is where the top and bottom tiles start.
        final int xL = (int) (bmp.getWidth() * scaleT);
        bmp = decodeScaledBitmap(3, (int) (BitmapSizeUtils.getFileWidth(frameFileNames[2], getKey2()) * frameScale), result.getHeight());
        final int xR;
        final float scalR;
        if (flipped) {
            scalR = (float) result.getWidth() / bmp.getHeight();
            matrix.setTranslate(result.getHeight() - bmp.getWidth() * scalR, -bmp.getHeight() * scalR);
            matrix.postRotate(90);
            matrix.preScale(scalR, scalR);
            // Left edge of the right piece along the run, where the tiles stop.
            xR = result.getHeight() - (int) (bmp.getWidth() * scalR);
        } else {
            scalR = (float) result.getHeight() / bmp.getHeight();
            matrix.setTranslate(result.getWidth() - bmp.getWidth() * scalR, 0);
            matrix.preScale(scalR, scalR);
            xR = result.getWidth() - (int) (bmp.getWidth() * scalR);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        // The decode size divides by frameScale, but scaleM below depends on the decoded height,
        // so the drawn size does not depend on the decode size.
        bmp = decodeScaledBitmap(2, (int) (BitmapSizeUtils.getFileWidth(frameFileNames[1], getKey2()) / frameScale), (int) (BitmapSizeUtils.getFileHeight(frameFileNames[1], getKey2()) / frameScale));
        // Tile scale chosen so a tile's drawn height is xL times part 2's natural height over part
        // 1's natural width. Example: xL 120, part 2 40 high and part 1 60 wide give an 80-pixel
        // strip; a tile decoded 20 high gets scaleM 4.
        final float scaleM = xL * ((float) BitmapSizeUtils.getFileHeight(frameFileNames[1], getKey2()) /
                BitmapSizeUtils.getFileWidth(frameFileNames[0], getKey2())) / bmp.getHeight();
        int start = xL;
        // Tiles from the left piece to the right piece. The last tile is pulled back to end at xR,
        // and a step under one pixel advances by one.
        while (start <= xR) {
            if (flipped) {
                if ((start + bmp.getWidth() * scaleM) <= xR) {
                    matrix.setTranslate(start, -result.getWidth());
                } else {
                    matrix.setTranslate(xR - bmp.getHeight() * scaleM, -result.getWidth());
                }
                matrix.postRotate(90);
                matrix.preScale(scaleM, scaleM);
            } else {
                if ((start + bmp.getWidth() * scaleM) <= xR) {
                    matrix.setTranslate(start, 0);
                } else {
                    matrix.setTranslate(xR - bmp.getWidth() * scaleM, 0);
                }
                matrix.preScale(scaleM, scaleM);
            }
            canvas.drawBitmap(bmp, matrix, paint);
            start = (start == (int) (start + bmp.getWidth() * scaleM)) ? ++start : (int) (start + bmp.getWidth() * scaleM);
        }
        // Bottom tiles reuse scaleM from the top, so both strips are equally thick.
        bmp = decodeScaledBitmap(4, (int) (BitmapSizeUtils.getFileWidth(frameFileNames[3], getKey2()) / frameScale), (int) (BitmapSizeUtils.getFileHeight(frameFileNames[3], getKey2()) / frameScale));
        start = xL;
        while (start <= xR) {
            if (flipped) {
                if ((start + bmp.getWidth() * scaleM) <= xR) {
                    matrix.setTranslate(start, -bmp.getHeight() * scaleM);
                } else {
                    matrix.setTranslate(xR - bmp.getHeight() * scaleM, -bmp.getHeight() * scaleM);
                }
                matrix.postRotate(90);
                matrix.preScale(scaleM, scaleM);
            } else {
                if ((start + bmp.getWidth() * scaleM) <= xR) {
                    matrix.setTranslate(start, result.getHeight() - bmp.getHeight() * scaleM);
                } else {
                    matrix.setTranslate(xR - bmp.getWidth() * scaleM, result.getHeight() - bmp.getHeight() * scaleM);
                }
                matrix.preScale(scaleM, scaleM);
            }
            canvas.drawBitmap(bmp, matrix, paint);
            start = (start == (int) (start + bmp.getWidth() * scaleM)) ? ++start : (int) (start + bmp.getWidth() * scaleM);
        }
    }

    /**
     * Resource counterpart of drawFrameVariant12. ids holds the left, top tile, right and bottom
     * tile resource ids in that order. Sizes are read straight from the resources, without the
     * part caches.
     */
    private void drawQuadFrame(final int[] ids, final Bitmap result, final Bitmap sourceCopy, final PixelTaskListener pixelTask) {
        final Matrix matrix = new Matrix();
        flipped = !(result.getWidth() >= result.getHeight() || verticalExists);
        // Sets unitSide, unitTop and unitBottom from the resources as well, though the drawing
        // below scales each part itself.
        updateScalesFromResources(result, ids[0], ids[1], ids[3], true);
        float frameScale = (float) result.getHeight() / (BitmapSizeUtils.getResourceHeight(resources, ids[0]));
        Rect targetRect = new Rect();
        Canvas canvas = new Canvas(result);
        // Inner rectangle: left and right are inset by the side pieces at frameScale, top and
        // bottom by the left inset divided by 1.5. Example: frameScale 2 and a 30-pixel-wide left
        // piece give left 60 and top 40.
        targetRect.left = (int) (BitmapSizeUtils.getResourceWidth(resources, ids[0]) * frameScale);
        targetRect.right = (int) (result.getWidth() - BitmapSizeUtils.getResourceWidth(resources, ids[2]) * frameScale);
        targetRect.top = (int) (targetRect.left / 1.5);
        targetRect.bottom = (int) (result.getHeight() - targetRect.left / 1.5);
        storeDrawRect(targetRect);
        if (sourceCopy == null) {
            canvas.drawBitmap(Bitmap.createBitmap(result), createMatrix(targetRect, result.getWidth(), result.getHeight()), paint);
        } else {
            canvas.drawBitmap(sourceCopy, createMatrix(targetRect, result.getWidth(), result.getHeight()), paint);
        }

        Bitmap bmp = decodeResourceScaled(ids[0], (int) (BitmapSizeUtils.getResourceWidth(resources, ids[0]) * frameScale), result.getHeight());
        float scaleT;
        if (flipped) {
            scaleT = (float) result.getWidth() / bmp.getHeight();
            matrix.setTranslate(0, -bmp.getHeight() * scaleT);
            matrix.postRotate(90);
            matrix.preScale(scaleT, scaleT);
        } else {
            scaleT = (float) result.getHeight() / bmp.getHeight();
            matrix.setTranslate(0, 0);
            matrix.preScale(scaleT, scaleT);
        }

        canvas.drawBitmap(bmp, matrix, paint);
        int xL = (int) (bmp.getWidth() * scaleT);

        bmp = decodeResourceScaled(ids[2], (int) (BitmapSizeUtils.getResourceWidth(resources, ids[2]) * frameScale), result.getHeight());
        float scalR;
        int xR;
        if (flipped) {
            scalR = (float) result.getWidth() / bmp.getHeight();
            matrix.setTranslate(result.getHeight() - bmp.getWidth() * scalR, -bmp.getHeight() * scalR);
            matrix.postRotate(90);
            matrix.preScale(scalR, scalR);
            xR = result.getHeight() - (int) (bmp.getWidth() * scalR);
        } else {
            scalR = (float) result.getHeight() / bmp.getHeight();
            matrix.setTranslate(result.getWidth() - bmp.getWidth() * scalR, 0);
            matrix.preScale(scalR, scalR);
            xR = result.getWidth() - (int) (bmp.getWidth() * scalR);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        bmp = decodeResourceScaled(ids[1], (int) (BitmapSizeUtils.getResourceWidth(resources, ids[1]) / frameScale), (int) (BitmapSizeUtils.getResourceHeight(resources, ids[1]) / frameScale));
        float scaleM = xL * ((float) BitmapSizeUtils.getResourceHeight(resources, ids[1]) /
                BitmapSizeUtils.getResourceWidth(resources, ids[0])) / bmp.getHeight();
        int start = xL;
        while (start <= xR) {
            if (flipped) {
                if ((start + bmp.getWidth() * scaleM) <= xR) {
                    matrix.setTranslate(start, -result.getWidth());
                } else {
                    matrix.setTranslate(xR - bmp.getHeight() * scaleM, -result.getWidth());
                }
                matrix.postRotate(90);
                matrix.preScale(scaleM, scaleM);
            } else {
                if ((start + bmp.getWidth() * scaleM) <= xR) {
                    matrix.setTranslate(start, 0);
                } else {
                    matrix.setTranslate(xR - bmp.getWidth() * scaleM, 0);
                }
                matrix.preScale(scaleM, scaleM);
            }
            canvas.drawBitmap(bmp, matrix, paint);
            start = (start == (int) (start + bmp.getWidth() * scaleM)) ? ++start : (int) (start + bmp.getWidth() * scaleM);
        }

        bmp = decodeResourceScaled(ids[3], (int) (BitmapSizeUtils.getResourceWidth(resources, ids[3]) / frameScale), (int) (BitmapSizeUtils.getResourceHeight(resources, ids[3]) / frameScale));
        start = xL;
        while (start <= xR) {
            if (flipped) {
                if ((start + bmp.getWidth() * scaleM) <= xR) {
                    matrix.setTranslate(start, -bmp.getHeight() * scaleM);
                } else {
                    matrix.setTranslate(xR - bmp.getHeight() * scaleM, -bmp.getHeight() * scaleM);
                }
                matrix.postRotate(90);
                matrix.preScale(scaleM, scaleM);
            } else {
                if ((start + bmp.getWidth() * scaleM) <= xR) {
                    matrix.setTranslate(start, result.getHeight() - bmp.getHeight() * scaleM);
                } else {
                    matrix.setTranslate(xR - bmp.getWidth() * scaleM, result.getHeight() - bmp.getHeight() * scaleM);
                }
                matrix.preScale(scaleM, scaleM);
            }
            canvas.drawBitmap(bmp, matrix, paint);
            start = (start == (int) (start + bmp.getWidth() * scaleM)) ? ++start : (int) (start + bmp.getWidth() * scaleM);
        }
    }

    /**
     * Six-part frame: sides 1 and 4, one top piece 2 with tile 3 filling the rest of the top, and
     * one bottom piece 5 with tile 6 filling the rest of the bottom. frameId decides whether each
     * single piece sits at the left or right end. Type 22 sets neither flag, so both pieces sit at
     * the right. Returns result.
     */
    private Bitmap drawSixFrame(Bitmap result, Bitmap resultFrame, PixelTaskListener pixelTask, int frameId) {
        int xS;
        // types 2 and 20 draw the top piece on the left, 2 and 21 draw the bottom piece on the left
        boolean freeL = (frameId == 2 || frameId == 20);
        boolean freeR = (frameId == 2 || frameId == 21);
        // Combined natural width of both sides, the top piece and the top tile, over the left
        // side's height.
        float frameRatio = (getMarginSize(1) + getMarginSize(2) + getMarginSize(3) + getMarginSize(4)) / getBaseSize(1);
        float srcRatio = computeAspectRatio(result);
        // Part 5 is the bottom piece here, so it sets unitBottom.
        updateScales(result, 1, 2, 5);
        isScaled = (frameRatio > srcRatio);
        // Image side per pixel of part 1's height, used for the cap on squeezed side pieces.
        float frameScale = flipped ? (result.getWidth() / getBaseSize(1)) : (result.getHeight() / getBaseSize(1));

        Canvas canvas = new Canvas(result);
        Rect draw1Rect = new Rect();
        // Same inner rectangle as drawPartsFrame, with part 4 as the right side and part 5 setting
        // the bottom strip.
        if (hasCropFlag && !drawn) {
            if (flipped) {
                draw1Rect.left = (int) (getBaseSize(5) / (getBaseSize(1) / result.getWidth()));
                draw1Rect.right = result.getWidth() - (int) (getBaseSize(2) / (getBaseSize(1) / result.getWidth()));
                draw1Rect.top = (int) (getMarginSize(1) / (getBaseSize(1) / result.getWidth()));
                draw1Rect.bottom = result.getHeight() - (int) (getMarginSize(4) / (getBaseSize(1) / result.getWidth()));
            } else {
                draw1Rect.left = (int) (getMarginSize(1) / (getBaseSize(1) / result.getHeight()));
                draw1Rect.right = result.getWidth() - (int) (getMarginSize(4) / (getBaseSize(1) / result.getHeight()));
                draw1Rect.top = (int) (getBaseSize(2) / (getBaseSize(1) / result.getHeight()));
                draw1Rect.bottom = result.getHeight() - (int) (getBaseSize(5) / (getBaseSize(1) / result.getHeight()));
            }
            storeDrawRect(draw1Rect);
            if (resultFrame == null)
                canvas.drawBitmap(Bitmap.createBitmap(result), createMatrix(draw1Rect, result.getWidth(), result.getHeight()), paint);
            else
                canvas.drawBitmap(resultFrame, createMatrix(draw1Rect, result.getWidth(), result.getHeight()), paint);
        }

        Matrix matrix = new Matrix();
        PartsLocation side = PartsLocation.LeftRight;
        Bitmap bmp = loadPart(1, side, result, 2, 5);
        float scaleX;
        float scaleY;
        float scaleOffset = 0;
        int xL;
        if (flipped) {
            if (isScaled) {
                scaleX = result.getWidth() / (float) bmp.getHeight();
                scaleY = (result.getHeight() + (result.getHeight() / 100)) / (bmp.getHeight() * frameRatio);
                // Caps the squeezed side piece; here the cap applies on both routes.
                if (bmp.getWidth() * scaleY > getBaseSize(3) * frameScale) {
                    scaleOffset = (getBaseSize(3) * frameScale) / (bmp.getWidth() * scaleY);
                    scaleY *= scaleOffset;
                }
                xL = (int) (bmp.getWidth() * scaleY);
            } else {
                scaleX = result.getWidth() / (float) bmp.getHeight();
                scaleY = scaleX;
                xL = (int) (bmp.getWidth() * scaleX);
            }
            matrix.setTranslate(0, -bmp.getHeight() * scaleX);
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
        } else {
            if (isScaled) {
                scaleY = result.getHeight() / (float) bmp.getHeight();
                scaleX = (result.getWidth() + (result.getWidth() / 100)) / (bmp.getHeight() * frameRatio);
                if ((bmp.getWidth() * scaleX) > getBaseSize(3) * frameScale) {
                    scaleOffset = (getBaseSize(3) * frameScale) / (bmp.getWidth() * scaleX);
                    scaleX *= scaleOffset;
                }
                xL = (int) (bmp.getWidth() * scaleX);
            } else {
                scaleX = result.getHeight() / (float) bmp.getHeight();
                xL = (int) (bmp.getWidth() * scaleX);
                scaleY = scaleX;
            }

            matrix.setTranslate(0, 0);
            matrix.preScale(scaleX, scaleY);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        bmp = loadPart(4, side, result, 2, 5);
        int draw2RectRight;
        if (flipped) {
            matrix.setTranslate(result.getHeight() - bmp.getWidth() * scaleY, -bmp.getHeight() * scaleX);
            matrix.postRotate(90);
            matrix.preScale(scaleY, scaleX);
            draw2RectRight = (int) (result.getHeight() - bmp.getWidth() * scaleY);
        } else {
            matrix.setTranslate(result.getWidth() - bmp.getWidth() * scaleX, 0);
            matrix.preScale(scaleX, scaleY);
            draw2RectRight = (int) (result.getWidth() - bmp.getWidth() * scaleX);
        }
        canvas.drawBitmap(bmp, matrix, paint);

        side = PartsLocation.Top;
        int x;
        bmp = loadPart(2, side, result, 2, 5);
        if (flipped) {
            if (scaleOffset != 0) {
                scaleY /= scaleOffset;
            }
            // With the top piece at the right, it ends at the right side's edge and the tiles run
            // from the left side up to its start. With it at the left, the tiles run from its end
            // up to the right side.
            if (!freeL) {
                xS = draw2RectRight - (int) (bmp.getWidth() * scaleY);
                matrix.setTranslate(xS, -result.getWidth());
                matrix.postRotate(90);
                matrix.preScale(scaleY, scaleX);
                x = xL;
            } else {
                matrix.setTranslate(xL, -result.getWidth());
                matrix.postRotate(90);
                matrix.preScale(scaleY, scaleX);
                x = xL + (int) (bmp.getWidth() * scaleY);
                xS = draw2RectRight;
            }
        } else {
            if (scaleOffset != 0) {
                scaleX /= scaleOffset;
            }
            if (!freeL) {
                xS = draw2RectRight - (int) (bmp.getWidth() * scaleX);
                matrix.setTranslate(xS, 0);
                matrix.preScale(scaleX, scaleY);
                x = xL;
            } else {
                matrix.setTranslate(xL, 0);
                matrix.preScale(scaleX, scaleY);
                x = xL + (int) (bmp.getWidth() * scaleX);
                xS = draw2RectRight;
            }
        }

        canvas.drawBitmap(bmp, matrix, paint);

        bmp = loadPart(3, side, result, 2, 5);
        int xE2;
        // Fills the open stretch of the top. An overrunning last tile is placed to end at xS and
        // gets one extra pixel of width.
        while (x <= xS) {
            if (flipped) {
                if (x + bmp.getWidth() * scaleY > xS + 1 && (int) (bmp.getWidth() * scaleY) > 1) {
                    matrix.setTranslate(xS - bmp.getWidth() * scaleY, -result.getWidth());
                    matrix.preScale(scaleY + 1.0f / bmp.getWidth(), scaleX);
                } else {
                    matrix.setTranslate(x, -result.getWidth());
                    matrix.preScale(scaleY, scaleX);
                }
                matrix.postRotate(90);
            } else {
                if (x + bmp.getWidth() * scaleX > xS && (int) (bmp.getWidth() * scaleX) > 1) {
                    matrix.setTranslate(xS - bmp.getWidth() * scaleX, 0);
                    matrix.preScale(scaleX + 1.0f / bmp.getWidth(), scaleY);
                } else {
                    matrix.setTranslate(x, 0);
                    if (bmp.getWidth() * scaleX <= 1) {
                        matrix.preScale(0.5f, scaleY);
                    } else {
                        matrix.preScale(scaleX, scaleY);
                    }
                }
            }
            canvas.drawBitmap(bmp, matrix, paint);

            xE2 = (x == (int) (x + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX))) ?
                    ++x : (int) (x + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX));
            x = xE2;
        }

        side = PartsLocation.Bottom;
        bmp = loadPart(5, side, result, 2, 5);
        if (flipped) {
            // A right-hand bottom piece moves draw2RectRight to its own left edge; a left-hand one
            // moves xL past its end. Either way the two values then bound the bottom tiles.
            if (!freeR) {
                draw2RectRight = (int) (draw2RectRight - bmp.getWidth() * scaleY);
                matrix.setTranslate(draw2RectRight, -bmp.getHeight() * scaleX);
                matrix.postRotate(90);
                matrix.preScale(scaleY, scaleX);
            } else {
                float left = xL;
                matrix.setTranslate(left, -bmp.getHeight() * scaleX);
                matrix.postRotate(90);
                matrix.preScale(scaleY, scaleX);
                xL = (int) (left + bmp.getWidth() * scaleY);
            }
        } else {
            if (!freeR) {
                draw2RectRight = (int) (draw2RectRight - bmp.getWidth() * scaleX);
                matrix.setTranslate(draw2RectRight, result.getHeight() - bmp.getHeight() * scaleY);
                matrix.preScale(scaleX, scaleY);
            } else {
                float left = xL;
                matrix.setTranslate(left, result.getHeight() - bmp.getHeight() * scaleY);
                matrix.preScale(scaleX, scaleY);
                xL = (int) (left + bmp.getWidth() * scaleX);
            }
        }

        canvas.drawBitmap(bmp, matrix, paint);

        bmp = loadPart(6, side, result, 2, 5);
        // Fills the bottom between xL and draw2RectRight + 1 with part 6, using the same overrun
        // and stepping rules as the top.
        while (xL <= draw2RectRight + 1) {
            if (flipped) {
                if (xL + bmp.getWidth() * scaleY > draw2RectRight + 1 && (int) (bmp.getWidth() * scaleY) > 1) {
                    matrix.setTranslate(draw2RectRight - bmp.getWidth() * scaleY, -bmp.getHeight() * scaleX);
                    matrix.preScale(scaleY + 1.0f / bmp.getWidth(), scaleX);
                } else {
                    matrix.setTranslate(xL, -bmp.getHeight() * scaleX);
                    matrix.preScale(scaleY, scaleX);
                }
                matrix.postRotate(90);
            } else {
                if (xL + bmp.getWidth() * scaleX > draw2RectRight + 1 && (int) (bmp.getWidth() * scaleX) > 1) {
                    matrix.setTranslate(draw2RectRight - bmp.getWidth() * scaleX, result.getHeight() - bmp.getHeight() * scaleY);
                    matrix.preScale(1.0f / bmp.getWidth() + scaleX, scaleY);
                } else {
                    matrix.setTranslate(xL, result.getHeight() - bmp.getHeight() * scaleY);
                    if (bmp.getWidth() * scaleX <= 1) {
                        matrix.preScale(0.5f, scaleY);
                    } else {
                        matrix.preScale(scaleX, scaleY);
                    }
                }
            }
            canvas.drawBitmap(bmp, matrix, paint);
            xL = (xL == (int) (xL + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX))) ?
                    ++xL : (int) (xL + (flipped ? bmp.getWidth() * scaleY : bmp.getWidth() * scaleX));
        }
        return result;
    }

    /**
     * File route. It loads the frame's part files for group frameIndex, then draws by frame type
     * onto resultFrame, with sourceCopy as the picture underneath. Types 19 and 23 rewrite pixels
     * with an effect and load no files. Other unlisted types use drawDualFrame for two labels and
     * drawPartsFrame otherwise. When drawn is set, drawFrame(src) runs afterwards; src is returned
     * either way.
     */
    private Bitmap drawFrameByType(int frameType, int frameIndex, Bitmap src, Bitmap sourceCopy, Bitmap resultFrame, PixelTaskListener pixelTask) throws Exception {
        final Frame frame = FrameIdTable.getInstance().getItem(frameType);
        // All part sizes and decodes on this route come from files.
        fromResources = false;
        isTypeOne = frame.getType() == 1;

        if (frame.getType() != 19 && frame.getType() != 23) {
            // Sets up frameFileNames and fresh caches before any layout reads part sizes.
            loadFrameFiles(frameIndex, src.getWidth(), src.getHeight());
        }

        // Must be set before dispatch, because drawPartsFrame and drawSixFrame compute the inner
        // area only when it is true. The frames of packs 159, 273 and 295 have no crop.
        hasCropFlag = FrameIdTable.getInstance().isFrameAvailable(frameType);

        // Type checks come before the label count, so a typed frame with two labels still gets its
        // typed layout.
        if (frame.getType() == 12) drawFrameVariant12(resultFrame, sourceCopy, pixelTask);
        else if (frame.getType() == 2 || frame.getType() == 20 || frame.getType() == 21 || frame.getType() == 22)
            drawSixFrame(resultFrame, sourceCopy, pixelTask, frame.getType());
        else if (frame.getType() == 3) drawTripleFrame(resultFrame, sourceCopy, pixelTask);
        else if (frame.getType() == 19) applyAlphaEffect(resultFrame, frameType);
        else if (frame.getType() == 23) applyEffectToBitmap(resultFrame, frameType);
        else if (frame.getLabels().length == 2) drawDualFrame(resultFrame);
        else drawPartsFrame(frame.getLabels().length, resultFrame, sourceCopy, pixelTask);

        if (drawn)
            drawFrame(src);

        return src;
    }

    /**
     * Resource route. It picks which of the frame's id sets to use from the image orientation,
     * resets the part caches and dispatches on the number of ids. A null set gets
     * drawColoredBorder, two ids drawDualFrame, four drawQuadFrame, six with a six-part type
     * drawSixFrame, and any other count drawPartsFrame. Returns src after the optional drawFrame
     * call.
     */
    private Bitmap drawFrameByParts(int frameType, Bitmap src, Bitmap sourceCopy, Bitmap resultFrame, PixelTaskListener pixelTask) {
        int[] ids;
        Frame frame = FrameIdTable.getInstance().getItem(frameType);
        // These flags feed computeAspectRatio and the flip tests in the layout methods.
        squareExists = frame.hasSquare();
        verticalExists = frame.hasVertical();
        horizontalExists = frame.hasHorizontal();

        int orientation = getOrientation(src.getWidth(), src.getHeight());
        isTypeOne = frame.getType() == 1;
        // No crop on this route, so drawPartsFrame and drawSixFrame skip the inner rectangle.
        hasCropFlag = false;
        useSecondSet = false;
        useAlternateSet = false;

        // Orientation 0 only raises the flags, so both stay off when the frame has a horizontal
        // set.
        if (orientation == 0) {
            if (!horizontalExists) {
                if (squareExists) useAlternateSet = true;
                else useSecondSet = true;
            }
        } else if (orientation == 1) {
            // Orientation 1 uses the portrait set when there is one, and the landscape set only
            // when the frame has neither a portrait nor a horizontal set.
            useSecondSet = verticalExists;
            if (!useSecondSet && !horizontalExists)
                useAlternateSet = true;
        } else {
            // Any other orientation uses the landscape ids when the frame has a square set, and
            // the portrait set when it has neither a square nor a horizontal set.
            useAlternateSet = squareExists;
            if (!useAlternateSet && !horizontalExists)
                useSecondSet = true;
        }

        // The primary ids double as the part list. The portrait ids are stored as the secondary
        // set whether or not useSecondSet reads them.
        resIdsPrimary = useAlternateSet ? frame.getLandscapeIds() : frame.getIds();
        resIdsSecondary = frame.getPortraitIds();
        fromResources = true;
        ids = resIdsPrimary;
        if (ids == null) {
            drawColoredBorder(frameType, resultFrame, sourceCopy, pixelTask);
        } else if (ids.length == 2) {
            // Fresh caches sized to the id list, so sizes from an earlier frame or set are not
            // reused.
            marginCache = new int[ids.length];
            sizeCache = new int[ids.length];
            drawDualFrame(resultFrame);
        } else if (ids.length == 4) {
            // Reads its sizes straight from the resources, so no caches are allocated for it.
            drawQuadFrame(ids, resultFrame, sourceCopy, pixelTask);
        } else if (ids.length == 6 && (frame.getType() == 2 || frame.getType() == 20 || frame.getType() == 21 || frame.getType() == 22)) {
            marginCache = new int[resIdsPrimary.length];
            sizeCache = new int[resIdsPrimary.length];
            drawSixFrame(resultFrame, sourceCopy, pixelTask, frame.getType());
        } else {
            marginCache = new int[resIdsPrimary.length];
            sizeCache = new int[resIdsPrimary.length];
            drawPartsFrame(resIdsPrimary.length, resultFrame, sourceCopy, pixelTask);
        }

        if (drawn)
            drawFrame(src);

        return src;
    }

    /**
     * Runs a PipEffectTask synchronously over dstPixels, with cookies built from the effect id.
     * whArr is both input and output: it supplies the input size and receives the task's output
     * size. The returned array holds the output pixels. In drawn mode the front image is sized in
     * adjust mode.
     */
    public int[] runPipEffect(final int[] dstPixels, final int cookie, final int[] whArr) {
        final PIPEffectCookies cookies = PIPEffectCookies.build(cookie, 199);
        if (drawn) {
            cookies.setIsAdjustFrontImageSizeMode(true);
        }
        final PipEffectTask task = new PipEffectTask(dstPixels, whArr[0], whArr[1], cookies, null, null);
        task.run();
        whArr[0] = task.getWidth();
        whArr[1] = task.getHeight();
        return task.getSourcePixels();
    }

    /**
     * Entry point: stores the frame id and cookies for the helpers, loads the pack key, then
     * draws. In both route calls, the last bitmap argument is the canvas the frame is painted on.
     * The one before it is what the picture-drawing layouts paint underneath. When drawn is set,
     * that canvas is the buffer returned by clearBuffer; otherwise it is result itself.
     */
    @Override
    public Bitmap render(int frameType, Bitmap result, Bitmap resultFrame, PixelTaskListener pixelTask, FrameCookies cookies) {
        this.frameType = frameType;
        this.cookies = cookies;
        loadPackKey();

        Bitmap sourceCopy = result;
        if (drawn) {
            sourceCopy = clearBuffer();
        }

        // The first matching group wins. Bounds are exclusive, so an id equal to a bound does not
        // match that group.
        for (int i = 0; i < frameStarts.length; i++) {
            if (frameType > frameStarts[i] && frameType < frameEnds[i]) {
                try {
                    // A failure on the file route is logged and result is returned; the resource
                    // route is not tried.
                    return drawFrameByType(frameType, i, result, resultFrame, sourceCopy, pixelTask);
                } catch (Exception e) {
                    e.printStackTrace();
                    return result;
                }
            }
        }

        return drawFrameByParts(frameType, result, resultFrame, sourceCopy, pixelTask);
    }
}
