/*
 * Builds a picture frame out of vector pieces and paints it over a background bitmap. renderFrame
 * looks up the frame's piece resource ids. loadParts turns each piece into a Picture tinted with
 * the inner colour and opacity. computeScales and computePartSizes size every piece relative to
 * the left piece, which spans the full drawing height, and composeFrame lays the pieces out edge
 * to edge on an off-screen bitmap, repeating the tiling pieces along the rows. Layout is always
 * done lying down; a flipped target is turned back by a matrix when the result is copied onto the
 * background. The steps pass results through fields (partsMap, the counts, finalWidth and
 * finalHeight), so they must run in that order on the same instance.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Rect;

import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Frame;
import com.ixlevia.telmelix.data.FrameCookies;

import app.effects.FrameIdTable;

import java.util.HashMap;

import svg.SvgDocument;

import svg.SvgLoader;

import app.brush.BrushLayer;
import app.brush.ShapeBrush;

/**
 * drawn, flipped, frameType, paint and backgroundColor are not declared here; they come from
 * FrameBuilder2 and are read or set by the steps below.
 */
public class SvgFrameBuilder extends FrameBuilder2 {
    private boolean partsLoaded;
    private float topLeftScale;
    private float topCenterScale;
    private float topRightScale;
    private float leftScale;
    private float bottomLeftScale;
    private float bottomCenterScale;
    private float bottomRightScale;
    private float topLeftMultiScale;
    private float topRightMultiScale;
    private float bottomLeftMultiScale;
    private float bottomRightMultiScale;
    private int partCount;
    private int topCenterCount;
    private int bottomCenterCount;
    private int topMultiCount;
    private int bottomMultiCount;
    /**
     * Keyed by frame position and rebuilt by loadParts; every later step reads pieces from here,
     * so a position the current layout does not load gives null.
     */
    private HashMap<Parts, PartInfo> partsMap;
    /**
     * Output size in pixels. When flipped, layout treats targetHeight as the row length and
     * targetWidth as the frame height.
     */
    private int targetWidth;
    private int targetHeight;
    private boolean keepOrientation;
    private Canvas canvas;
    private int frameType2 = -1;
    /**
     * Copied from renderFrame's arguments and read by loadParts when tinting each piece, so they
     * must be set before loadParts runs.
     */
    private int innerColor = -1;
    private int opacity;
    /**
     * Reused as the destination box for every tile that drawPart paints.
     */
    Rect clipRect = new Rect();
    /**
     * Size of the unrotated strip made by createCanvasBitmap: row length in width, frame height in
     * height.
     */
    private int finalWidth;
    private int finalHeight;

    /**
     * Positions around the frame. partAt maps each index of the frame's id array to one of these.
     */
    private enum Parts {
        LeftPart, TopLeftPart, TopLeftMultiPart, TopCenterPart, TopCenterMultiPart, TopRightMultiPart, TopRightPart,
        RightPart, BottomRightPart, BottomRightMultiPart, BottomCenterPart, BottomCenterMultiPart, BottomLeftMultiPart, BottomLeftPart,
        UnknownPart
    }

    /**
     * width and height are the source picture size; the scaled fields are the drawn size, as
     * floats and rounded; offsetX and offsetY hold the first copy's top-left corner and rightEdge
     * the last copy's right side, all as the latest drawPart call left them.
     */
    private class PartInfo {
        int resId;
        SvgDocument svg;
        Picture picture;
        float width;
        float height;
        int scaledWidth;
        int scaledHeight;
        float scaledWidthF;
        float scaledHeightF;
        int offsetX;
        int offsetY;
        int rightEdge;
    }

