/*
 * Builds a decorative photo frame from narrow edge pieces and lays it over a photo. render sets
 * the working size. loadPieces then reads the pieces from resource ids or pack files,
 * computeScaleFactors derives height ratios against the Left piece, and computeScales turns those
 * ratios into pixel sizes that equalizeEdges then evens out. drawFrame allocates the frame bitmap
 * through createFrameBitmap and places each piece with drawPiece, repeating the center strips
 * along the length. It then applies the frame by canvas drawing, a superclass routine or the
 * per-pixel mix in blendPixels. Every step shares the size fields, the piece list and pixelBuffer,
 * so the calls must follow this order and one instance should render one frame at a time.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import com.ixlevia.telmelix.algorithm.ColorBlend;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Frame;
import com.ixlevia.telmelix.data.FrameCookies;

import app.effects.FrameIdTable;

import java.util.ArrayList;
import java.util.List;

public class NarrowFrameBuilder extends FrameBuilder {
    /**
     * Slot a piece fills. Left and Right run the full height at the two ends, and the top and
     * bottom rows sit between them: an optional corner, the repeated center strip, then the other
     * corner. Unknown marks an index that positionForIndex cannot map for the current piece count.
     */
    private enum Position {
        Left, TopLeft, TopCenter, TopRight, Right, BottomRight, BottomCenter, BottomLeft, CenterLeftBottom, Unknown
    }

    /**
     * One piece: its source size in pixels, the target width and height it is drawn at in scaleX
     * and scaleY (both in pixels), and the offset drawPiece placed it at.
     */
    private class FramePiece {
        Position position;

        String path;
        int resourceId;

        float pieceWidth, pieceHeight;
        float scaleX, scaleY;
        /**
         * Written by drawPiece so that later pieces can be placed after this one.
         */
        int offsetX, offsetY;
    }

    /**
     * Pieces in index order. For every supported count, index 0 is Left, and computeScales relies
     * on that.
     */
    private List<FramePiece> pieces;

    private int[] pixels;
    /**
     * Scratch buffer sized in render to the photo's pixel count. drawPiece copies piece pixels
     * through it when not tiled, and drawFrame fills it with the finished frame at photo size for
     * blendPixels.
     */
    private int[] pixelBuffer;

    private int pieceCount;

    /**
     * For six-piece frames these choose the left or right corner for the top and bottom rows;
     * every other count has both set to true.
     */
    private boolean useTopLeft;
    private boolean useBottomLeft;
    private boolean reversed;

    /**
     * The frame's type from Frame.getType, possibly replaced by its alt type. It is separate from
     * super.frameType, which render sets to the frame id.
     */
    private int frameType = -1;

    /**
     * Working size the pieces are fitted to: the photo size, times four in drawn mode, and
     * enlarged so the longer side is 1000 when both sides lie strictly between 200 and 1000.
     */
    private int scaledWidth, scaledHeight;
    /**
     * Size before that enlargement; drawFrame switches back to it once the pieces are drawn.
     */
    private int originalWidth, originalHeight;
    /**
     * Size of the frame bitmap from createFrameBitmap, in the frame's own orientation, where width
     * runs along the side the center strips repeat on.
     */
    private int outputWidth, outputHeight;
    /**
     * When set, pieces are drawn through canvas instead of being copied with setPixels.
     */
    private boolean tiled;
    /**
     * Number of center-strip copies drawPiece lays side by side.
     */
    private int repeatCount;

    /**
     * Selects compositing by canvas drawing instead of blendPixels.
     */
    private boolean useCanvas;
    private Canvas canvas;

    private boolean fromResource;
    private boolean blendScreen;
    private boolean mirrorH;
    private boolean mirrorV;

    /**
     * sideScale is the side length over the Left source height. Each other value is the Left
     * source height over that piece's source height. All are filled by computeScaleFactors.
     */
    private float sideScale;
    private float topLeftScale;
    private float topCenterScale;
    private float topRightScale;
    private float bottomLeftScale;
    private float bottomCenterScale;
    private float bottomRightScale;

    /**
     * Constructs an NarrowFrameBuilder object
     */
    public NarrowFrameBuilder() {
        this(false);
    }

    public NarrowFrameBuilder(boolean useCanvas) {
        this.useCanvas = useCanvas;
        resources = PSApplication.getInstance().getResources();
        pieces = new ArrayList<FramePiece>();
    }

    /**
     * Linear search by slot. For a slot not in the list it returns a new piece with zero sizes
     * that is never added, so reads from it give zeros and writes to it are lost.
     */
    private FramePiece findPiece(Position position) {
        for (FramePiece piece : pieces) {
            if (piece.position.ordinal() == position.ordinal()) {
                return piece;
            }
        }
        FramePiece newPiece = new FramePiece();
        newPiece.position = position;
        return newPiece;
    }

    /**
     * Maps a label or id index to a slot for the current pieceCount. useTopLeft and useBottomLeft
     * must already be set, because six- and seven-piece frames read them for indices 1 and 5.
     */
    private Position positionForIndex(int index) {
        if (pieceCount == 2) {
            if (index == 0) {
                return Position.Left;
            } else if (index == 1) {
                return Position.Right;
            }
        }

        if (pieceCount == 4) {
            if (index == 0) {
                return Position.Left;
            } else if (index == 1) {
                return Position.TopCenter;
            } else if (index == 2) {
                return Position.Right;
            } else if (index == 3) {
                return Position.BottomCenter;
            }
        }

        if (pieceCount == 6 || pieceCount == 7) {
            switch (index) {
                case 0: return Position.Left;
                case 1: return useTopLeft ? Position.TopLeft : Position.TopRight;
                case 2: return Position.TopCenter;
                case 3: return Position.Right;
                case 4: return Position.BottomCenter;
                case 5: return useBottomLeft ? Position.BottomLeft : Position.BottomRight;
                case 6: return Position.CenterLeftBottom;
            }
        }

        if (pieceCount == 8) {
            switch (index) {
                case 0: return Position.Left;
                case 1: return Position.TopLeft;
                case 2: return Position.TopCenter;
                case 3: return Position.TopRight;
                case 4: return Position.Right;
                case 5: return Position.BottomRight;
                case 6: return Position.BottomCenter;
                case 7: return Position.BottomLeft;
            }
        }

        // Counts other than 2, 4, 6, 7 and 8, and indices past the count's mapping, end here.
        return Position.Unknown;
    }

    /**
     * Decodes a piece twice, first for bounds only, so the full decode can subsample. The bitmap
     * it returns is exactly reqWidth by reqHeight. Both sizes must be at least 1, since they are
     * divisors.
     */
    private Bitmap decodePiece(FramePiece piece, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds = true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        if (fromResource) {
            BitmapFactory.decodeResource(resources, piece.resourceId, options);
        } else {
            EditableImage.loadBitmapWithListener(piece.path, null, options, getKey2());
        }

        // Calculate inSampleSize
        if (options.outHeight > 0 && options.outWidth > 0) {
            int width = options.outWidth;
            int height = options.outHeight;
            // Subsample by the larger whole ratio. A 400x1200 source requested at 100x1000 gives
            // max(4, 1) = 4, and the short result is stretched back up at the end.
            options.inSampleSize = Math.max(width / reqWidth, height / reqHeight);
            // A source smaller than requested gives 0, which is raised to 1, meaning no
            // subsampling.
            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap result;
        if (fromResource) {
            result = BitmapFactory.decodeResource(resources, piece.resourceId, options);
        } else {
            result = EditableImage.loadBitmapWithListener(piece.path, null, options, getKey2());
        }

        // Subsampling only approximates the size, so the decode is rescaled whenever either side
        // differs.
        return result.getWidth() != reqWidth || result.getHeight() != reqHeight ? Bitmap.createScaledBitmap(result, reqWidth, reqHeight, true) :  result;
    }

    /**
     * Fills pieces from the frame. pieceCount and the corner flags are set before positions are
     * assigned, because positionForIndex reads them.
     */
    private void loadPieces(Frame frame) throws Exception {
        String[] path = frame.getLabels();
        final String[] altPath = frame.getAltFileNames();
        pieces.clear();
        if (path == null) {    // load pieces from resources
            mirrorH = frame.isMirrorHorizontal();
            mirrorV = frame.isMirrorVertical();
            // A square photo is never flipped. A tall one is flipped unless mirrored horizontally,
            // a wide one unless mirrored vertically.
            flipped = (scaledHeight > scaledWidth && !mirrorH) || (scaledWidth > scaledHeight && !mirrorV);
            // This reduces to: use the landscape ids when mirrorV is off, or when mirrorV and
            // mirrorH are both on and the photo is not wider than tall; otherwise use the regular
            // ids.
            boolean rotatedBitmap = !(((scaledHeight <= scaledWidth && scaledHeight != scaledWidth) || !mirrorH) && mirrorV);
            int[] ids = rotatedBitmap ? frame.getLandscapeIds() : frame.getIds();
            fromResource = true;
            pieceCount = ids.length;
            updateTopBottomFlags();
            for (int i = 0; i < pieceCount; i++) {
                FramePiece piece = new FramePiece();
                piece.position = positionForIndex(i);
                piece.resourceId = ids[i];
                piece.pieceWidth = BitmapSizeUtils.getResourceWidth(resources, piece.resourceId);
                piece.pieceHeight = BitmapSizeUtils.getResourceHeight(resources, piece.resourceId);
                pieces.add(piece);
            }
        } else {    // load pieces from files
            fromResource = false;
            String prefix = getPackName(frame.getId());
            // Alternate file names replace the labels only when getOrientation returns 1 or 2. The
            // alt type then replaces frameType unless it is -1.
            if (altPath != null) {
                int orientation = getOrientation(scaledWidth, scaledHeight);
                if (orientation == 1 || orientation == 2) {
                    int frameType = frame.getAltType();
                    if (frameType != -1) {
                        this.frameType = frameType;
                    }
                    path = altPath;
                }
            }
            pieceCount = path.length;
            // Set after the possible type change so that six-piece corner choice follows the alt
            // type.
            updateTopBottomFlags();
            prepare(prefix, path, scaledWidth, scaledHeight);

            // Type 12 frames are never flipped, whatever value flipped holds after prepare.
            if (this.frameType == 12) {
                flipped = false;
            }

            for (int i = 0; i < pieceCount; i++) {
                FramePiece piece = new FramePiece();
                piece.position = positionForIndex(i);
                // chosenFlags[1] picks a variant file name built from the label, variant and
                // chosenFlags[2].
                if (chosenFlags[1]) {
                    piece.path = prefix + buildVariantName(path[i], variant, chosenFlags[2]);
                } else {
                    piece.path = prefix + path[i];
                }

                int[] dim = BitmapSizeUtils.getFileDimensions(piece.path, getKey2());
                piece.pieceWidth = dim[0];
                piece.pieceHeight = dim[1];
                pieces.add(piece);
            }
        }
    }

    /**
     * Turns source sizes into target sizes. Left comes first in the list, so its scaleY is set
     * before any top or bottom piece divides it by a ratio from computeScaleFactors.
     */
    private void computeScales() {
        for (FramePiece piece : pieces) {
            switch (piece.position) {
                case Left:
                case Right:
                    // Side pieces span the full frame height, which is the photo width when
                    // flipped, and keep the source aspect for their width. Example: a 40x400 piece
                    // on a 1000-pixel side becomes 100x1000.
                    piece.scaleY = piece.scaleX = flipped ? scaledWidth : scaledHeight;
                    piece.scaleX /= (piece.pieceHeight / piece.pieceWidth);
                    break;

                case TopCenter:
                    // Height is Left's scaled height over the ratio plus 0.5, so the later int
                    // cast rounds to nearest. Left at 1000 with a ratio of 10 gives 100.5, drawn
                    // as 100. The width keeps the source aspect.
                    piece.scaleY = (float) (findPiece(Position.Left).scaleY / topCenterScale + 0.5);
                    piece.scaleX = piece.scaleY * piece.pieceWidth / piece.pieceHeight;
                    break;

                case TopLeft:
                    // skipped when a 6-piece frame uses the right corner
                    if (pieceCount == 6 && !useTopLeft) {
                        break;
                    }
                    piece.scaleY = (float) (findPiece(Position.Left).scaleY / topLeftScale + 0.5);
                    piece.scaleX = piece.scaleY * piece.pieceWidth / piece.pieceHeight;
                    break;

                case TopRight:
                    // used by 8-piece frames and 6-piece frames with the right corner
                    if (pieceCount != 8 && (pieceCount != 6 || useTopLeft)) {
                        break;
                    }
                    piece.scaleY = (float) (findPiece(Position.Left).scaleY / topRightScale + 0.5);
                    piece.scaleX = piece.scaleY * piece.pieceWidth / piece.pieceHeight;
                    break;

                case BottomCenter:
                    piece.scaleY = (float) (findPiece(Position.Left).scaleY / bottomCenterScale + 0.5);
                    piece.scaleX = piece.scaleY * piece.pieceWidth / piece.pieceHeight;
                    break;

                case BottomLeft:
                    // skipped when a 6-piece frame uses the right corner
                    if (pieceCount == 6 && !useBottomLeft) {
                        break;
                    }
                    piece.scaleY = (float) (findPiece(Position.Left).scaleY / bottomLeftScale + 0.5);
                    piece.scaleX = piece.scaleY * piece.pieceWidth / piece.pieceHeight;
                    break;

                case BottomRight:
                    // used by 8-piece frames and 6-piece frames with the right corner
                    if (pieceCount != 8 && (pieceCount != 6 || useBottomLeft)) {
                        break;
                    }
                    piece.scaleY = (float) (findPiece(Position.Left).scaleY / bottomRightScale + 0.5);
                    piece.scaleX = piece.scaleY * piece.pieceWidth / piece.pieceHeight;
                    break;

                case CenterLeftBottom:
                    // support 7 pieces only
                    if (pieceCount != 7) {
                        break;
                    }
                    // Scaled by the same factor as the sides. A 50x80 source with sideScale 2.5
                    // becomes 125 wide and 125 / 0.625 = 200 tall.
                    piece.scaleX = piece.pieceWidth * sideScale;
                    piece.scaleY = piece.scaleX / (piece.pieceWidth / piece.pieceHeight);
                    break;
            }
            // Skipped pieces stay at 0 and tiny ones cast down to 0. Both sides are therefore held
            // at 1 or more, because decodePiece divides by these sizes and a bitmap cannot be
            // empty.
            if (piece.scaleX < 1) {
                piece.scaleX = 1;
            }
            if (piece.scaleY < 1) {
                piece.scaleY = 1;
            }
        }
        // Runs last, since it compares finished widths.
        equalizeEdges();
    }

    /**
     * Must run before computeScales. Left's source height is the reference, and each ratio says
     * how many times taller Left is than that piece: a 400-pixel Left and a 40-pixel top center
     * give 10.
     */
    private void computeScaleFactors() {
        FramePiece left = findPiece(Position.Left);
        // The side length is the photo width when flipped, because the frame is laid out turned.
        sideScale = (flipped ? scaledWidth : scaledHeight) / left.pieceHeight;

        // With two pieces no center ratios exist; findPiece would only return zero-sized pieces.
        if (pieceCount >= 4) {
            FramePiece topCenter = findPiece(Position.TopCenter);
            FramePiece bottomCenter = findPiece(Position.BottomCenter);
            topCenterScale = left.pieceHeight / topCenter.pieceHeight;
            bottomCenterScale = left.pieceHeight / bottomCenter.pieceHeight;
        }

        if (pieceCount == 6 || pieceCount == 7) {
            if (useTopLeft) {
                FramePiece topLeft = findPiece(Position.TopLeft);
                topLeftScale = left.pieceHeight / topLeft.pieceHeight;
            } else {
                FramePiece topRight = findPiece(Position.TopRight);
                topRightScale = left.pieceHeight / topRight.pieceHeight;
            }
            if (useBottomLeft) {
                FramePiece bottomLeft = findPiece(Position.BottomLeft);
                bottomLeftScale = left.pieceHeight / bottomLeft.pieceHeight;
            } else {
                FramePiece bottomRight = findPiece(Position.BottomRight);
                bottomRightScale = left.pieceHeight / bottomRight.pieceHeight;
            }
        }

        if (pieceCount >= 8) {
            FramePiece topLeft = findPiece(Position.TopLeft);
            FramePiece bottomLeft = findPiece(Position.BottomLeft);
            topLeftScale = left.pieceHeight / topLeft.pieceHeight;
            bottomLeftScale = left.pieceHeight / bottomLeft.pieceHeight;
            FramePiece topRight = findPiece(Position.TopRight);
            FramePiece bottomRight = findPiece(Position.BottomRight);
            topRightScale = left.pieceHeight / topRight.pieceHeight;
            bottomRightScale = left.pieceHeight / bottomRight.pieceHeight;
        }
    }

    private void updateTopBottomFlags() {
        // Only six-piece frames with a known type choose corners. Type 2 uses both left corners,
        // 20 the top left only, 21 the bottom left only, and any other type both right corners.
        if (pieceCount != 6 || frameType == -1) {
            useTopLeft = true;
            useBottomLeft = true;
        } else {
            // frame uses left or right top-bottom pieces
            useTopLeft = frameType == 2 || frameType == 20;
            useBottomLeft = frameType == 2 || frameType == 21;
        }
    }

    /**
     * Adjusts only widths (scaleX) of pieces already sized by computeScales.
     */
    private void equalizeEdges() {
        FramePiece p1 = findPiece(Position.TopCenter);
        FramePiece p2 = findPiece(Position.BottomCenter);
        // give equal top and bottom center pieces the smaller width
        if (p1.pieceWidth == p2.pieceWidth) {
            if (p1.scaleX > p2.scaleX) {
                p1.scaleX = p2.scaleX;
            } else if (p1.scaleX < p2.scaleX) {
                p2.scaleX = p1.scaleX;
            }
        }

        // align the corner widths of 6 and 7 piece frames
        if (frameType != 16 && (pieceCount == 6 || pieceCount == 7)) {
            // Exactly one of the four flag combinations matches, which picks the top and bottom
            // corners actually in use.
            if (useTopLeft && useBottomLeft) {
                p1 = findPiece(Position.TopLeft);
                p2 = findPiece(Position.BottomLeft);
            }
            if (!useTopLeft && !useBottomLeft) {
                p1 = findPiece(Position.TopRight);
                p2 = findPiece(Position.BottomRight);
            }
            if (useTopLeft && !useBottomLeft) {
                p1 = findPiece(Position.TopLeft);
                p2 = findPiece(Position.BottomRight);
            }
            if (!useTopLeft && useBottomLeft) {
                p1 = findPiece(Position.TopRight);
                p2 = findPiece(Position.BottomLeft);
            }
            // Both end up with the smaller of the two widths.
            if (p1.scaleX > p2.scaleX) {
                p1.scaleX = p2.scaleX;
            } else if (p1.scaleX < p2.scaleX) {
                p2.scaleX = p1.scaleX;
            }
        }

        // Type 16 keeps its computed corner widths.
        if (frameType != 16 && pieceCount == 8) {
            equalizeSideEdges();
        }

        // corrections for particular frames
        if (super.frameType == 2919) {
            p1 = findPiece(Position.TopLeft);
            p2 = findPiece(Position.TopRight);
            FramePiece p3 = findPiece(Position.BottomRight);
            // Bottom right takes the combined width of both top corners.
            float substitute = p1.scaleX + p2.scaleX;
            p3.scaleX = substitute;
        }

        if (super.frameType == 2928) {
            FramePiece p = findPiece(Position.BottomLeft);
            p.scaleX += 1;
        }
        if (super.frameType == 2932) {
            p1 = findPiece(Position.TopLeft);
            p2 = findPiece(Position.BottomLeft);
            // Here the bottom corners are only widened up to the top corners, never narrowed.
            if (p2.scaleX < p1.scaleX) {
                p2.scaleX = p1.scaleX;
            }

            p1 = findPiece(Position.TopRight);
            p2 = findPiece(Position.BottomRight);
            if (p2.scaleX < p1.scaleX) {
                p2.scaleX = p1.scaleX;
            }
        }

        if (super.frameType == 2934 || super.frameType == 2954) {
            // Variant 1 widens the bottom left corner by one pixel; other variants even out the
            // corner pairs as eight-piece frames do.
            if (variant == 1) {
                FramePiece last = findPiece(Position.BottomLeft);
                last.scaleX += 1;
            }
            if (variant != 1) {
                equalizeSideEdges();
            }
        }

        if (super.frameType == 2936 || super.frameType == 2957) {
            if (variant == 1) {
                findPiece(Position.BottomLeft).scaleX += 1;
            }
        }

        if (super.frameType == 2959) {
            if (variant != 1) {
                equalizeSideEdges();
            }
        }
    }

    private void equalizeSideEdges() {
        // Gives each left corner pair, and then each right corner pair, the smaller of its two
        // widths.
        FramePiece p1 = findPiece(Position.TopLeft);
        FramePiece p2 = findPiece(Position.BottomLeft);
        if (p1.scaleX > p2.scaleX) {
            p1.scaleX = p2.scaleX;
        } else if (p1.scaleX < p2.scaleX) {
            p2.scaleX = p1.scaleX;
        }

        p1 = findPiece(Position.TopRight);
        p2 = findPiece(Position.BottomRight);
        if (p1.scaleX > p2.scaleX) {
            p1.scaleX = p2.scaleX;
        } else if (p1.scaleX < p2.scaleX) {
            p2.scaleX = p1.scaleX;
        }
    }

    /**
     * Mixes the frame in pixelBuffer into the photo in pixels, both at original size. Alpha 0
     * keeps the photo pixel and 255 takes the frame color. Values in between go through
     * ColorBlend.interpolate with alpha / 255, so 128 gives about 0.502. Every pixel written is
     * opaque.
     */
    private void blendPixels() {
        // alpha value to fraction table
        final float[] alphaTable = new float[256];
        for (int i = 0; i < alphaTable.length; i++) {
            alphaTable[i] = i / 255.0f;
        }

        // pixelBuffer holds the frame in its own orientation. When flipped it is scaledHeight wide
        // and scaledWidth tall. Photo pixel (x, y) then maps to frame row x, column scaledHeight -
        // 1 - y when reversed, otherwise to row scaledWidth - 1 - x, column y.
        for (int y = 0; y < scaledHeight; y++) {
            int offset = y * scaledWidth;
            for (int x = 0; x < scaledWidth; x++) {
                int offset2 = offset + x;
                // if flipped we need to rotate and mirror offset2
                int offset3 = offset2;
                // When not flipped, the frame already has the photo's layout and the same offset
                // is used.
                if (flipped) {
                    if (reversed) {
                        offset3 = x * scaledHeight + scaledHeight - 1 - y;
                    } else {
                        offset3 = (scaledWidth - 1 - x) * scaledHeight + y;
                    }
                }
                int color2 = pixelBuffer[offset3];
                int a = (color2 >> 24) & 0xff;
                // Fully transparent frame pixels leave the photo untouched.
                if (a != 0) {
                    if (a != 255) {
                        int color1 = pixels[offset2];
                        float alpha = alphaTable[a];
                        int r1 = (color1 & 0x00ff0000) >> 16;
                        int g1 = (color1 & 0x0000ff00) >> 8;
                        int b1 = (color1 & 0x000000ff);
                        int r2 = (color2 & 0x00ff0000) >> 16;
                        int g2 = (color2 & 0x0000ff00) >> 8;
                        int b2 = (color2 & 0x000000ff);
                        // interpolate using alpha value
                        r2 = ColorBlend.interpolate(r2, r1, alpha);
                        g2 = ColorBlend.interpolate(g2, g1, alpha);
                        b2 = ColorBlend.interpolate(b2, b1, alpha);
                        // set alpha to 255, this frame should be opaque
                        pixels[offset2] = 0xff000000 | (r2 << 16) | (g2 << 8) | b2;
                    } else {
                        int r = (color2 & 0x00ff0000) >> 16;
                        int g = (color2 & 0x0000ff00) >> 8;
                        int b = (color2 & 0x000000ff);
                        pixels[offset2] = 0xff000000 | (r << 16) | (g << 8) | b;
                    }
                }
            }
        }
    }

    /**
     * Draws every piece into a new frame bitmap at the working size, restores the original size,
     * then puts the frame onto resultBitmap and returns that same bitmap.
     */
    private Bitmap drawFrame(Bitmap resultBitmap, PixelTaskListener algorithm) {
        Bitmap frameBitmap = createFrameBitmap();
        HackBitmapFactory.hackBitmap(frameBitmap);

        if (tiled || useCanvas) {
            canvas = new Canvas(frameBitmap);
            // Under SCREEN blending black leaves the photo unchanged, so gaps between pieces show
            // the photo as it is.
            if (blendScreen && !drawn) {
                // fill with opaque black (it should be the only color which is not blended as is)
                canvas.drawColor(0xff000000);
            }
            // Drawn mode starts from the background color instead.
            if (drawn) {
                canvas.drawColor(backgroundColor);
            }
        }
        // Order matters: drawPiece records each piece's offset, TopLeft and BottomLeft are placed
        // after Left, and TopCenter after Left or TopLeft. Drawn mode draws a smaller set; with
        // four pieces it draws only Left and TopCenter.
        if (drawn) {
            if (pieceCount == 2) {
                drawPiece(Position.Left, frameBitmap);
                drawPiece(Position.Right, frameBitmap);
            } else if (pieceCount == 4) {
                drawPiece(Position.Left, frameBitmap);
                drawPiece(Position.TopCenter, frameBitmap);
            } else {
                drawPiece(Position.Left, frameBitmap);
                drawPiece(Position.Right, frameBitmap);
                if (useTopLeft) {
                    drawPiece(Position.TopLeft, frameBitmap);
                } else {
                    drawPiece(Position.TopRight, frameBitmap);
                }
                if (useBottomLeft) {
                    drawPiece(Position.BottomLeft, frameBitmap);
                } else {
                    drawPiece(Position.BottomRight, frameBitmap);
                }
                drawPiece(Position.TopCenter, frameBitmap);
                if (pieceCount == 8) {
                    drawPiece(Position.TopRight, frameBitmap);
                }
            }
        } else {
            if (pieceCount == 2) {
                drawPiece(Position.Left, frameBitmap);
                drawPiece(Position.Right, frameBitmap);
            } else if (pieceCount == 4) {
                drawPiece(Position.Left, frameBitmap);
                drawPiece(Position.Right, frameBitmap);
                drawPiece(Position.TopCenter, frameBitmap);
                drawPiece(Position.BottomCenter, frameBitmap);
            } else {
                drawPiece(Position.Left, frameBitmap);
                drawPiece(Position.Right, frameBitmap);
                if (useTopLeft) {
                    drawPiece(Position.TopLeft, frameBitmap);
                } else {
                    drawPiece(Position.TopRight, frameBitmap);
                }
                if (useBottomLeft) {
                    drawPiece(Position.BottomLeft, frameBitmap);
                } else {
                    drawPiece(Position.BottomRight, frameBitmap);
                }
                drawPiece(Position.TopCenter, frameBitmap);
                drawPiece(Position.BottomCenter, frameBitmap);
            }
            // The seven-piece extra is placed from Left's offset and BottomLeft's height, so it
            // comes after both.
            if (pieceCount == 7) {
                drawPiece(Position.CenterLeftBottom, frameBitmap);
            }
            if (pieceCount == 8) {
                drawPiece(Position.TopRight, frameBitmap);
                drawPiece(Position.BottomRight, frameBitmap);
            }
        }

        // The frame was built at the enlarged size; from here on the original photo size is used,
        // swapped when flipped.
        scaledWidth = originalWidth;
        scaledHeight = originalHeight;

        // Frame-orientation size at original scale; a flipped 600x400 photo gives a 400x600 frame.
        int width = flipped ? scaledHeight : scaledWidth;
        int height = flipped ? scaledWidth : scaledHeight;

        if (drawn) {
            // The frame id selects which of the two superclass routines applies the drawn frame.
            if (FrameIdTable.isStretchedFrame(super.frameType)) {
                drawStretchedRight(resultBitmap, frameBitmap);
            } else {
                drawFullFrame(resultBitmap, frameBitmap);
            }
            HackBitmapFactory.free(frameBitmap);
        } else if (frameType == 11) {
            // Type 11 draws the frame straight onto the photo, with no pixel mixing.
            canvas.setBitmap(resultBitmap);
            Matrix matrix = new Matrix();
            if (flipped) {
                // Shifting up by the height and then turning 90 degrees sends frame point (x, y)
                // to (h - y, x). The frame's top edge thus lands along the photo's right side, and
                // its height spans the photo width.
                matrix.setTranslate(0, -frameBitmap.getHeight());
                matrix.postRotate(90);
            }
            canvas.drawBitmap(frameBitmap, matrix, paint);
            HackBitmapFactory.free(frameBitmap);
        } else {
            Bitmap frameBmp;
            // A frame built at the enlarged size, or with a width rounded to whole tiles, is
            // resized to exactly the photo size. pixelBuffer then receives width * height pixels,
            // which matches its allocation in render.
            if (frameBitmap.getWidth() != width || frameBitmap.getHeight() != height) {
                frameBmp = Bitmap.createScaledBitmap(frameBitmap, width, height, true);
                frameBmp.getPixels(pixelBuffer, 0, width, 0, 0, width, height);
            } else {
                frameBmp = frameBitmap;
                frameBitmap.getPixels(pixelBuffer, 0, width, 0, 0, width, height);
            }

            if (useCanvas) {
                canvas.setBitmap(resultBitmap);
                Matrix matrix = new Matrix();
                if (flipped) {
                    matrix.setTranslate(0, -frameBmp.getHeight());
                    matrix.postRotate(90);
                }
                if (blendScreen) {
                    // paint is shared, so its previous transfer mode is put back after the SCREEN
                    // draw.
                    Xfermode xfermode = paint.getXfermode();
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                    canvas.drawBitmap(frameBmp, matrix, paint);
                    paint.setXfermode(xfermode);
                } else {
                    canvas.drawBitmap(frameBmp, matrix, paint);
                }
            }

            HackBitmapFactory.free(frameBitmap);

            // Without a canvas, the photo pixels are read, mixed with pixelBuffer and written back
            // in place.
            if (!useCanvas) {
                pixels = new int[scaledWidth * scaledHeight];
                resultBitmap.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
                blendPixels();
                resultBitmap.setPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
            }
        }

        return resultBitmap;
    }

    /**
     * Works out a piece's position from pieces already drawn and stores that offset on the piece.
     * It then decodes the piece at its target size and draws it once, or repeatCount times side by
     * side for the center strips.
     */
    private void drawPiece(Position position, Bitmap outputBitmap) {
        FramePiece piece = findPiece(position);
        int offsetX = 0;
        int offsetY = 0;
        boolean repeat = false;
        switch (position) {
            case Left:
                break;
            case TopLeft: {
                FramePiece p = findPiece(Position.Left);
                offsetX = p.offsetX + (int) p.scaleX;
                break;
            }
            case TopCenter: {
                // Follows Left when no top-left corner is drawn (four pieces, or six with the
                // right corner), otherwise follows TopLeft.
                FramePiece p = findPiece((pieceCount == 4 || (pieceCount == 6 && !useTopLeft)) ? Position.Left : Position.TopLeft);
                offsetX = p.offsetX + (int) p.scaleX;
                repeat = true;
                break;
            }
            case TopRight: {
                FramePiece p = findPiece(Position.Right);
                // Right-aligned against the Right piece: an output 1000 wide with Right 100 and
                // this piece 150 gives x = 750.
                offsetX = outputWidth - (int) p.scaleX - (int) piece.scaleX;
                break;
            }
            case Right:
                offsetX = outputWidth - (int) piece.scaleX;
                break;
            case BottomRight: {
                FramePiece p = findPiece(Position.Right);
                offsetX = outputWidth - (int) p.scaleX - (int) piece.scaleX;
                // Bottom pieces sit flush with the bottom edge.
                offsetY = outputHeight - (int) piece.scaleY;
                break;
            }
            case BottomCenter: {
                FramePiece p = findPiece((pieceCount == 4 || (pieceCount == 6 && !useBottomLeft)) ? Position.Left : Position.BottomLeft);
                offsetX = p.offsetX + (int) p.scaleX;
                offsetY = outputHeight - (int) piece.scaleY;
                repeat = true;
                break;
            }
            case BottomLeft: {
                FramePiece p = findPiece(Position.Left);
                offsetX = p.offsetX + (int) p.scaleX;
                offsetY = outputHeight - (int) piece.scaleY;
                break;
            }
            case CenterLeftBottom: {
                FramePiece p = findPiece(Position.Left);
                offsetX = p.offsetX + (int) p.scaleX;
                p = findPiece(Position.BottomLeft);
                // Stacked directly above BottomLeft.
                offsetY = outputHeight - (int) p.scaleY - (int) piece.scaleY;
                break;
            }
        }

        piece.offsetX = offsetX;
        piece.offsetY = offsetY;

        // The int casts here are where the +0.5 in computeScales acts as rounding.
        Bitmap pieceBitmap = decodePiece(piece, (int) piece.scaleX, (int) piece.scaleY);

        // draw tile
        if (tiled) {
            // draw single bitmap or repeat it using repeat count
            for (int i = 0, count = repeat ? repeatCount : 1; i < count; i++, offsetX += (int) piece.scaleX) {
                // A repeatCount of zero or less draws no copies of a center strip.
                canvas.drawBitmap(pieceBitmap, offsetX, offsetY, paint);
            }
        } else {
            // pixelBuffer must hold at least the piece's pixel count; it is reused for every
            // piece.
            pieceBitmap.getPixels(pixelBuffer, 0, pieceBitmap.getWidth(), 0, 0, pieceBitmap.getWidth(), pieceBitmap.getHeight());
            // draw single bitmap or repeat it using repeat count
            for (int i = 0, count = repeat ? repeatCount : 1; i < count; i++, offsetX += (int) piece.scaleX) {
                outputBitmap.setPixels(pixelBuffer, 0, pieceBitmap.getWidth(), offsetX, offsetY, pieceBitmap.getWidth(), pieceBitmap.getHeight());
            }
        }

    }

    private Bitmap createFrameBitmap() {
        if (pieceCount > 2) {
            int totalWidth = (int) findPiece(Position.Left).scaleX + (int) findPiece(Position.Right).scaleX;
            if (pieceCount == 4) {
                totalWidth += (int) findPiece(Position.TopCenter).scaleX;
            }
            if (pieceCount == 6 || pieceCount == 7) {
                totalWidth += (int) (useTopLeft ? findPiece(Position.TopLeft).scaleX : findPiece(Position.TopRight).scaleX);
            }
            if (pieceCount == 8) {
                totalWidth += (int) findPiece(Position.TopLeft).scaleX;
                totalWidth += (int) findPiece(Position.TopRight).scaleX;
            }

            // Fits whole center tiles into the space left on the side length. With a side of 1000,
            // Left and Right at 100, one corner at 150 and a 200-wide tile, (1000 - 350) / 200 = 3
            // tiles, giving a 950-wide frame. If the fixed pieces already exceed the side, the
            // count is zero or negative and no tile width is added.
            repeatCount = (flipped ? scaledHeight : scaledWidth);
            repeatCount -= totalWidth;
            repeatCount /= (int) findPiece(Position.TopCenter).scaleX;
            totalWidth += (repeatCount > 0) ? (repeatCount * (int) findPiece(Position.TopCenter).scaleX) : 0;
            if (repeatCount > 0) {
                // A leftover of more than half a tile adds one more tile, so the frame runs past
                // the side: with 130 left over and a 200 tile, the frame ends 70 pixels longer.
                if ((flipped ? scaledHeight : scaledWidth) - totalWidth > (int) findPiece(Position.TopCenter).scaleX / 2) {
                    totalWidth = (int) (totalWidth + findPiece(Position.TopCenter).scaleX);
                    repeatCount++;
                }
            }

            // Type 11 adds a tile for any remaining gap. Its output width is set to the side
            // length below, so the overhang falls outside the bitmap.
            if (frameType == 11 && (flipped ? scaledHeight : scaledWidth) - totalWidth > 0) {
                repeatCount++;
            }

            // With four pieces one tile is already counted in totalWidth, and drawPiece draws all
            // tiles from the TopCenter offset, so that tile is added to the count.
            if (pieceCount == 4) {
                repeatCount++;
            }

            outputWidth = (frameType == 11) ? (flipped ? scaledHeight : scaledWidth) : totalWidth;
            outputHeight = flipped ? scaledWidth : scaledHeight;
        } else {
            // Two-piece frames are at least the side length wide, or Left plus Right when those
            // are wider. Right is drawn flush right, so the middle stays as created or filled.
            int totalWidth = (int) findPiece(Position.Left).scaleX + (int) findPiece(Position.Right).scaleX;
            outputWidth = (flipped ? scaledHeight : scaledWidth) < totalWidth ? totalWidth : (flipped ? scaledHeight : scaledWidth);
            outputHeight = flipped ? scaledWidth : scaledHeight;
        }
        Bitmap result = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        return result;
    }

    /**
     * Looks the frame up by id in the shared FrameIdTable and delegates to the Frame overload.
     */
    @Override
    public Bitmap render(int resultId, Bitmap bitmap, Bitmap frameBitmap, PixelTaskListener algorithm, FrameCookies frameCookies) {
        Frame frame = FrameIdTable.getInstance().getItem(resultId);
        return render(frame, bitmap, frameBitmap, algorithm, frameCookies);
    }

    /**
     * Entry point for a Frame. It records the frame id and pack key, reads type and flags, sets
     * the working size and runs the steps in order. Any exception returns bitmap without further
     * work.
     */
    public Bitmap render(Frame frame, Bitmap bitmap, Bitmap frameBitmap, PixelTaskListener algorithm, FrameCookies frameCookies) {
        super.frameType = frame.getId();
        loadPackKey();

        frameType = frame.getType();
        reversed = frame.isReversed();
        blendScreen = frame.isScreenBlend();

        try {
            // Drawn mode works at four times the photo size on both sides.
            scaledWidth = originalWidth = ((drawn) ? 4 : 1) * bitmap.getWidth();
            scaledHeight = originalHeight = ((drawn) ? 4 : 1) * bitmap.getHeight();

            if (frameType != 11) {
                // Sized before any enlargement, so it holds exactly the photo's pixel count, which
                // drawFrame fills after switching back to this size. Type 11 never reads it,
                // because its pieces go through canvas and its frame is drawn directly.
                pixelBuffer = new int[scaledWidth * originalHeight];
            }
            // Example: a 500x400 photo gets scale 2 and is fitted at 1000x800; a 1200x900 photo is
            // not enlarged.
            boolean shouldScale = scaledWidth > 200 && scaledWidth < 1000 && scaledHeight > 200 && scaledHeight < 1000;
            if (!drawn && shouldScale) {
                float scale;
                if (scaledWidth > scaledHeight) {
                    scale = 1000.0f / scaledWidth;
                } else {
                    scale = 1000.0f / scaledHeight;
                }
                // The int *= float assignments truncate the products.
                scaledWidth *= scale;
                scaledHeight *= scale;
            }

            // pixelBuffer holds only the photo's pixel count, and in each of these cases pieces go
            // through canvas instead of it.
            tiled = frameType == 11 || drawn || shouldScale;

            // The order is required: the factors need the loaded source sizes, and the scales need
            // the factors.
            loadPieces(frame);
            computeScaleFactors();
            computeScales();

            return drawFrame(bitmap, algorithm);
        } catch (Exception e) {
            return bitmap;
        }
    }
}