    /**
     * Each scale is the left piece's source height divided by another piece's source height.
     * Dividing the left piece's scaled height by it gives every piece the same zoom as the left
     * piece. Example: a left piece 400 high and a top-left piece 100 high give topLeftScale 4;
     * with the left piece drawn 1200 high, the top-left piece becomes 300 high. 4-piece frames
     * set only the center scales here; 8- and 12-piece frames set the per-position scales.
     */
    private void computeScales() {
        float targetSize = flipped ? targetHeight : targetWidth;
        leftScale = targetSize / partsMap.get(Parts.LeftPart).height;

        // Only the positions partAt yields for this count have entries. The 12-piece layout has no
        // TopCenterMultiPart, so it needs its own center lines.
        if (partCount == 4 || partCount == 8) {
            topCenterScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.TopCenterMultiPart).height;
            bottomCenterScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.BottomCenterMultiPart).height;
        }

        if (partCount == 8) {
            topLeftScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.TopLeftPart).height;
            bottomLeftScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.BottomLeftPart).height;
            topRightScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.TopRightPart).height;

            bottomRightScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.BottomRightPart).height;
        }

        if (partCount == 12) {
            topCenterScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.TopCenterPart).height;
            bottomCenterScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.BottomCenterPart).height;
            topLeftScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.TopLeftPart).height;
            bottomLeftScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.BottomLeftPart).height;
            topRightScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.TopRightPart).height;

            bottomRightScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.BottomRightPart).height;
            topLeftMultiScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.TopLeftMultiPart).height;
            bottomLeftMultiScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.BottomLeftMultiPart).height;
            topRightMultiScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.TopRightMultiPart).height;
            bottomRightMultiScale = partsMap.get(Parts.LeftPart).height / partsMap.get(Parts.BottomRightMultiPart).height;
        }
    }

    /**
     * Cookies are used only when the frame isn't drawn; otherwise innerColor stays -1 and opacity
     * stays at the full 255. Example: a cookie opacity of 40 gives round(102.0) = 102.
     */
    @Override
    public Bitmap render(int frameId, Bitmap background, Bitmap sticker, PixelTaskListener listener, FrameCookies frameCookies) {
        int innerColor = -1;
        int opacity = 255;
        if (!drawn && frameCookies != null) {
            innerColor = frameCookies.getInnerColor();
            // The cookies keep the opacity as a percent; the pictures take a paint alpha.
            opacity = Math.round(frameCookies.getOpacity() * 255f / 100);
        }

        return renderFrame(frameId, background, sticker, listener, innerColor, opacity);
    }

    /**
     * Records the frame settings, then runs load, scale, size and compose in that order; each step
     * reads fields the one before it set.
     */
    public Bitmap renderFrame(int frameId, Bitmap background, Bitmap sticker, PixelTaskListener listener, int innerColor, int opacity) {
        this.frameType = frameId;
        Frame frame = FrameIdTable.getInstance().getItem(frameId);
        frameType2 = frame.getType();
        keepOrientation = frame.isKeepOrientation();
        this.innerColor = innerColor;
        this.opacity = opacity;

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        try {
            // A drawn frame is laid out at four times the background's size, so a 300x200
            // background gives a 1200x800 target.
            targetWidth = background.getWidth() * (drawn ? 4 : 1);
            targetHeight = background.getHeight() * (drawn ? 4 : 1);
            // A portrait target is laid out lying down unless the frame keeps its orientation.
            // Example: 800x1200 becomes a row 1200 long and 800 high.
            flipped = !keepOrientation && targetHeight > targetWidth;

            loadParts();
            computeScales();
            computePartSizes();
            return composeFrame(background, listener);
        } catch (Exception e) {
            return background;
        }
    }

    private Bitmap composeFrame(Bitmap bg, PixelTaskListener listener) {
        // createCanvasBitmap also sets the tile counts and finalWidth/finalHeight that drawPart
        // reads, so it must come before any drawPart call.
        Bitmap sticker = createCanvasBitmap();
        HackBitmapFactory.hackBitmap(sticker);

        canvas = new Canvas(sticker);

        // Only the left piece and the top row are painted, on a backgroundColor fill; the strip
        // then goes to drawFullFrame along with the background.
        if (drawn) {
            canvas.drawColor(backgroundColor);

            if (partCount == 4) {
                drawPart(Parts.LeftPart, sticker);
                drawPart(Parts.TopCenterMultiPart, sticker);
            } else {
                if (partCount == 8) {
                    drawPart(Parts.LeftPart, sticker);
                    drawPart(Parts.TopLeftPart, sticker);
                    drawPart(Parts.TopCenterMultiPart, sticker);
                    drawPart(Parts.TopRightPart, sticker);
                }

                if (partCount == 12) {
                    drawPart(Parts.LeftPart, sticker);
                    drawPart(Parts.TopLeftPart, sticker);
                    drawPart(Parts.TopLeftMultiPart, sticker);
                    drawPart(Parts.TopCenterPart, sticker);
                    drawPart(Parts.TopRightMultiPart, sticker);
                    drawPart(Parts.TopRightPart, sticker);
                }
            }
        } else {
            // Order matters: drawPart places several pieces at the offsetX or rightEdge an earlier
            // call stored. For example, TopCenterPart starts at TopLeftMultiPart's rightEdge, so
            // each piece must follow the ones it reads.
            if (partCount == 4) {
                drawPart(Parts.LeftPart, sticker);
                drawPart(Parts.RightPart, sticker);
                drawPart(Parts.TopCenterMultiPart, sticker);
                drawPart(Parts.BottomCenterMultiPart, sticker);
            } else if (partCount == 8) {
                drawPart(Parts.LeftPart, sticker);
                drawPart(Parts.RightPart, sticker);
                drawPart(Parts.TopLeftPart, sticker);
                drawPart(Parts.TopRightPart, sticker);
                drawPart(Parts.TopCenterMultiPart, sticker);
                drawPart(Parts.BottomLeftPart, sticker);
                drawPart(Parts.BottomCenterMultiPart, sticker);
                drawPart(Parts.BottomRightPart, sticker);
            } else if (partCount == 12) {
                drawPart(Parts.LeftPart, sticker);
                drawPart(Parts.RightPart, sticker);
                drawPart(Parts.TopLeftPart, sticker);
                drawPart(Parts.TopLeftMultiPart, sticker);
                drawPart(Parts.TopCenterPart, sticker);
                drawPart(Parts.TopRightMultiPart, sticker);
                drawPart(Parts.TopRightPart, sticker);
                drawPart(Parts.BottomLeftPart, sticker);
                drawPart(Parts.BottomLeftMultiPart, sticker);
                drawPart(Parts.BottomCenterPart, sticker);
                drawPart(Parts.BottomRightMultiPart, sticker);
                drawPart(Parts.BottomRightPart, sticker);
            }
        }

        if (drawn) {
            drawFullFrame(bg, sticker);
            HackBitmapFactory.free(sticker);
        } else {
            Canvas canvas1 = new Canvas(bg);
            Matrix m = new Matrix();
            // The matrix maps (x, y) to (y, finalWidth - x). The strip's top row lands on the left
            // edge and its start at the bottom, so it becomes finalHeight wide and finalWidth
            // tall.
            if (flipped) {
                m.setRotate(-90, 0, 0);
                m.postTranslate(0, finalWidth);
            }

            // An exact fit is drawn unscaled; otherwise the strip is stretched to cover the whole
            // target.
            if (finalWidth == (flipped ? targetHeight : targetWidth) &&
                    finalHeight == (flipped ? targetWidth : targetHeight)) {
                canvas1.drawBitmap(sticker, m, paint);
            } else {
                // Example, not flipped: finalWidth 1250 against a 1200 row and a height of 800
                // gives scales of 0.96 and 1.
                if (flipped) {
                    m.postScale(targetWidth / (float) finalHeight, targetHeight / (float) finalWidth, 0, 0);
                } else {
                    m.postScale(targetWidth / (float) finalWidth, targetHeight / (float) finalHeight, 0, 0);
                }
                canvas1.drawBitmap(sticker, m, paint);
            }
            HackBitmapFactory.free(sticker);
        }

        // The background is painted in place and returned.
        return bg;
    }

    /**
     * Finds where the piece goes, stores that spot, then draws it c times side by side, each copy
     * stretched into a scaledWidth by scaledHeight box. Left-side pieces start where an earlier
     * piece ends, right-side pieces are measured back from finalWidth, and bottom pieces sit at
     * finalHeight minus their own height.
     */
    private void drawPart(Parts part, Bitmap bitmap) {
        int left = 0;
        int top = 0;
        int c = 1;
        switch (part) {
            case LeftPart:
                break;
            case RightPart:
                left = finalWidth - partsMap.get(part).scaledWidth;
                break;
            case TopLeftPart:
                left = partsMap.get(Parts.LeftPart).offsetX + partsMap.get(Parts.LeftPart).scaledWidth;
                break;
            case TopLeftMultiPart:
                left = partsMap.get(Parts.TopLeftPart).offsetX + partsMap.get(Parts.TopLeftPart).scaledWidth;
                c = topMultiCount;
                break;
            case TopCenterPart:
                left = partsMap.get(Parts.TopLeftMultiPart).rightEdge;
                break;
            case TopCenterMultiPart:
                if (partCount > 4)
                    left = partsMap.get(Parts.TopLeftPart).offsetX + partsMap.get(Parts.TopLeftPart).scaledWidth;
                else
                    left = partsMap.get(Parts.LeftPart).offsetX + partsMap.get(Parts.LeftPart).scaledWidth;

                c = topCenterCount;
                break;
            case TopRightMultiPart:
                left = partsMap.get(Parts.TopCenterPart).offsetX + partsMap.get(Parts.TopCenterPart).scaledWidth;
                c = topMultiCount;
                break;
            case TopRightPart:
                // Sits just inside the right piece. Example: finalWidth 1250, right piece 100 wide
                // and this piece 160 wide give left = 990.
                left = finalWidth - partsMap.get(Parts.RightPart).scaledWidth - partsMap.get(part).scaledWidth;
                break;
            case BottomLeftPart:
                left = partsMap.get(Parts.LeftPart).offsetX + partsMap.get(Parts.LeftPart).scaledWidth;
                top = finalHeight - partsMap.get(part).scaledHeight;
                break;
            case BottomLeftMultiPart:
                left = partsMap.get(Parts.BottomLeftPart).offsetX + partsMap.get(Parts.BottomLeftPart).scaledWidth;
                top = finalHeight - partsMap.get(part).scaledHeight;
                c = bottomMultiCount;
                break;
            case BottomCenterPart:
                left = partsMap.get(Parts.BottomLeftMultiPart).rightEdge;
                top = finalHeight - partsMap.get(part).scaledHeight;
                break;
            case BottomCenterMultiPart:
                if (partCount > 4)
                    left = partsMap.get(Parts.BottomLeftPart).offsetX + partsMap.get(Parts.BottomLeftPart).scaledWidth;
                else
                    left = partsMap.get(Parts.LeftPart).offsetX + partsMap.get(Parts.LeftPart).scaledWidth;
                top = finalHeight - partsMap.get(part).scaledHeight;
                c = bottomCenterCount;
                break;
            case BottomRightMultiPart: {
                left = partsMap.get(Parts.BottomCenterPart).offsetX + partsMap.get(Parts.BottomCenterPart).scaledWidth;
                top = finalHeight - partsMap.get(part).scaledHeight;
                c = bottomMultiCount;
                break;
            }
            case BottomRightPart:
                left = finalWidth - partsMap.get(Parts.RightPart).scaledWidth - partsMap.get(part).scaledWidth;
                top = finalHeight - partsMap.get(part).scaledHeight;
                break;
        }
        // Stored so that pieces drawn later can line up against this one.
        partsMap.get(part).offsetX = left;
        partsMap.get(part).offsetY = top;

        // A count of zero or less draws nothing and leaves rightEdge at its old value.
        for (int q = 0; q < c; q++) {
            clipRect.left = left;
            clipRect.top = top;
            clipRect.right = left + partsMap.get(part).scaledWidth;
            clipRect.bottom = top + partsMap.get(part).scaledHeight;
            canvas.drawPicture(partsMap.get(part).picture, clipRect);

            left += partsMap.get(part).scaledWidth;
            // Ends as the right side of the last copy. Example: start 250, width 60 and four
            // copies end at 490.
            partsMap.get(part).rightEdge = clipRect.right;
        }
    }

    /**
     * Works out how many tiles fill each row, sets finalWidth and finalHeight, and returns a blank
     * ARGB_8888 bitmap of that size.
     */
    private Bitmap createCanvasBitmap() {
        if (partCount == 4 || partCount == 8) {
            // The 4-piece layout reserves one center tile here in place of the corner pieces; it
            // is counted back in further down.
            int topSize = (partCount > 4 ? partsMap.get(Parts.TopLeftPart).scaledWidth : partsMap.get(Parts.TopCenterMultiPart).scaledWidth) +
                    partsMap.get(Parts.LeftPart).scaledWidth + partsMap.get(Parts.RightPart).scaledWidth +
                    (partCount == 8 ? partsMap.get(Parts.TopRightPart).scaledWidth : 0);

            // Example, 4 pieces: row 1200, left and right 100 each, tile 150. topSize is 350 and
            // the tiles that fit are (1200 - 350) / 150 = 5, which makes topSize 1100.
            topCenterCount = (flipped ? targetHeight : targetWidth) - topSize;
            // The divisor is at least 1, because computePartSizes clamps every scaled size there.
            topCenterCount = topCenterCount / partsMap.get(Parts.TopCenterMultiPart).scaledWidth;
            topSize += topCenterCount > 0 ? topCenterCount * partsMap.get(Parts.TopCenterMultiPart).scaledWidth : 0;

            // Rounds to the nearest whole tile: in the example the 100 left over is more than half
            // of 150, so topSize becomes 1250 with 6 tiles.
            if (topCenterCount > 0)
                if ((flipped ? targetHeight : targetWidth) - topSize > partsMap.get(Parts.TopCenterMultiPart).scaledWidth / 2) {
                    topSize += partsMap.get(Parts.TopCenterMultiPart).scaledWidth;
                    topCenterCount++;
                }

            // Adds back the reserved tile, giving 7 in the example, which spans 1050 between the
            // two side pieces.
            if (partCount == 4)
                topCenterCount++;

            int bottomSize = (partCount > 4 ? partsMap.get(Parts.BottomLeftPart).scaledWidth : partsMap.get(Parts.BottomCenterMultiPart).scaledWidth) +
                    partsMap.get(Parts.LeftPart).scaledWidth + partsMap.get(Parts.RightPart).scaledWidth +
                    (partCount == 8 ? partsMap.get(Parts.BottomRightPart).scaledWidth : 0);

            bottomCenterCount = (flipped ? targetHeight : targetWidth) - bottomSize;
            bottomCenterCount = bottomCenterCount / partsMap.get(Parts.BottomCenterMultiPart).scaledWidth;
            bottomSize += bottomCenterCount > 0 ? bottomCenterCount * partsMap.get(Parts.BottomCenterMultiPart).scaledWidth : 0;


            if (bottomCenterCount > 0)
                if ((flipped ? targetHeight : targetWidth) - bottomSize > partsMap.get(Parts.BottomCenterMultiPart).scaledWidth / 2) {
                    bottomCenterCount++;
                    bottomSize += partsMap.get(Parts.BottomCenterMultiPart).scaledWidth;
                }

            if (partCount == 4)
                bottomCenterCount++;

            // The strip is as long as the shorter row. composeFrame then stretches it to the
            // target, so 1250 shrinks to 1200.
            finalWidth = (topSize > bottomSize ? bottomSize : topSize);
            finalHeight = (flipped ? targetWidth : targetHeight);
        }

        if (partCount == 12) {
            // The fixed pieces of the top row; the bottom row is assumed to repeat as many tiles,
            // so only the top row is measured.
            int topSize = partsMap.get(Parts.LeftPart).scaledWidth + partsMap.get(Parts.TopLeftPart).scaledWidth + partsMap.get(Parts.TopCenterPart).scaledWidth +
                    partsMap.get(Parts.TopRightPart).scaledWidth + partsMap.get(Parts.RightPart).scaledWidth;

            // Example: row 1200 with fixed pieces 100, 150, 200, 150 and 100 totalling 700, and a
            // 60-wide tile, gives 500 / 60 = 8 tiles.
            topMultiCount = (flipped ? targetHeight : targetWidth) - topSize;
            topMultiCount = topMultiCount / partsMap.get(Parts.TopLeftMultiPart).scaledWidth;
            // An odd count is raised by one so that both sides of the center piece get the same
            // number; 9 would become 10 and make the row 1300.
            if (topMultiCount % 2 != 0)
                topMultiCount++;

            topSize += topMultiCount > 0 ? topMultiCount * partsMap.get(Parts.TopLeftMultiPart).scaledWidth : 0;

            // the repeated parts are split evenly around the center part
            topMultiCount /= 2;
            bottomMultiCount = topMultiCount;

            finalWidth = topSize;
            finalHeight = (flipped ? targetWidth : targetHeight);
        }

        return Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Indexes run clockwise from the left piece: across the top, down the right, then back along
     * the bottom. Any other count or index gives UnknownPart, which leaves no LeftPart entry for
     * computeScales to read, and the caught exception returns the background.
     */
    private Parts partAt(int idx) {
        if (partCount == 4) {
            if (idx == 0)
                return Parts.LeftPart;

            if (idx == 1)
                return Parts.TopCenterMultiPart;

            if (idx == 2)
                return Parts.RightPart;

            if (idx == 3)
                return Parts.BottomCenterMultiPart;
        }

        if (partCount == 8)
            switch (idx) {
                case 0:
                    return Parts.LeftPart;
                case 1:
                    return Parts.TopLeftPart;
                case 2:
                    return Parts.TopCenterMultiPart;
                case 3:
                    return Parts.TopRightPart;
                case 4:
                    return Parts.RightPart;
                case 5:
                    return Parts.BottomRightPart;
                case 6:
                    return Parts.BottomCenterMultiPart;
                case 7:
                    return Parts.BottomLeftPart;
            }

        if (partCount == 12)
            switch (idx) {
                case 0:
                    return Parts.LeftPart;
                case 1:
                    return Parts.TopLeftPart;
                case 2:
                    return Parts.TopLeftMultiPart;
                case 3:
                    return Parts.TopCenterPart;
                case 4:
                    return Parts.TopRightMultiPart;
                case 5:
                    return Parts.TopRightPart;
                case 6:
                    return Parts.RightPart;
                case 7:
                    return Parts.BottomRightPart;
                case 8:
                    return Parts.BottomRightMultiPart;
                case 9:
                    return Parts.BottomCenterPart;
                case 10:
                    return Parts.BottomLeftMultiPart;
                case 11:
                    return Parts.BottomLeftPart;
            }

        return Parts.UnknownPart;
    }

    /**
     * Loads each resource id of the frame as an SVG and turns it into a Picture, in partAt order,
     * so the id array must list the pieces clockwise from the left.
     */
    private void loadParts() throws Exception {
        final Frame frame = FrameIdTable.getInstance().getItem(frameType);

        // A frame with SVG data skips loading here, and partsMap and partCount keep their previous
        // values.
        if (frame.getSvgData() == null) {
            partsLoaded = true;

            final int[] drawableIds = frame.getIds();
            partCount = drawableIds.length;
            partsMap = new HashMap<>();

            for (int i = 0; i < partCount; i++) {
                Parts part = partAt(i);
                PartInfo info = new PartInfo();
                partsMap.put(part, info);

                info.resId = drawableIds[i];
                info.svg = SvgLoader.load(PSApplication.getInstance().getResources(), info.resId);
                ShapeBrush shapeBrush = info.svg.getBrush();
                // Takes the inner colour set by renderFrame, which is -1 when no cookies supplied
                // one.
                shapeBrush.setColor2(innerColor);
                // The loaded shapes keep their own fill unless told to take the brush's colour.
                for (BrushLayer layer : shapeBrush.getLayers()) {
                    layer.setKeepPaintColor(false);
                }
                // Opacity is a paint alpha from 0 to 255 here, converted from percent by render.
                shapeBrush.setOpacity(opacity);
                info.picture = shapeBrush.createOpacityPicture();
                // The source size is read from the finished picture, and later scaling keeps its
                // aspect ratio.
                info.width = info.picture.getWidth();
                info.height = info.picture.getHeight();
            }
        }
    }

    /**
     * Runs in partAt order, where LeftPart is always index 0, so its height is set before any
     * other piece divides it by a scale. Example: target 1200x800, left piece 400x50 gives 800
     * high and 100 wide; a 100x80 top-left piece with scale 4 gives 200 high and 160 wide.
     */
    private void computePartSizes() {
        for (int i = 0; i < partCount; i++) {
            Parts part = partAt(i);
            switch (part) {
                case LeftPart:
                    // The side pieces span the whole frame height in the lying-down layout,
                    // whatever the target's orientation.
                    partsMap.get(part).scaledHeightF = flipped ? targetWidth : targetHeight;
                    partsMap.get(part).scaledWidthF = partsMap.get(part).scaledHeightF / (partsMap.get(part).height / partsMap.get(part).width);
                    break;
                case RightPart:
                    partsMap.get(part).scaledHeightF = flipped ? targetWidth : targetHeight;
                    partsMap.get(part).scaledWidthF = partsMap.get(part).scaledHeightF / (partsMap.get(part).height / partsMap.get(part).width);
                    break;
                case TopLeftPart:
                    partsMap.get(part).scaledHeightF = partsMap.get(Parts.LeftPart).scaledHeightF / topLeftScale;
                    partsMap.get(part).scaledWidthF = partsMap.get(part).scaledHeightF * (partsMap.get(part).width / partsMap.get(part).height);
                    break;
                case TopLeftMultiPart:
                    partsMap.get(part).scaledHeightF = partsMap.get(Parts.LeftPart).scaledHeightF / topLeftMultiScale;
                    partsMap.get(part).scaledWidthF = partsMap.get(part).scaledHeightF * (partsMap.get(part).width / partsMap.get(part).height);
                    break;
                case TopCenterPart:
                case TopCenterMultiPart:
                    partsMap.get(part).scaledHeightF = partsMap.get(Parts.LeftPart).scaledHeightF / topCenterScale;
                    partsMap.get(part).scaledWidthF = partsMap.get(part).scaledHeightF * (partsMap.get(part).width / partsMap.get(part).height);
                    break;
                case TopRightMultiPart:
                    partsMap.get(part).scaledHeightF = partsMap.get(Parts.LeftPart).scaledHeightF / topRightMultiScale;
                    partsMap.get(part).scaledWidthF = partsMap.get(part).scaledHeightF * (partsMap.get(part).width / partsMap.get(part).height);
                    break;
                case TopRightPart:
                    partsMap.get(part).scaledHeightF = partsMap.get(Parts.LeftPart).scaledHeightF / topRightScale;
                    partsMap.get(part).scaledWidthF = partsMap.get(part).scaledHeightF * (partsMap.get(part).width / partsMap.get(part).height);
                    break;
                case BottomLeftPart:
                    partsMap.get(part).scaledHeightF = partsMap.get(Parts.LeftPart).scaledHeightF / bottomLeftScale;
                    partsMap.get(part).scaledWidthF = partsMap.get(part).scaledHeightF * (partsMap.get(part).width / partsMap.get(part).height);
                    break;
                case BottomLeftMultiPart:
                    partsMap.get(part).scaledHeightF = partsMap.get(Parts.LeftPart).scaledHeightF / bottomLeftMultiScale;
                    partsMap.get(part).scaledWidthF = partsMap.get(part).scaledHeightF * (partsMap.get(part).width / partsMap.get(part).height);
                    break;
                case BottomCenterPart:
                case BottomCenterMultiPart:
                    partsMap.get(part).scaledHeightF = partsMap.get(Parts.LeftPart).scaledHeightF / bottomCenterScale;
                    partsMap.get(part).scaledWidthF = partsMap.get(part).scaledHeightF * (partsMap.get(part).width / partsMap.get(part).height);
                    break;
                case BottomRightMultiPart:
                    partsMap.get(part).scaledHeightF = partsMap.get(Parts.LeftPart).scaledHeightF / bottomRightMultiScale;
                    partsMap.get(part).scaledWidthF = partsMap.get(part).scaledHeightF * (partsMap.get(part).width / partsMap.get(part).height);
                    break;
                case BottomRightPart:
                    partsMap.get(part).scaledHeightF = partsMap.get(Parts.LeftPart).scaledHeightF / bottomRightScale;
                    partsMap.get(part).scaledWidthF = partsMap.get(part).scaledHeightF * (partsMap.get(part).width / partsMap.get(part).height);
                    break;
            }

            // Clamping to at least one pixel keeps every drawn box non-empty and the tile widths
            // non-zero for the divisions in createCanvasBitmap.
            if (partsMap.get(part).scaledWidthF < 1)
                partsMap.get(part).scaledWidthF = 1;
            if (partsMap.get(part).scaledHeightF < 1)
                partsMap.get(part).scaledHeightF = 1;

            // Layout uses these rounded sizes, so small rounding differences between pieces add up
            // along a row.
            partsMap.get(part).scaledWidth = Math.round(partsMap.get(part).scaledWidthF);
            partsMap.get(part).scaledHeight = Math.round(partsMap.get(part).scaledHeightF);
        }
    }
}
