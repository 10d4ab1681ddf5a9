/*
 * Shows a background bitmap with a stack of stickers on top of it and lets the user edit them by
 * touch; each sticker is either an SVG document or a decoded bitmap. Elements are kept in svgInfos
 * in draw order, and the last one is the active element: every top-targeted setter edits it, and
 * onDraw frames it with selection handles. Each element's placement lives in its SvgCookies as
 * scale factors and as left/top offsets normalized to the surface size. computeBounds turns these
 * into pixels for drawing, hit testing and the color picker offsets. lastCookies hold the values
 * from the start of a gesture, so drags and pinches are applied relative to them. The static
 * drawSvg and drawBitmap helpers render saved cookies onto any canvas, sized against that canvas
 * instead of the view.
 */
package com.ixlevia.svgrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixlevia.cliparts.data.Clipart;
import com.ixlevia.cliparts.utils.ClipartManager;
import com.ixlevia.cliparts.utils.DecorManager;
import com.ixlevia.cliparts.visual.EditorStickersActivity;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.utils.WatermarkFactory;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.ViewState;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.content.ContentManager;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.belnebex.utils.GridPainter;
import com.ixlevia.belnebex.utils.WatermarkPainter;
import com.larvalabs.svgandroid.SVGParseException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import svg.SvgDocument;
import svg.SvgLoader;

/**
 * Everything except the static draw helpers relies on state that initView creates, and each
 * constructor calls it. surfaceSize starts empty there and is replaced on the first measure with a
 * positive width.
 */
public class SvgImageView extends ImageView {

    /**
     * Picks one of four loaders from the clipart's kind and source: image cliparts become bitmap
     * elements, anything else is parsed as SVG, and a non-zero resource id is preferred over the
     * path. isDecor only reaches the bitmap loaders. Passing cc restores saved cookies; passing
     * null creates fresh cookies and runs SvgPlacer on the new element.
     */
    public void addClipart(Clipart clipart, int clipartId, SvgCookies cc, boolean isDecor)
            throws FileNotFoundException {

        if (clipart.isImage()) {
            // png
            if (clipart.getResId() != 0) {
                // png resource!
                addBitmapResource(clipartId, clipart.getResId(), cc, isDecor);
            }
            else {
                // png path!
                addBitmapFile(clipartId, clipart.getPath(), cc, isDecor);
            }
        }
        else {
            // svg vector
            if (clipart.getResId() != 0) {
                addSvgFromResource(clipartId, clipart.getResId(), cc);
            }
            else {
                addSvgFile(clipartId, clipart.getPath(), cc);
            }
        }
    }

    /**
     * Given cookies are attached before initSvgInfo, which branches on whether they are present.
     * Null leads to new cookies, centering and SvgPlacer; non-null keeps their stored offsets and
     * reapplies their alpha.
     */
    public void addSvgFromResource(int id, int rawResourceId, SvgCookies cc) throws SVGParseException {

        SvgDocument svg = SvgLoader.load(getResources(), rawResourceId);

        SvgInfo si = new SvgInfo(id, rawResourceId);
        si.svg = svg;

        if (cc != null) {
            si.cookies = cc;
        }

        initSvgInfo(si);
    }

    /**
     * Decodes the resource at full size and registers it with recover set to false, so addSvgInfo
     * either builds new image cookies or adopts cc.
     */
    public void addBitmapResource(int id, int picResourceId, SvgCookies cc, boolean isDecor) {

        SvgInfo si = new SvgInfo(id, picResourceId);
        Bitmap bmpPng = BitmapFactory.decodeResource(getResources(), picResourceId);

        addSvgInfo(cc, false, si, bmpPng, isDecor);
    }

    public void addBitmapFile(int id, String filepath, SvgCookies cc, boolean isDecor) {

        SvgInfo si = new SvgInfo(id, filepath);
        Bitmap bmpPng = BitmapFactory.decodeFile(filepath);
        // A file that cannot be decoded adds nothing, and the caller is not told; addSvgInfo
        // relies on a non-null bitmap.
        if (bmpPng == null) {
            return;
        }

        addSvgInfo(cc, false, si, bmpPng, isDecor);
    }

    /**
     * Registers a decoded bitmap as an element. It joins the end of svgInfos, so it becomes the
     * active element, and its bitmap is cached under si.id, replacing any bitmap already stored
     * for that id. With recover true the cookies already on si are used as they are; both callers
     * here pass false.
     */
    private void addSvgInfo(SvgCookies cc, boolean recover, SvgInfo si, Bitmap bmpPng, boolean isDecor) {

        // add to svg info array
        svgInfos.add(si);

        // add to bitmap cache
        bitmapCache.put(si.id, bmpPng);

        // update ref count
        Integer pngCount = bitmapRefCounts.get(si.id);
        // Elements with the same id share one cache entry, so the count tracks how many of them
        // exist. Adding id 7 twice leaves a count of 2, and removeLast keeps the bitmap until the
        // count falls to 0.
        if (pngCount == null) {
            bitmapRefCounts.put(si.id, 1);
        }
        else {
            bitmapRefCounts.put(si.id, pngCount + 1);
        }

        // Bitmaps are drawn straight into their bounds, so no picture-to-bounds correction is
        // applied, unlike the SVG path in initSvgInfo.
        si.pictureScaleX = 1;
        si.pictureScaleY = 1;

        // Only the first bitmap add reads the surface from the current drawable. Later adds reuse
        // surfaceSize and surfaceLeft/Top as they stand, while SVG adds refresh them every time.
        if (firstLayout) {
            firstLayout = false;
            updateSizeFromDrawable();
        }

        // bmpPng must be non-null; addBitmapFile adds nothing when its file fails to decode.
        si.relativeWidth = (float) bmpPng.getWidth() / surfaceSize.x;
        si.relativeHeight =(float) bmpPng.getHeight() / surfaceSize.y;

        if (!recover) {
            if (cc == null) {
                // Two fresh cookies are made, one as the live state and one as the gesture
                // baseline. Both are marked as image and decor so drawing takes the bitmap path
                // and removeMissingCliparts asks the matching manager.
                si.cookies = new SvgCookies(si.id);
                si.lastCookies = new SvgCookies(si.id);

                si.cookies.isImage = true;
                si.lastCookies.isImage = true;

                si.cookies.isDecor = isDecor;
                si.lastCookies.isDecor = isDecor;
            }
            else {
                si.cookies = cc;
                // lastCookies is built through the SvgCookies(cc) constructor rather than
                // referring to cc itself, so gestures write the live cookies while the baseline is
                // a separate object.
                si.lastCookies = new SvgCookies(cc);
            }
        }

        // normalizeScale divides by the cookies' size factor, so the factor has to be set first.
        // With a factor of 2, the 0.5 x 0.25 example becomes 1 x 0.5 after dividing by the larger
        // side, then 0.5 x 0.25, so the longer side spans half the surface.
        si.cookies.setSizeFactor(2);
        si.lastCookies.setSizeFactor(2);

        normalizeScale(si);
        modified = true;

        // The grid is bounded by the surface rectangle in view coordinates, the same origin onDraw
        // offsets elements by.
        GridPainter.setGridBounds(
                surfaceLeft,
                surfaceTop,
                surfaceLeft + surfaceSize.x,
                surfaceTop + surfaceSize.y);

        // Only elements without saved cookies are positioned by SvgPlacer; restored elements keep
        // their stored offsets.
        if (cc == null) {
            SvgPlacer.place(si, this);
        }
    }

    /**
     * Any IOException while opening, reading or closing the file is rethrown as
     * FileNotFoundException with the same message. Callers therefore see one exception type for
     * I/O failure and SVGParseException for unusable content.
     */
    public void addSvgFile(int id, String filepath, SvgCookies cc) throws SVGParseException, FileNotFoundException {

        SvgDocument svg;
        try (FileInputStream stream = new FileInputStream(filepath)) {
            svg = SvgLoader.fromStream(stream);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }

        // A parse that yields no document or no picture is treated as unreadable, because
        // initSvgInfo needs the picture's size.
        if (svg == null || svg.getPicture() == null) {
            throw new SVGParseException("Can not open file!");
        }

        SvgInfo si = new SvgInfo(id, filepath);
        si.svg = svg;

        if (cc != null) {
            si.cookies = cc;
        }

        initSvgInfo(si);
    }

    /**
     * The base class draws the background bitmap through the image matrix. Stickers follow in list
     * order, so later elements cover earlier ones, and the color picker and watermark are drawn
     * last on an identity matrix.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // original bitmap
        if (imageRect == null) {
            // imageRect and the image origin are computed once and reused until applyZoom clears
            // imageRect. The scaled bitmap is centered on centerPoint: center (540, 960), a 1000 x
            // 1000 bitmap and zoom 1.0 give imageLeft 40 and imageTop 460.
            imageLeft = centerPoint.x - bitmapWidth * zoomScale / 2;
            imageTop = centerPoint.y - bitmapHeight * zoomScale / 2;
            imageRect = new Rect();
            imageRect.left = (int) imageLeft;
            imageRect.right = (int) (imageRect.left + bitmapWidth * zoomScale);
            imageRect.top = (int) imageTop;
            imageRect.bottom = (int) ((int) this.imageTop + bitmapHeight * zoomScale);
        }

        int xOffset = 0;
        int yOffset = 0;

        // the canvas does not match the view size
        if (canvas.getWidth() != getWidth() || canvas.getHeight() != getHeight()) {
            // On such a canvas the elements are shifted by the view's position on screen, read
            // into the reused screenLocation buffer.
            getLocationOnScreen(screenLocation);

            xOffset = screenLocation[0];
            yOffset = screenLocation[1];
        }

        // draw SVGs
        for (int i = 0; i < svgInfos.size(); i++) {
            int allawBaseOffsetX = 0;
            int allawBaseOffsetY = 0;

            // the last element is shifted by the color picker offsets
            if (i == svgInfos.size() - 1) {
                // Subtracting the base offsets moves the active element so that its unrotated
                // bottom-right corner lands on the point given to setBaseOffsetX/Y. With
                // baseOffsetY = bottom + surfaceTop - pickerY, the drawn bottom becomes bottom +
                // surfaceTop - baseOffsetY = pickerY.
                allawBaseOffsetX = baseOffsetX;
                allawBaseOffsetY = baseOffsetY;
            }

            SvgInfo svgInfo = svgInfos.get(i);

            // skip elements without cookies
            if (svgInfo.cookies != null) {

                // draw PNG bitmap
                if (svgInfo.cookies.isImage) {
                    // Bitmap elements draw their cached bitmap by id, and the selection frame is
                    // shown only for the active element. For SVG elements, -1 versus 0
                    // (Color.TRANSPARENT) plays the same role, since drawSvgInternal only checks
                    // whether the value is transparent.
                    drawSvgWithSelection(canvas, surfaceLeft + xOffset - allawBaseOffsetX, surfaceTop + yOffset - allawBaseOffsetY,
                            surfaceSize.x, surfaceSize.y, svgInfo, bitmapCache.get(svgInfo.id), i == svgInfos.size() - 1);
                }
                else {
                    // we have SVG file
                    drawSvgInternal(canvas, surfaceLeft + xOffset - allawBaseOffsetX, surfaceTop + yOffset - allawBaseOffsetY,
                            surfaceSize.x, surfaceSize.y, svgInfo, i == svgInfos.size() - 1 ? -1 : 0);
                }
            }
        }

        // Clearing the matrix makes the color picker and the watermark independent of any
        // transform left on the canvas.
        identityMatrix.reset();
        canvas.setMatrix(identityMatrix);

        colorPicker.draw(canvas);

        // draw watermark
        if (watermarkEnabled && watermarkBitmap != null) {
            // The watermark is positioned relative to the image's top-left corner and laid out
            // within the surface size; save/restore keeps the translation from reaching later
            // drawing.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.translate(imageLeft, imageTop);

            WatermarkPainter.draw(canvas, this.watermarkBitmap, "Photo Studio", watermarkPaint,
                    watermarkBounds, 0, 0, surfaceSize.x, surfaceSize.y);

            canvas.restore();
        }
    }

    /**
     * Reports 0 before the list exists.
     */
    public int getElementCount() {
        return svgInfos == null ? 0 : svgInfos.size();
    }

    public void removeLast() {

        // Removal holds the list's own monitor. The top element is the one removed, so the next
        // element down becomes active.
        synchronized (svgInfos) {
            if (svgInfos != null && svgInfos.size() > 0) {
                SvgInfo si = svgInfos.remove(svgInfos.size() - 1);
                if (si.cookies == null) {
                    // element has no cookies
                }
                else {

                    // Only image elements hold a cached bitmap. A count of 2 becomes 1 and is
                    // stored back; a count of 1 becomes 0, and both the bitmap and its count are
                    // dropped, so the next add of that id starts again from 1.
                    if (si.cookies.isImage) {
                        int pngCount = bitmapRefCounts.get(si.id);
                        pngCount--;
                        if (pngCount == 0) {
                            bitmapCache.remove(si.id);
                            bitmapRefCounts.remove(si.id);
                        } else {
                            bitmapRefCounts.put(si.id, pngCount);
                        }
                    }

                    // modified is reset only when the removal leaves no elements.
                    if (svgInfos.size() < 1) {
                        modified = false;
                    }

                    invalidate();
                }
            }
        }
    }

    /**
     * Requires at least one element. The scale becomes relative size + 1 and the offset becomes (1
     * - relative size) / 2, which computeBounds turns into a centered rectangle of width sw × rw ×
     * (2 × scale - 1). For a relative width of 0.5 that is 0.5 × 2 = 1.0 of the surface, so the
     * element fills the width exactly.
     */
    public void setFitBounds() {
        SvgInfo si = svgInfos.get(svgInfos.size() - 1);

        if (si.cookies == null) {
            // element has no cookies
        }
        else {
            si.cookies.setScaleX(si.relativeWidth + 1);
            si.cookies.setScaleY(si.relativeHeight + 1);
            si.cookies.setLeftOffset((1 - si.relativeWidth) / 2);
            si.cookies.setTopOffset((1 - si.relativeHeight) / 2);

            invalidate();
        }
    }

    /**
     * The element moves to the end of the list, which makes it the active element and draws it
     * above the others; indices of the elements after it shift down by one.
     */
    private void moveToTop(int svgInfoIndex) {
        SvgInfo svgInfo = svgInfos.remove(svgInfoIndex);
        svgInfos.add(svgInfo);
        invalidate();
    }

    /**
     * Returns the live cookies objects of all elements that have them, in draw order. Before that,
     * each element's resource id, path and id are written into them, and its relative width and
     * height go in through setX and setY. The cookies are changed in place, and elements without
     * cookies are left out.
     */
    public Object saveCookies() {
        Vector<SvgCookies> v = new Vector<SvgCookies>();

        for (SvgInfo si : svgInfos) {

            SvgCookies c = si.cookies;

            if (c == null) {
                // element has no cookies
            }
            else {
                c.setResId(si.resId);
                c.setFilePath(si.path);
                c.setId(si.id);

                c.setX(si.relativeWidth);
                c.setY(si.relativeHeight);

                v.add(c);
            }
        }

        return v;
    }

    /**
     * Empties the elements, cached bitmaps and counts together so no count outlives its bitmap; it
     * neither redraws nor resets modified.
     */
    public void clear() {
        svgInfos.clear();
        bitmapCache.clear();
        bitmapRefCounts.clear();
    }

    /**
     * Finishes adding an SVG element. It refreshes the surface from the drawable, derives the
     * picture scale and relative size, and normalizes that size. It then either centers and places
     * a new element or restores a given one. The element joins the list in both branches before
     * anything that acts on the top element runs.
     */
    private void initSvgInfo(SvgInfo svgInfo) {
        updateSizeFromDrawable();

        SvgDocument svg = svgInfo.svg;
        Picture picture = svg.getPicture();

        // When the document declares bounds, picture size divided by bounds size widens the
        // drawing rectangle in the draw methods; a 200-wide picture with 100-wide bounds draws
        // twice as wide as its computed rectangle.
        if (svg.hasBounds()) {
            svgInfo.pictureScaleX = picture.getWidth() / svg.getBounds().width();
            svgInfo.pictureScaleY = picture.getHeight() / svg.getBounds().height();
        }
        else {
            svgInfo.pictureScaleX = 1;
            svgInfo.pictureScaleY = 1;
        }

        // init svg cookies
        boolean newCookies = svgInfo.cookies == null;
        // lastCookies is always new, even when cookies were passed in; the branches below copy the
        // offsets it needs.
        svgInfo.lastCookies = new SvgCookies(svgInfo.id);

        if (svgInfo.cookies == null) {
            svgInfo.cookies = new SvgCookies(svgInfo.id);
        }

        // Before the surface is known, the picture's own size stands in, which gives a relative
        // size of 1 on that axis.
        if (surfaceSize.x == 0) {
            surfaceSize.x = picture.getWidth();
        }

        if (surfaceSize.y == 0) {
            surfaceSize.y = picture.getHeight();
        }

        svgInfo.relativeWidth = (float) picture.getWidth() / surfaceSize.x;
        svgInfo.relativeHeight = (float) picture.getHeight() / surfaceSize.y;

         // Set before normalizeScale, which divides by the size factor.
         svgInfo.cookies.setSizeFactor(2);
         svgInfo.lastCookies.setSizeFactor(2);

        normalizeScale(svgInfo);

        if (newCookies) {

            // Multiplying by the surface size here and dividing again below leaves (1 - relative
            // size) / 2, which is 0.25 for a relative width of 0.5. computeBounds centers the
            // rectangle at (offset + size / 2) of the surface, here 0.5.
            float baseOffsetX = (1.0f - svgInfo.relativeWidth) / 2 * surfaceSize.x;
            float baseOffsetY = (1.0f - svgInfo.relativeHeight) / 2 * surfaceSize.y;

            // offsets are stored normalized to the surface size
            svgInfo.lastCookies.setLeftOffset(baseOffsetX / surfaceSize.x);
            svgInfo.lastCookies.setTopOffset(baseOffsetY / surfaceSize.y);
            svgInfo.cookies.setLeftOffset(baseOffsetX / surfaceSize.x);
            svgInfo.cookies.setTopOffset(baseOffsetY / surfaceSize.y);

            // init svg info array
            svgInfos.add(svgInfo);

            // SvgPlacer runs only once the element is in the list and its cookies are centered.
            SvgPlacer.place(svgInfo, this);
        }
        else {

            // Restored elements keep their saved offsets, and the baseline matches them so the
            // first drag starts from the saved position.
            svgInfo.lastCookies.setLeftOffset(svgInfo.cookies.getLeftOffset());
            svgInfo.lastCookies.setTopOffset(svgInfo.cookies.getTopOffset());

            svgInfos.add(svgInfo);

            // setSVGAlpha works on the last element, which is svgInfo because it was just added,
            // so the saved alpha is applied to the new document.
            setSVGAlpha(svgInfo.cookies.getAlpha());
        }

        modified = true;

        // The grid bounds follow the surface as refreshed at the start of this method.
        GridPainter.setGridBounds(
                surfaceLeft,
                surfaceTop,
                surfaceLeft + surfaceSize.x,
                surfaceTop + surfaceSize.y);
    }

    /**
     * Derives the surface from the displayed bitmap: its size times the image matrix's scale,
     * centered in the view, which is where updateImageMatrix places it. A 1080 x 1920 view with a
     * 1000 x 1000 bitmap at scale 1.0 gives a 1000 x 1000 surface at left 40, top 460. Without a
     * drawable or bitmap nothing changes.
     */
    private void updateSizeFromDrawable() {
        BitmapDrawable bd = (BitmapDrawable) getDrawable();
        if (bd != null) {
            Bitmap b = bd.getBitmap();
            if (b != null) {
                // get the left and top margin
                int myW = this.getWidth();
                int myH = this.getHeight();
                Matrix m = this.getImageMatrix();
                float[] values = new float[9];
                m.getValues(values);
                // Entries 0 and 4 are the x and y scale of the 3 x 3 matrix. Its translation is
                // not read; the origin is recomputed as centered below.
                int bitmapW = (int) (b.getWidth() * values[0]);
                int bitmapH = (int) (b.getHeight()* values[4]);
                surfaceSize.x = bitmapW;
                surfaceSize.y = bitmapH;

                surfaceLeft = (myW - surfaceSize.x) / 2;
                surfaceTop = (myH - surfaceSize.y) / 2;

                // The watermark text size depends on the surface width, so the watermark is
                // rebuilt after every surface change here.
                updateWatermark();
            }
        }
    }

    /**
     * Scales the relative size so that the larger side becomes 1, divided by the size factor.
     */
    private static void normalizeScale(SvgInfo svgInfo) {
        // With a size factor of 2, 0.8 x 0.4 has a maximum of 0.8, giving 1 x 0.5 and then 0.5 x
        // 0.25; the aspect ratio relative to the surface is kept.
        float maxM = Math.max(svgInfo.relativeWidth, svgInfo.relativeHeight);
        svgInfo.relativeWidth = svgInfo.relativeWidth / maxM / svgInfo.cookies.getSizeFactor();
        svgInfo.relativeHeight = svgInfo.relativeHeight / maxM / svgInfo.cookies.getSizeFactor();
    }

    // replaces black with the given color
    public void setActiveElementNewColor(int newColor) {

        // Black is the color replaced in the top element. setColor declares parse and file
        // exceptions, and any exception here is swallowed, so a failed recolor is silent.
        try {
            if (svgInfos.size() > 0) {
                setColor(svgInfos.size() - 1, Color.BLACK, newColor);
            }
        }
        catch(Exception e) {
            // don't do anything
        }
    }

    public int getActiveColor() {
        // 0 stands for no color when there are no elements.
        return svgInfos.size() > 0 ? getColorAt(svgInfos.size() - 1) : 0;
    }

    /**
     * The index must be valid. The new color is recorded in the cookies for every element kind,
     * but only SVG documents are recolored; bitmap elements keep their pixels. modified is set
     * even when the element has no cookies.
     */
    public void setColor(int elementIndex, int oldColor, int newColor) throws SVGParseException, FileNotFoundException {

        if (svgInfos.size() == 0) {
            return;
        }

        modified = true;
        SvgInfo svgInfo = svgInfos.get(elementIndex);

        // skip elements without cookies
        if (svgInfo.cookies == null)
            return;

        svgInfo.cookies.setNewColor(newColor);

        if (!svgInfo.cookies.isImage) {
            svgInfos.get(elementIndex).svg.replaceColor(oldColor, newColor);
        }

        invalidate();
    }

    /**
     * Targets the top element only. SVG documents get the whole cookies reapplied, while bitmap
     * elements read the alpha from their cookies when drawn.
     */
    public void setSVGAlpha(int alpha) {
        if (svgInfos.size() == 0) {
            return;
        }

        SvgInfo svgInfo = svgInfos.get(svgInfos.size() - 1);

        // skip elements without cookies
        if (svgInfo.cookies == null)
            return;

        svgInfo.cookies.setAlpha(alpha);

        if (!svgInfo.cookies.isImage) {
            svgInfo.svg.applyCookies(svgInfo.cookies);
        }

        invalidate();
    }

    /**
     * 255 (opaque) is returned when there is no element or it has no cookies.
     */
    public int getTopAlpha() {

        int alpha = 255;

        if (svgInfos == null || svgInfos.size() == 0) {
            return alpha;
        }

        SvgInfo si = svgInfos.get(svgInfos.size() - 1);
        if (si == null || si.cookies == null)
            return alpha;

        return si.cookies.getAlpha();
    }

    public int getColorAt(int elementIndex) {

        if (svgInfos.size() == 0) {
            return 0;
        }

        SvgInfo svgInfo = svgInfos.get(elementIndex);

        // skip elements without cookies
        if (svgInfo.cookies == null)
            return 0;

        return svgInfo.cookies.getNewColor();
    }

    /**
     * The angle is absolute, in degrees, and the draw methods apply it with canvas.rotate around
     * the element's center; touch gestures instead add to it through incAngle.
     */
    public void setAngle(float angle) {

        if (svgInfos.size() == 0) {
            return;
        }

        SvgInfo si = svgInfos.get(svgInfos.size() - 1);

        // skip elements without cookies
        if (si.cookies == null)
            return;

        si.cookies.setAngle(angle);

        invalidate();
    }

    public void centerVertically() {

        if (svgInfos.size() == 0) {
            return;
        }

        SvgInfo si = svgInfos.get(svgInfos.size() - 1);
        SvgCookies cc = si.cookies;

        if (cc == null)
            return;

        SvgCookies lastData = si.lastCookies;

        // Multiplying by the surface height and dividing again leaves (1 - relative height) / 2,
        // the same centering offset initSvgInfo uses, e.g. 0.25 for a relative height of 0.5. The
        // rectangle stays centered at any scale because computeBounds grows it about (offset +
        // size / 2).
        float offs = (1 - si.relativeHeight) / 2 * surfaceSize.y;

        offs = offs / surfaceSize.y;

        cc.setTopOffset(offs);
        // Writing the baseline too keeps the next drag from jumping back to the position before
        // centering.
        lastData.setTopOffset(offs);

        invalidate();
    }

    public void centerHorizontally() {

        if (svgInfos.size() == 0) {
            return;
        }

        SvgInfo si = svgInfos.get(svgInfos.size() - 1);
        SvgCookies cc = si.cookies;

        if (cc == null)
            return;

        SvgCookies lastData = si.lastCookies;

        // Same centering on the x axis: a relative width of 0.5 gives an offset of 0.25.
        float offs = (1 - si.relativeWidth) / 2 * surfaceSize.x;

        offs = offs / surfaceSize.x;

        cc.setLeftOffset(offs);
        lastData.setLeftOffset(offs);

        invalidate();
    }

    /**
     * Static, so every instance shares one center. setSurfSize and updateCenter overwrite it, and
     * onDraw and applyZoom center the background bitmap on it.
     */
    private static Point centerPoint = new Point();

    /**
     * Size of the background bitmap, from setBitmap or setSurfSize; used together with zoomScale
     * to place the bitmap.
     */
    private int bitmapHeight;
    private int bitmapWidth;

    // bitmap is stretched to this size
    private Point surfaceSize;

    // top,left point of the drawing area
    private int surfaceTop;
    private int surfaceLeft;

    /**
     * Reused buffer for getLocationOnScreen in onDraw.
     */
    int[] screenLocation = new int[2];

    /**
     * Loaded once, when the class initializes, from the application's resources.
     */
    private static final int selectionColor =
            PSApplication.getInstance().getResources().getColor(R.color.selection_color);

    /**
     * Selection frame width: twice the one_dp dimension.
     */
    private static final int selectionStrokeWidth =
            2 *  PSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.one_dp);

    /**
     * Shared by all instances and the static draw methods. The drawing code sets style, width,
     * color and alpha before use, and puts alpha back to 255 after drawing bitmaps.
     */
    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Reset before each use in onDraw.
     */
    private static Matrix identityMatrix = new Matrix();

    /**
     * Loads a fresh document from the resource, applies the cookies to it and draws it against the
     * whole canvas, so the size follows the canvas rather than any view. A null context or canvas
     * throws NullPointerException.
     */
    public static void drawSvgResource(Context context, Canvas canvas, int resourceId, SvgCookies cookies) throws SVGParseException {

        if (context == null || canvas == null) {
            throw new NullPointerException();
        }

        SvgDocument svg = SvgLoader.load(context.getResources(), resourceId);
        svg.applyCookies(cookies);

        drawSvg(canvas, svg, cookies);
    }

    /**
     * File counterpart of drawSvgResource, with the same I/O handling as addSvgFile: I/O errors
     * become FileNotFoundException and an empty parse becomes SVGParseException.
     */
    public static void drawSvgFile(Canvas canvas, String svgFilePath, SvgCookies cookies) throws SVGParseException, FileNotFoundException {

        if (canvas == null || svgFilePath == null || cookies == null) {
            throw new NullPointerException();
        }

        SvgDocument svg;
        try (FileInputStream stream = new FileInputStream(svgFilePath)) {
            svg = SvgLoader.fromStream(stream);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        if (svg == null || svg.getPicture() == null) {
            throw new SVGParseException("Can not open file!");
        }

        svg.applyCookies(cookies);
        drawSvg(canvas, svg, cookies);
    }

    /**
     * Draws a bitmap element and, when displaySelection is set, its frame, corner marks and
     * handles. Everything is rotated about the element's center, so the frame turns with it. The
     * flip is applied only after the frame, so only the bitmap is mirrored.
     */
    public void drawSvgWithSelection(Canvas canvas,
                                     int left,
                                     int top,
                                     int drawingAreaWidth,
                                     int drawingAreaHeight,
                                     SvgInfo svgInfo,
                                     Bitmap bmpPng,
                                     boolean displaySelection) {
        if (canvas == null || svgInfo == null) {
            return;
        }

        // computeBounds works in surface coordinates; the next rectangle shifts it by the caller's
        // origin.
        RectF pictRect = computeBounds(svgInfo.cookies, drawingAreaWidth, drawingAreaHeight, svgInfo.relativeWidth, svgInfo.relativeHeight);

        // apply stickers drawing area offset
        RectF pictRect1 = new RectF(
                pictRect.left + left,
                pictRect.top + top,
                pictRect.right + left,
                pictRect.bottom + top);

        // pictureScale is 1 for bitmap elements, so their size is unchanged here.
        pictRect1.right = pictRect1.left + pictRect1.width() * svgInfo.pictureScaleX;
        pictRect1.bottom = pictRect1.top + pictRect1.height() * svgInfo.pictureScaleY;

        // The matching restore undoes both the rotation and the flip scale.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.rotate(svgInfo.cookies.getAngle(), pictRect1.centerX(), pictRect1.centerY());

        if (displaySelection)
        {
            // draw rect around picture
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(selectionStrokeWidth);
            paint.setColor(selectionColor);
            canvas.drawRect(pictRect1, paint);

            // draw corners

            int cornerRadius = 	cornerBitmap.getWidth() / 2;

            int l = (int)(pictRect1.left - cornerRadius);
            int t = (int)(pictRect1.top - cornerRadius);

            int r = (int)(pictRect1.right - cornerRadius);
            int b = (int)(pictRect1.bottom - cornerRadius);

            canvas.drawBitmap(cornerBitmap, l, t, paint);
            canvas.drawBitmap(cornerBitmap, r, t, paint);
            canvas.drawBitmap(cornerBitmap, l, b, paint);
            canvas.drawBitmap(cornerBitmap, r, b, paint);

            //draw rotate, resize
            int w = rotateIcon.getIntrinsicWidth() >> 1;
            int h = rotateIcon.getIntrinsicHeight() >> 1;
            rotateIcon.setBounds(
                    (int) (pictRect1.left - w),
                    (int) (pictRect1.top - h),
                    (int) (pictRect1.left + w),
                    (int) (pictRect1.top + h));
            rotateIcon.draw(canvas);

            rotateIcon.setBounds(
                    (int) (pictRect1.right - w),
                    (int) (pictRect1.bottom - h),
                    (int) (pictRect1.right + w),
                    (int) (pictRect1.bottom + h));
            rotateIcon.draw(canvas);

            // draw resize icons
            resizeIcon.setBounds(
                    (int) (pictRect1.left - w),
                    (int) (pictRect1.bottom - h),
                    (int) (pictRect1.left + w),
                    (int) (pictRect1.bottom + h));
            resizeIcon.draw(canvas);

            resizeIcon.setBounds(
                    (int) (pictRect1.right - w),
                    (int) (pictRect1.top - h),
                    (int) (pictRect1.right + w),
                    (int) (pictRect1.top + h));
            resizeIcon.draw(canvas);
        }

        // Without a bitmap only the selection is drawn. A -1 scale about the center mirrors the
        // bitmap in place.
        if (bmpPng != null) {
            float sx = svgInfo.cookies.isFlipHorizontal() ? -1 : 1;
            float sy = svgInfo.cookies.isFlipVertical() ? -1 : 1;

            canvas.scale(sx, sy, pictRect1.centerX(), pictRect1.centerY());

            paint.setAlpha(svgInfo.cookies.getAlpha());
            canvas.drawBitmap( bmpPng, null, pictRect1, paint);
            // Alpha goes back to opaque because the paint is shared.
            paint.setAlpha(255);
        }

        canvas.restore();
    }

    /**
     * Renders saved bitmap cookies onto an arbitrary canvas. The bitmap comes from the URI through
     * the content resolver when both a URI and a context exist, otherwise from the file path. A
     * failed decode throws NullPointerException naming the source, and openInputStream reports a
     * missing URI target as FileNotFoundException.
     */
    public static void drawBitmapFromCookies(Context context, Canvas canvas, SvgCookies cookies) throws SVGParseException, FileNotFoundException {

        if (canvas == null || cookies == null) {
            throw new NullPointerException();
        }

        Bitmap bmpPng;

        if (cookies.getUri() == null || context == null) {
            bmpPng = BitmapFactory.decodeFile(cookies.getFilePath());
            if (bmpPng == null) {
                throw new NullPointerException("Can not open file path! - " + cookies.getFilePath());
            }
        }
        else {
            InputStream inputStream = context.getContentResolver().openInputStream(cookies.getUri());

            try {
                bmpPng = BitmapFactory.decodeStream(inputStream);
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e) {
                        // ignored
                    }
                }
            }
            if (bmpPng == null) {
                throw new NullPointerException("Can not open file URI! - " + cookies.getUri());
            }
        }

        // A throwaway element with id 0 carries the cookies; only its sizes and scales matter for
        // drawing.
        SvgInfo svgInfo = new SvgInfo(0, "");
        svgInfo.cookies = cookies;

        svgInfo.pictureScaleX = 1;
        svgInfo.pictureScaleY = 1;

        Point mSurfSize = new Point(canvas.getWidth(), canvas.getHeight());

        // For a quarter rotation the bitmap's width is measured against the canvas height and its
        // height against the canvas width, matching the axis swap in computeBounds. A 600 x 400
        // bitmap on a 1200 x 800 canvas gives 0.75 x 0.33 before normalizeScale.
        if (cookies.isRotateRight || cookies.isRotateLeft) {
            svgInfo.relativeWidth = (float) bmpPng.getWidth() / mSurfSize.y;
            svgInfo.relativeHeight = (float) bmpPng.getHeight() / mSurfSize.x;
        }
        else {
            svgInfo.relativeWidth = (float) bmpPng.getWidth() / mSurfSize.x;
            svgInfo.relativeHeight = (float) bmpPng.getHeight() / mSurfSize.y;
        }

        // Uses whatever size factor the cookies carry; addSvgInfo and initSvgInfo set it to 2 for
        // elements made in the view.
        normalizeScale(svgInfo);

        drawBitmapInternal(canvas, 0, 0, canvas.getWidth(), canvas.getHeight(), svgInfo, bmpPng);
    }

    /**
     * Draws a document with the given cookies across the whole canvas, without a selection frame.
     * It does not apply the cookies' style to the document itself; drawSvgResource and drawSvgFile
     * do that first. cookies must not be null.
     */
    public static void drawSvg(Canvas canvas,
                               SvgDocument svg,
                               SvgCookies cookies) {
        if (canvas == null) {
            return;
        }

        SvgInfo svgInfo = new SvgInfo(0, "");
        svgInfo.svg = svg;
        svgInfo.cookies = cookies;
        Picture picture = svg.getPicture();

        // Same picture-to-bounds correction as initSvgInfo.
        if (svg.hasBounds()) {
            svgInfo.pictureScaleX = picture.getWidth() / svg.getBounds().width();
            svgInfo.pictureScaleY = picture.getHeight() / svg.getBounds().height();
        }
        else {
            svgInfo.pictureScaleX = 1;
            svgInfo.pictureScaleY = 1;
        }

        Point mSurfSize = new Point(canvas.getWidth(), canvas.getHeight());

        // take into account rotation
        if (cookies.isRotateRight || cookies.isRotateLeft) {
            // Axes are swapped against the canvas as in drawBitmapFromCookies.
            svgInfo.relativeWidth = (float) picture.getWidth() / mSurfSize.y;
            svgInfo.relativeHeight = (float) picture.getHeight() / mSurfSize.x;
        }
        else {
            svgInfo.relativeWidth = (float) picture.getWidth() / mSurfSize.x;
            svgInfo.relativeHeight = (float) picture.getHeight() / mSurfSize.y;
        }

        normalizeScale(svgInfo);
        // Color.TRANSPARENT suppresses the selection frame.
        drawSvgInternal(canvas, 0, 0, canvas.getWidth(), canvas.getHeight(), svgInfo, Color.TRANSPARENT);
    }

    /**
     * Shared by onDraw and drawSvg. highlightColor is only compared with Color.TRANSPARENT to
     * decide on the frame, which is always drawn in selectionColor. drawPicture stretches the
     * picture to fill the final rectangle.
     */
    private static void drawSvgInternal(Canvas canvas,
                                        int left,
                                        int top,
                                        int drawingAreaWidth,
                                        int drawingAreaHeight,
                                        SvgInfo svgInfo,
                                        int highlightColor) {
        if (canvas == null)
            return;

        RectF pictRect = computeBounds(svgInfo.cookies, drawingAreaWidth, drawingAreaHeight, svgInfo.relativeWidth, svgInfo.relativeHeight);

        // apply stickers drawing area offset
        RectF pictRect1 = new RectF(
                pictRect.left + left,
                pictRect.top + top,
                pictRect.right + left,
                pictRect.bottom + top);

        // Widening keeps left and top fixed, so the rotation center below is the center of the
        // widened rectangle.
        pictRect1.right = pictRect1.left + pictRect1.width() * svgInfo.pictureScaleX;
        pictRect1.bottom = pictRect1.top + pictRect1.height() * svgInfo.pictureScaleY;

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.rotate(svgInfo.cookies.getAngle(), pictRect1.centerX(), pictRect1.centerY());

        if (highlightColor != Color.TRANSPARENT)
        {
            // draw rect around picture
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(selectionStrokeWidth);
            paint.setColor(selectionColor);
            canvas.drawRect(pictRect1, paint);

            // draw corners
            int cornerRadius = 	cornerBitmap.getWidth() / 2;

            int l = (int)(pictRect1.left - cornerRadius);
            int t = (int)(pictRect1.top - cornerRadius);

            int r = (int)(pictRect1.right - cornerRadius);
            int b = (int)(pictRect1.bottom - cornerRadius);

            canvas.drawBitmap(cornerBitmap, l, t, paint);
            canvas.drawBitmap(cornerBitmap, r, t, paint);
            canvas.drawBitmap(cornerBitmap, l, b, paint);
            canvas.drawBitmap(cornerBitmap, r, b, paint);

            //draw rotate, resize
            int w = rotateIcon.getIntrinsicWidth() >> 1;
            int h = rotateIcon.getIntrinsicHeight() >> 1;
            rotateIcon.setBounds(
                    (int) (pictRect1.left - w),
                    (int) (pictRect1.top - h),
                    (int) (pictRect1.left + w),
                    (int) (pictRect1.top + h));
            rotateIcon.draw(canvas);

            rotateIcon.setBounds(
                    (int) (pictRect1.right - w),
                    (int) (pictRect1.bottom - h),
                    (int) (pictRect1.right + w),
                    (int) (pictRect1.bottom + h));
            rotateIcon.draw(canvas);

            // draw resize icons
            resizeIcon.setBounds(
                    (int) (pictRect1.left - w),
                    (int) (pictRect1.bottom - h),
                    (int) (pictRect1.left + w),
                    (int) (pictRect1.bottom + h));
            resizeIcon.draw(canvas);

            resizeIcon.setBounds(
                    (int) (pictRect1.right - w),
                    (int) (pictRect1.top - h),
                    (int) (pictRect1.right + w),
                    (int) (pictRect1.top + h));
            resizeIcon.draw(canvas);
        }

        // The flip comes after the frame, so the frame and handles are not mirrored; the restore
        // undoes both the flip and the rotation.
        float sx = svgInfo.cookies.isFlipHorizontal() ? -1 : 1;
        float sy = svgInfo.cookies.isFlipVertical() ? -1 : 1;

        canvas.scale(sx, sy, pictRect1.centerX(), pictRect1.centerY());
        canvas.drawPicture(svgInfo.svg.getPicture(), pictRect1);
        canvas.restore();
    }

    /**
     * Draws saved bitmap cookies. Unlike the other draw paths, it builds a matrix and sets it on
     * the canvas, replacing the canvas's matrix and leaving it in place after return. The flip is
     * pre-applied, so it acts before the rotation. A new paint carries the cookies' alpha.
     */
    public static void drawBitmapInternal(Canvas canvas,
                                          int left,
                                          int top,
                                          int drawingAreaWidth,
                                          int drawingAreaHeight,
                                          SvgInfo svgInfo,
                                          Bitmap bmpPng) {
        if (canvas == null || svgInfo == null || bmpPng == null) {
            return;
        }

        Matrix matrix = new Matrix();

        RectF pictRect = computeBounds(svgInfo.cookies, drawingAreaWidth, drawingAreaHeight, svgInfo.relativeWidth, svgInfo.relativeHeight);

        // apply stickers drawing area offset
        RectF pictRect1 = new RectF(
                pictRect.left + left,
                pictRect.top + top,
                pictRect.right + left,
                pictRect.bottom + top);

        matrix.postRotate(svgInfo.cookies.getAngle(), pictRect1.centerX(), pictRect1.centerY());
        float sx = svgInfo.cookies.isFlipHorizontal() ? -1 : 1;
        float sy = svgInfo.cookies.isFlipVertical() ? -1 : 1;
        matrix.preScale(sx, sy, pictRect1.centerX(), pictRect1.centerY());

        canvas.setMatrix(matrix);

        // The rotation and flip centers were taken before this widening; with pictureScale 1, as
        // drawBitmapFromCookies sets it, the rectangle is unchanged.
        pictRect1.right = pictRect1.left + pictRect1.width() * svgInfo.pictureScaleX;
        pictRect1.bottom = pictRect1.top + pictRect1.height() * svgInfo.pictureScaleY;

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setAlpha(svgInfo.cookies.getAlpha());
        canvas.drawBitmap(bmpPng, null, pictRect1, p);
    }

    /**
     * Sets the surface and the background size to the same values and resets zoom to 1. It moves
     * the shared centerPoint to half the given size, not to the view's center, and rebuilds the
     * watermark for the new width.
     */
    public void setSurfSize(int width, int height) {
        surfaceSize.set(width, height);

        bitmapWidth = width;
        bitmapHeight = height;
        zoomScale = 1;

        centerPoint.set(width / 2, height / 2);

        updateWatermark();

        invalidate();
    }

    /**
     * Only the first measure with a positive width creates the surface; later measures never
     * resize it, so stickers keep their surface-relative placement.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (mWidth > 0) {
            if (!sizeInitialized) {
                sizeInitialized = true;
                surfaceSize = new Point(mWidth, mHeight);

                updateWatermark();

                // A redraw is requested only if elements were added before the surface existed.
                if (svgInfos != null && svgInfos.size() > 0) {
                    invalidate();
                }
            }
        }
    }

    /**
     * The static icons are shared by all instances, and each initView call reloads them.
     */
    private static Drawable rotateIcon;
    private static Drawable resizeIcon;
    private static Bitmap cornerBitmap;
    /**
     * Margin kept on each side of the background bitmap when fitting: ten times the
     * photo_field_margin_height dimension.
     */
    private int fieldMargin;
    /**
     * Half-extent of each handle's hit rectangle, equal to the corner bitmap's width, so the touch
     * target is twice the size of the mark.
     */
    private int handleSize;

    /**
     * When set, a two-finger pinch also moves the active element with the fingers' midpoint.
     */
    private boolean twoFingersMove = false;

    /**
     * Runs from every constructor before any element can be added. It creates the lists, caches
     * and surface that the instance methods use, and switches the image to matrix scaling so the
     * matrices set by setBitmap and the zoom methods apply.
     */
    private void initView(Context context) {
        rotateIcon =  BitmapUtils.loadDrawable(context.getResources(), R.drawable.rotate, true);
        resizeIcon =  BitmapUtils.loadDrawable(context.getResources(), R.drawable.resize, true);
        fieldMargin = PSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.photo_field_margin_height) * 10;

        cornerBitmap = BitmapUtils2.createCornerBitmap(getResources());
        handleSize = cornerBitmap.getWidth();

        // -1 marks no tracked pointer and no down position; onTouchEvent tests these sentinels
        // before acting.
        pointerId1 = -1;
        pointerId2 = -1;

        downX = -1;
        downY = -1;

        handleRect0 = new RectF();
        handleRect1 = new RectF();
        handleRect3 = new RectF();
        handleRect2 = new RectF();

        surfaceSize = new Point();

        svgInfos = new ArrayList<SvgInfo>();
        bitmapCache = new HashMap<Integer, Bitmap>();
        bitmapRefCounts = new HashMap<Integer, Integer>();

        setScaleType(ScaleType.MATRIX);

        colorPicker = new ColorPickerView();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public SvgImageView(Context context) {
        super(context);
        initView(context);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Previous positions for angle deltas: prevX1/prevY1 hold the first finger, and lastX/lastY
     * hold the second finger, or the element's center while a handle is dragged.
     */
    private float lastX;
    private float lastY;

    private float prevX1;
    private float prevY1;

    /**
     * Surface-space anchor of a one-finger drag; -1 when there is none.
     */
    private float downX;
    private float downY;

    private int pointerId1;
    private int pointerId2;

    /**
     * Set by a touch on a resize or rotate handle and cleared on up or cancel.
     */
    private boolean scaling;
    private boolean rotating;

    /**
     * Reused hit rectangles around the four rotated corners of an element, rebuilt for each
     * element tested on touch down.
     */
    private RectF handleRect0;
    private RectF handleRect1;
    private RectF handleRect3;
    private RectF handleRect2;

    /**
     * Baselines captured on the first move after a down: finger distance, handle distance to the
     * center, and finger positions for two-finger panning. pinchPending marks that the next move
     * should capture them.
     */
    private float pinchStartLength;
    private boolean pinchPending;
    private float scaleStartX;
    private float scaleStartY;
    private float pinchStartX1;
    private float pinchStartX2;
    private float pinchStartY1;
    private float pinchStartY2;

    /**
     * Gets the first chance at every touch and is drawn above all elements.
     */
    private ColorPickerView colorPicker;

    /**
     * The color picker gets each touch first, then gestures go to the active element. Touch down
     * picks the topmost element under the finger, preferring its handles, and moves it to the top.
     * Later moves rotate, resize, pinch or drag svgInfo, the element that was on top when the
     * event arrived, relative to the lastCookies baseline. With no elements it returns false so
     * the touch passes on; otherwise every event is consumed and marks the view modified.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (colorPicker.onTouch(this, event)) {
            return true;
        }

        if (svgInfos.size() == 0) {
            return false;
        }

        modified = true;
        SvgInfo svgInfo = svgInfos.get(svgInfos.size() - 1);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Touch positions are converted into surface coordinates to match computeBounds;
                // the color picker offsets are not included.
                lastX = event.getX() - surfaceLeft;
                lastY = event.getY() - surfaceTop;
                pointerId1 = event.getPointerId(0);
                pinchPending = true;

                boolean touchInside = false;

                // Testing runs from the top of the stack down, so the visible topmost element wins
                // where elements overlap.
                for (int i = svgInfos.size() - 1; i >= 0; i--) {

                    SvgInfo si = svgInfos.get(i);

                    if (si.cookies == null) {
                        // element has no cookies
                    }
                    else {

                        RectF pictRectF = computeBounds(
                                si.cookies,
                                surfaceSize.x,
                                surfaceSize.y,
                                si.relativeWidth,
                                si.relativeHeight);

                        // These three calls set shared static state on SvgInfo that
                        // getRotatedPoints reads, so all three must run before the handle
                        // rectangles are built.
                        SvgInfo.setRect(pictRectF);

                        SvgInfo.setCenter(pictRectF.centerX(), pictRectF.centerY());
                        SvgInfo.setRotation(si.cookies.getAngle());

                        // Each handle is a square of twice handleSize around one rotated corner,
                        // read as x/y pairs from the rotated points.
                        handleRect0.set(
                                SvgInfo.getRotatedPoints()[0] - handleSize,
                                SvgInfo.getRotatedPoints()[1] - handleSize,
                                SvgInfo.getRotatedPoints()[0] + handleSize,
                                SvgInfo.getRotatedPoints()[1] + handleSize);

                        handleRect1.set(
                                SvgInfo.getRotatedPoints()[2] - handleSize,
                                SvgInfo.getRotatedPoints()[3] - handleSize,
                                SvgInfo.getRotatedPoints()[2] + handleSize,
                                SvgInfo.getRotatedPoints()[3] + handleSize);

                        handleRect3.set(
                                SvgInfo.getRotatedPoints()[6] - handleSize,
                                SvgInfo.getRotatedPoints()[7] - handleSize,
                                SvgInfo.getRotatedPoints()[6] + handleSize,
                                SvgInfo.getRotatedPoints()[7] + handleSize);

                        handleRect2.set(
                                SvgInfo.getRotatedPoints()[4] - handleSize,
                                SvgInfo.getRotatedPoints()[5] - handleSize,
                                SvgInfo.getRotatedPoints()[4] + handleSize,
                                SvgInfo.getRotatedPoints()[5] + handleSize);

                        //test rotate resize
                        if (handleRect0.contains(lastX, lastY) || handleRect2.contains(lastX, lastY)) {
                            // Handles are checked before the element body, so a touch near a
                            // corner starts rotation even slightly outside the rectangle.
                            rotating = true;
                            downX = lastX;
                            downY = lastY;
                            touchInside = true;

                            // moveToTop reorders the list, so the loop must stop right after it.
                            moveToTop(i);

                            notifyEditor(getContext());

                            invalidate();
                            break;
                        }

                        if (handleRect1.contains(lastX, lastY) || handleRect3.contains(lastX, lastY)) {
                            scaling = true;
                            downX = lastX;
                            downY = lastY;
                            touchInside = true;

                            moveToTop(i);

                            notifyEditor(getContext());

                            invalidate();
                            break;
                        }

                        scaling = false;

                        // The body test uses the unrotated rectangle, while the handles use
                        // rotated corners.
                        if (!pictRectF.contains(lastX, lastY)) {
                            continue;
                        }

                        downX = lastX;
                        downY = lastY;
                        touchInside = true;

                        moveToTop(i);

                        notifyEditor(getContext());

                        break;
                    }
                }

                // A touch on empty space still sets the anchor, so dragging there moves the
                // current top element.
                if (!touchInside) {
                    downX = lastX;
                    downY = lastY;
                }

                // The grid stays visible from touch down until up or cancel.
                GridPainter.showGrid();
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The drag result becomes the baseline for the next gesture; scale baselines are
                // instead captured when the next pinch or resize starts.
                pointerId1 = -1;

                if (svgInfo.cookies == null || svgInfo.lastCookies == null) {
                    // element has no cookies
                }
                else {
                    svgInfo.lastCookies.setLeftOffset(svgInfo.cookies.getLeftOffset());
                    svgInfo.lastCookies.setTopOffset(svgInfo.cookies.getTopOffset());
                }

                // Clearing the anchor stops further moves until a new down.
                downX = -1;
                downY = -1;

                scaling = false;
                rotating = false;

                GridPainter.hideGrid();

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // getX() reads pointer index 0, which becomes the previous first-finger position
                // for the next angle delta.
                prevX1 = event.getX() - surfaceLeft;
                prevY1 = event.getY() - surfaceTop;
                pointerId2 = event.getPointerId(event.getActionIndex());
                pinchPending = true;

                // Clearing the anchor means that after the second finger lifts, the remaining
                // finger does nothing until a new touch down.
                downX = -1;
                downY = -1;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Only pointerId2 is cleared here, whichever finger lifted.
                pointerId2 = -1;

                break;

            case MotionEvent.ACTION_MOVE:

                if (svgInfo.cookies == null || svgInfo.lastCookies == null) {
                    // element has no cookies
                    return true;
                }

                // check multi touch
                if (pointerId1 != -1 && pointerId2 != -1 && !scaling) {
                    float postX1, postY1, postX2, postY2;

                    try {
                        postX1 = event.getX(event.findPointerIndex(pointerId1)) - surfaceLeft;
                        postY1 = event.getY(event.findPointerIndex(pointerId1)) - surfaceTop;

                        postX2 = event.getX(event.findPointerIndex(pointerId2)) - surfaceLeft;
                        postY2 = event.getY(event.findPointerIndex(pointerId2)) - surfaceTop;
                    }
                    catch (IllegalArgumentException e) {
                        // findPointerIndex returns -1 for a pointer not in this event, and reading
                        // that index throws IllegalArgumentException; the move is then skipped.
                        e.printStackTrace();
                        break;
                    }

                    float newLength = (float) Math.sqrt((postX1 - postX2) * (postX1 - postX2) + (postY1 - postY2) * (postY1 - postY2));

                    // The first move after a finger goes down only records baselines: the finger
                    // distance, the current scale copied into lastCookies, and the finger
                    // positions. Nothing changes until the next move.
                    if (pinchPending) {
                        pinchPending = false;
                        pinchStartLength = newLength;
                        svgInfo.lastCookies.setScaleX(svgInfo.cookies.getScaleX());
                        svgInfo.lastCookies.setScaleY(svgInfo.cookies.getScaleY());

                        pinchStartX1 = postX1;
                        pinchStartX2 = postX2;

                        pinchStartY1 = postY1;
                        pinchStartY2 = postY2;
                    }
                    else {
                        // compute angle between pointers
                        float dxAngle = angleBetween(prevX1, prevY1, lastX, lastY, postX1, postY1, postX2, postY2);

                        svgInfo.cookies.incAngle(dxAngle);

                        // normalize scale factor for any pivot size
                        if (pinchStartLength != 0) {

                            // move with two fingers
                            if (twoFingersMove) {
                                // Pans by the midpoint's displacement since the pinch began,
                                // normalized and added to the baseline offset. 100 px on a 1000 px
                                // surface from a baseline of 0.25 gives 0.35.
                                float pivotX = ((postX1 + postX2) / 2 - (pinchStartX1 + pinchStartX2) / 2) / surfaceSize.x;
                                pivotX += svgInfo.lastCookies.getLeftOffset();

                                svgInfo.cookies.setLeftOffset(pivotX);

                                float pivotY = ((postY1 + postY2) / 2 - (pinchStartY1 + pinchStartY2) / 2) / surfaceSize.y;
                                pivotY += svgInfo.lastCookies.getTopOffset();

                                svgInfo.cookies.setTopOffset(pivotY);
                            }

                            // The square root damps the response: fingers going from 200 to 800 px
                            // apart give sqrt(4) = 2 times the start scale, which the limits below
                            // cut to 1.75.
                            float factorX = (float) Math.sqrt(newLength / pinchStartLength) * svgInfo.lastCookies.getScaleX();
                            float factorY = (float) Math.sqrt(newLength / pinchStartLength) * svgInfo.lastCookies.getScaleY();

                            // limit scale factor
                            if (factorX <= 0.55) {
                                factorX = 0.55f;
                            }

                            if (factorX >= 1.75) {
                                factorX = 1.75f;
                            }

                            if (factorY <= 0.55) {
                                factorY = 0.55f;
                            }

                            if (factorY >= 1.75) {
                                factorY = 1.75f;
                            }

                            svgInfo.cookies.setScaleX(factorX);
                            svgInfo.cookies.setScaleY(factorY);
                        }

                        invalidate();

                        RectF picRectF = computeBounds(svgInfo.cookies, surfaceSize.x, surfaceSize.y, svgInfo.relativeWidth, svgInfo.relativeHeight);

                        computeCorners(svgInfo.cookies, picRectF);
                    }

                    // This move's fingers become the previous line for the next angle delta.
                    prevX1 = postX1;
                    prevY1 = postY1;

                    lastX = postX2;
                    lastY = postY2;
                }
                // process single touch
                else {

                    // No anchor means no gesture: no down yet, a second finger has touched since,
                    // or the touch ended.
                    if (downX == -1 || downY == -1) {
                        break;
                    }

                    if (rotating) {
                        // Rotation follows the line from the element's center to the finger; the
                        // center is recomputed on each move from the current cookies.
                        RectF pictRectF = computeBounds(svgInfo.cookies, surfaceSize.x, surfaceSize.y, svgInfo.relativeWidth, svgInfo.relativeHeight);

                        float postX1, postY1, postX2, postY2;

                        try {
                            postX1 = event.getX(event.findPointerIndex(pointerId1)) - surfaceLeft;
                            postY1 = event.getY(event.findPointerIndex(pointerId1)) - surfaceTop;

                            postX2 = pictRectF.centerX();
                            postY2 = pictRectF.centerY();
                        }
                        catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            break;
                        }

                        // The first move only records the starting line.
                        if (pinchPending) {
                            pinchPending = false;
                        }
                        else {
                            // compute angle between pointers
                            float dxAngle = angleBetween(prevX1, prevY1, lastX, lastY, postX1, postY1, postX2, postY2);

                            svgInfo.cookies.incAngle(dxAngle);
                        }

                        prevX1 = postX1;
                        prevY1 = postY1;

                        lastX = postX2;
                        lastY = postY2;
                    }
                    else if (scaling) {
                        RectF pictRectF = computeBounds(svgInfo.cookies, surfaceSize.x, surfaceSize.y, svgInfo.relativeWidth, svgInfo.relativeHeight);

                        float postX1, postY1, postX2, postY2;

                        try {
                            postX1 = event.getX(event.findPointerIndex(pointerId1)) - surfaceLeft;
                            postY1 = event.getY(event.findPointerIndex(pointerId1)) - surfaceTop;
                            postX2 = pictRectF.centerX();
                            postY2 = pictRectF.centerY();
                        }
                        catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            break;
                        }

                        // Distance from the finger to the element's center, used for both axes, so
                        // handle resizing is uniform.
                        float newLengthX = (float) Math.sqrt((postX1 - postX2) * (postX1 - postX2) + (postY1 - postY2) * (postY1 - postY2));
                        float newLengthY = newLengthX;

                        if (pinchPending) {
                            pinchPending = false;
                            scaleStartX = newLengthX;
                            scaleStartY = newLengthY;
                            svgInfo.lastCookies.setScaleX(svgInfo.cookies.getScaleX());
                            svgInfo.lastCookies.setScaleY(svgInfo.cookies.getScaleY());
                        }
                        else {

                            // A zero start distance would divide by zero, so that axis is left
                            // unchanged. A start distance of 100 px and a current one of 225 px
                            // give sqrt(2.25) = 1.5 times the start scale.
                            if (scaleStartX != 0){
                                float factorX = (float) Math.sqrt(newLengthX / scaleStartX) * svgInfo.lastCookies.getScaleX();

                                // limit scale factor
                                if (factorX <= 0.55) {
                                    factorX = 0.55f;
                                }

                                if (factorX >= 1.75) {
                                    factorX = 1.75f;
                                }

                                svgInfo.cookies.setScaleX(factorX);
                            }

                            if (scaleStartY != 0){
                                float factorY = (float) Math.sqrt(newLengthY/ scaleStartY) * svgInfo.lastCookies.getScaleY();

                                // limit scale factor
                                if (factorY <= 0.55) {
                                    factorY = 0.55f;
                                }

                                if (factorY >= 1.75) {
                                    factorY = 1.75f;
                                }

                                svgInfo.cookies.setScaleY(factorY);
                            }
                        }

                        prevX1 = postX1;
                        prevY1 = postY1;

                        lastX = postX2;
                        lastY = postY2;
                    }
                    // process move
                    else {
                        // compute position
                        float postX1 = event.getX(event.findPointerIndex(pointerId1)) - surfaceLeft;
                        float postY1 = event.getY(event.findPointerIndex(pointerId1)) - surfaceTop;

                        // The offset is the finger's displacement since down, normalized and added
                        // to the baseline committed on the last up. Moving from 300 to 400 px on a
                        // 1000 px surface with a baseline of 0.25 gives 0.35.
                        float translationX = (postX1 - downX) / surfaceSize.x;
                        translationX += svgInfo.lastCookies.getLeftOffset();

                        svgInfo.cookies.setLeftOffset(translationX);

                        float translationY = (postY1 - downY) / surfaceSize.y;
                        translationY += svgInfo.lastCookies.getTopOffset();

                        svgInfo.cookies.setTopOffset(translationY);
                    }

                    invalidate();
                }
        }

        return true;
    }

    /**
     * Only an EditorStickersActivity host is told about the new active element, and any exception
     * from its callbacks is dropped.
     */
    private void notifyEditor(Context c){

        if (c != null && c instanceof EditorStickersActivity) {
            try{
                ((EditorStickersActivity)c).updateScrollBarValues(getActiveId());
                ((EditorStickersActivity)c).refreshFavoriteButton();
                ((EditorStickersActivity)c).selectSticker(getActiveId());
                ((EditorStickersActivity)c).restoreEditMenu();
            }
            catch (Exception e){
                // do nothing
            }
        }
    }

    /**
     * Turns cookies into a pixel rectangle on an sw x sh surface, where mx and my are the
     * normalized relative sizes. In the normal case an axis runs from sw × (offset + m × (1 -
     * scale)) to sw × (offset + m × scale). Its length is therefore sw × m × (2 × scale - 1), and
     * its center, sw × (offset + m / 2), does not depend on scale. With sw 1000, m 0.5 and offset
     * 0.25, scale 1 gives 250 to 750 and scale 1.5 gives 0 to 1000.
     */
    private static RectF computeBounds(SvgCookies cc, int sw, int sh, float mx, float my) {
        RectF rect;

        // For quarter rotations the extents are computed with mx and my swapped, and then width
        // and height are exchanged about the same center; a left rotation also mirrors the
        // vertical position within sh.
        if (cc.isRotateRight || cc.isRotateLeft) {
            float xr = sw * cc.getScaleX() * my + sw * cc.getLeftOffset();
            float xl = sw * my - xr + 2 * sw * cc.getLeftOffset();

            float yr = sh * cc.getScaleY() * mx + sh * cc.getTopOffset();
            float yl = sh * mx - yr + 2 * sh * cc.getTopOffset();

            float low = (xr + xl - (yr - yl)) / 2;
            float high = (xr + xl + (yr - yl)) / 2;

            float left = (yr + yl - (xr - xl)) / 2;
            float right = (yr + yl + (xr - xl)) / 2;

            if (cc.isRotateLeft) {
                left = sh - right;
                right = left + Math.abs(xr - xl);
            }

            rect = new RectF(low, left, high, right);
        }
        // process normal case
        else {
            float xr = sw * cc.getScaleX() * mx + sw * cc.getLeftOffset();
            float xl = sw * mx - xr + 2 * sw * cc.getLeftOffset();

            float yr = sh * cc.getScaleY() * my + sh * cc.getTopOffset();
            float yl = sh * my - yr + 2 * sh * cc.getTopOffset();

            rect = new RectF(xl, yl, xr, yr);
        }

        return rect;
    }

    /**
     * Rotates the four corners, clockwise from top-left, about the rectangle's center by the
     * cookies' angle; xr and xl hold the center's x and y.
     */
    private static PointF[] computeCorners(SvgCookies cc, RectF rect) {

        PointF[] corners = new PointF[4];

        float xr = rect.centerX();
        float xl = rect.centerY();

        corners[0] = rotatePoint(rect.left, rect.top, cc.getAngle(), xr, xl);
        corners[1] = rotatePoint(rect.right, rect.top, cc.getAngle(), xr, xl);
        corners[2] = rotatePoint(rect.right, rect.bottom, cc.getAngle(), xr, xl);
        corners[3] = rotatePoint(rect.left, rect.bottom, cc.getAngle(), xr, xl);

        return corners;
    }

    /**
     * Rotates (px, py) about (cx, cy) by rotateBy degrees. With y pointing down, as on a canvas, a
     * positive angle turns clockwise, matching canvas.rotate: a point 10 px right of the center
     * rotated by 90 ends 10 px below it.
     */
    private static PointF rotatePoint(float px, float py, float rotateBy, float cx, float cy) {
        PointF p = new PointF();
        float angle = (float) Math.toRadians(-1 * rotateBy);
        p.x = (float) ((px - cx) * Math.cos(angle) + (py - cy) * Math.sin(angle) + cx);
        p.y = (float) ((py - cy) * Math.cos(angle) - (px - cx) * Math.sin(angle) + cy);

        return p;
    }

    /**
     * Signed shortest turn from fromAng to toAng. Inputs from angleBetween lie within ±180, so
     * their difference lies within ±360 and one correction brings it into ±180. From 170 to -170
     * gives -340, corrected to 20.
     */
    float angleDiff(float toAng, float fromAng) {
        fromAng = normalizeAngle(fromAng);
        toAng = normalizeAngle(toAng);

        float distAng = toAng - fromAng;

        if(distAng < -180)
        {
            distAng += 360;
        }
        else if(distAng > 180)
        {
            distAng -= 360;
        }

        return distAng;
    }

    /**
     * The remainder keeps the sign of its input, so results lie in (-360, 360).
     */
    float normalizeAngle(float ang) {
        float newang = ang % 360;

        return newang;
    }

    /**
     * Angle in degrees from the line through the first point pair to the line through the second
     * pair, using atan2 on each line's direction.
     */
    private float angleBetween(float fx1, float fy1, float fx2, float fy2, float sx1, float sy1, float sx2, float sy2) {
        float f1 = (float) Math.atan2(fy1 - fy2, fx1 - fx2);
        float f2 = (float) Math.atan2(sy1 - sy2, sx1 - sx2);
        return angleDiff((float) Math.toDegrees(f2), (float) Math.toDegrees(f1));
    }

    /**
     * Keyed by element id and shared by all elements with that id; bitmapRefCounts holds how many
     * such elements exist.
     */
    private HashMap<Integer, Bitmap> bitmapCache;
    private HashMap<Integer, Integer> bitmapRefCounts;

    /**
     * Draw order; the last element is the active one that every top-targeted method edits.
     */
    private List<SvgInfo> svgInfos;

    private boolean sizeInitialized = false;

    /**
     * Set by adds, edits and any touch on elements; cleared only when removeLast empties the list.
     */
    private boolean modified;

    /**
     * Color picker shifts for the active element, set by setBaseOffsetX/Y and subtracted in
     * onDraw; zero after reset.
     */
    private int baseOffsetX;

    private int baseOffsetY;

    ViewState model = new ViewState();

    /**
     * Watermark image, text paint and text bounds built by updateWatermark; onDraw draws the
     * watermark only when it is enabled and the image exists.
     */
    private Bitmap watermarkBitmap;
    private TextPaint watermarkPaint;
    private Rect watermarkBounds;
    private boolean watermarkEnabled;

    /**
     * Background zoom. computeFitScale sets it to fitScale, and zoomIn and zoomOut move it in
     * additive steps of zoomStep, keeping it between fitScale and 4.
     */
    private float zoomScale;
    private float zoomStep = 0.10f;

    /**
     * Screen rectangle of the zoomed background, cached by onDraw and cleared by applyZoom.
     */
    private Rect imageRect;
    private float imageLeft;
    private float imageTop;

    /**
     * Lower limit for zoomOut.
     */
    private float fitScale;

    /**
     * Consumed by the first addSvgInfo call only.
     */
    boolean firstLayout = true;

    /**
     * Shows a new background bitmap, records its size, fits it to the view with margins and
     * recenters the shared centerPoint on the view; null is ignored.
     */
    public void setBitmap(Bitmap bmp) {
        if (bmp == null) {
            return;
        }

        super.setImageBitmap(bmp);
        if (bitmapHeight != bmp.getHeight() || bitmapWidth!= bmp.getWidth()) {
            bitmapHeight = bmp.getHeight();
            bitmapWidth = bmp.getWidth();
        }

        updateImageMatrix();
        updateCenter();
    }

    /**
     * The axis that needs the smaller scale sets the fit; the margin is kept on both sides.
     * Example: view 1080 x 1920, bitmap 1000 x 1000, margin 40: (1080 - 80) / 1000 is below
     * (1920 - 80) / 1000, so fitScale = (1080 - 80) / 1000 = 1.0. Before layout, with zero size, zoomScale is left
     * unchanged.
     */
    private void computeFitScale() {
        if (getWidth() != 0 && getHeight() != 0) {
            if ((getWidth() - fieldMargin * 2) / ((float) bitmapWidth) < (getHeight() - fieldMargin * 2) / ((float) bitmapHeight)) {
                fitScale = (getWidth() - fieldMargin * 2) / ((float) bitmapWidth);
            }
            else {
                fitScale = (getHeight() - fieldMargin * 2) / ((float) bitmapHeight);
            }

            zoomScale = fitScale;
        }
    }

    /**
     * Scales the bitmap by the fit scale and translates it so it is centered in the view, which is
     * the layout updateSizeFromDrawable expects. A 1080 x 1920 view with a 1000 x 1000 bitmap at
     * scale 1.0 gives a translation of (40, 460).
     */
    private void updateImageMatrix() {

        computeFitScale();

        Matrix m = new Matrix();
        m.preScale(zoomScale, zoomScale);
        m.postTranslate(getWidth() / 2 - bitmapWidth * zoomScale / 2,
                getHeight() / 2 - bitmapHeight * zoomScale / 2);

        setImageMatrix(m);
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * The center is static, so this moves it for every instance.
     */
    private void updateCenter() {
        try{
            centerPoint.x = getWidth() / 2;
            centerPoint.y = getHeight() / 2;
        }
        catch (Exception e){
            // ignored
        }
    }

    /**
     * Restores the top element's cookies through reset() and redraws; the top element must have
     * cookies.
     */
    public void resetActiveTransform(){

        if (svgInfos.size() == 0) {
            return;
        }
        svgInfos.get(svgInfos.size() - 1).cookies.reset();
        invalidate();
    }

    /**
     * Only the scale is reset; position, angle and style stay.
     */
    public void resetActiveScale(){

        if (svgInfos.size() == 0) {
            return;
        }

        SvgInfo si = svgInfos.get(svgInfos.size() - 1);

        if (si.cookies == null)
            return;

        si.cookies.resetScale();

        invalidate();
    }

    /** Mirrors the top element left to right. */
    public void flipHorizontal() {
        if (svgInfos.isEmpty() || svgInfos.get(svgInfos.size() - 1).cookies == null) {
            return;
        }
        // Flipping only toggles a cookie; the draw methods apply it as a -1 scale about the
        // element's center.
        svgInfos.get(svgInfos.size() - 1).cookies.flipHorizontal();
        modified = true;
        invalidate();
    }

    /** Mirrors the top element upside down. */
    public void flipVertical() {
        if (svgInfos.isEmpty() || svgInfos.get(svgInfos.size() - 1).cookies == null) {
            return;
        }
        svgInfos.get(svgInfos.size() - 1).cookies.flipVertical();
        modified = true;
        invalidate();
    }

    /** The border colour of the top element; 0 without elements. */
    public int getBorderColorValue() {
        if (svgInfos.isEmpty() || svgInfos.get(svgInfos.size() - 1).cookies == null) {
            return 0;
        }
        return svgInfos.get(svgInfos.size() - 1).cookies.getBorderColor();
    }

    /**
     * Bottom edge of the top element in view coordinates, taken from its unrotated bounds; needs
     * at least one element.
     */
    public float getActiveBottom(){

        return computeBounds(
                svgInfos.get(svgInfos.size() - 1).cookies,
                surfaceSize.x,
                surfaceSize.y,
                svgInfos.get(svgInfos.size() - 1).relativeWidth,
                svgInfos.get(svgInfos.size() - 1).relativeHeight).bottom + surfaceTop;

    }

    public float getActiveRight(){
        return computeBounds(
                svgInfos.get(svgInfos.size() - 1).cookies,
                surfaceSize.x,
                surfaceSize.y,
                svgInfos.get(svgInfos.size() - 1).relativeWidth,
                svgInfos.get(svgInfos.size() - 1).relativeHeight).right + surfaceLeft;
    }

    public int getActiveId(){

        return svgInfos.size() > 0 ? svgInfos.get(svgInfos.size() - 1).id : 0;

    }

    public void resetBaseOffsetY(){
        baseOffsetY = 0;
    }

    /**
     * Stores how far the active element must move up so its bottom lands on colorPickerY. A bottom
     * of 700, a surfaceTop of 460 and a picker at 1000 give 160, which onDraw subtracts from the
     * element's top. Needs at least one element.
     */
    public void setBaseOffsetY(int colorPickerY){

        RectF pictRect = computeBounds(
                svgInfos.get(svgInfos.size() - 1).cookies,
                surfaceSize.x,
                surfaceSize.y,
                svgInfos.get(svgInfos.size() - 1).relativeWidth,
                svgInfos.get(svgInfos.size() - 1).relativeHeight);

        baseOffsetY = (int) (pictRect.bottom + surfaceTop - colorPickerY);
    }

    public void resetBaseOffsetX(){
        baseOffsetX = 0;
    }

    /**
     * Horizontal counterpart: the active element's right edge is moved onto colorPickerX.
     */
    public void setBaseOffsetX(int colorPickerX){

        RectF pictRect = computeBounds(
                svgInfos.get(svgInfos.size() - 1).cookies,
                surfaceSize.x,
                surfaceSize.y,
                svgInfos.get(svgInfos.size() - 1).relativeWidth,
                svgInfos.get(svgInfos.size() - 1).relativeHeight);

        baseOffsetX = (int) (pictRect.right + surfaceLeft - colorPickerX);

    }

    /**
     * Adds 0.1 to the zoom, capped at 4.
     */
    public void zoomIn() {
        zoomScale += zoomStep;

        if (zoomScale > 4) {
            zoomScale = 4;
        }

        applyZoom();
    }

    /**
     * Subtracts 0.1 but never goes below the fit scale: with a fit of 1.0, a zoom of 1.05 ends at
     * 1.0.
     */
    public void zoomOut() {
        zoomScale -= zoomStep;

        if (zoomScale < fitScale) {
            zoomScale = fitScale;
        }

        applyZoom();
    }

    /**
     * Rebuilds the image matrix around centerPoint and clears imageRect so onDraw recomputes the
     * image origin; the surface that stickers use is not recomputed here.
     */
    private void applyZoom() {
        imageRect = null;

        Matrix matrix = new Matrix();
        matrix.setScale(zoomScale, zoomScale);
        matrix.postTranslate(centerPoint.x - bitmapWidth * zoomScale / 2,
                centerPoint.y - bitmapHeight * zoomScale / 2);

        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);

        invalidate();
    }

    /**
     * The border is stored in the cookies for every element kind but drawn into the document only
     * for SVG elements; the index must be valid.
     */
    public void setBorder(int elementIndex, int color, int width) {

        if (svgInfos.isEmpty()) {
            return;
        }

        SvgInfo svgInfo = svgInfos.get(elementIndex);
        if (svgInfo.cookies == null) {
            return;
        }

        if (!svgInfo.cookies.isImage) {
            svgInfo.svg.setBorder(color, width);
        }

        svgInfo.cookies.setBorder(color, width);

        invalidate();
    }

    public void setBorderToTop(int color, int width) {
        if (svgInfos.size() == 0) {
            return;
        }

        setBorder(svgInfos.size() - 1, color, width);
    }

    /**
     * For SVG elements the glow alpha is passed to the document's setAlpha; the cookies keep it as
     * glow alpha for every kind.
     */
    public void setGlowAlpha(int elementIndex, int alpha) {

        if (svgInfos.isEmpty()) {
            return;
        }

        SvgInfo svgInfo = svgInfos.get(elementIndex);
        if (svgInfo.cookies == null) {
            return;
        }

        if (!svgInfo.cookies.isImage) {
            svgInfo.svg.setAlpha(alpha);
        }

        svgInfo.cookies.setGlowAlpha(alpha);

        invalidate();
    }

    public void setGlowAlphaToTop(int shadowAlpha) {

        if (svgInfos.size() == 0) {
            return;
        }

        setGlowAlpha(svgInfos.size() - 1, shadowAlpha);
    }

    /**
     * 255 is the default when there is nothing to read.
     */
    public int getGlowAlphaAt(int elementIndex) {

        int shadowAlpha = 255;

        if (svgInfos.isEmpty()) {
            return shadowAlpha;
        }

        SvgInfo svgInfo = svgInfos.get(elementIndex);
        if (svgInfo.cookies == null) {
            return shadowAlpha;
        }

        return svgInfo.cookies.getGlowAlpha();
    }

    /**
     * Returns 0 on an empty list, while getGlowAlphaAt would give 255.
     */
    public int getTopGlowAlpha() {

        return svgInfos.size() > 0 ? getGlowAlphaAt(svgInfos.size() - 1) : 0;

    }

    /**
     * Same pattern as setBorder: the document changes only for SVG elements, the cookies always.
     */
    public void setGlowSize(int elementIndex, float width) {

        if (svgInfos.isEmpty()) {
            return;
        }

        SvgInfo svgInfo = svgInfos.get(elementIndex);
        if (svgInfo.cookies == null) {
            return;
        }

        if (!svgInfo.cookies.isImage) {
            svgInfo.svg.setGlowSize(width);
        }

        svgInfo.cookies.setGlowSize(width);

        invalidate();
    }

    public void setGlowSizeToTop(float width) {
        if (svgInfos.size() == 0) {
            return;
        }

        setGlowSize(svgInfos.size() - 1, width);
    }

    public float getGlowSizeAt(int elementIndex) {

        float width = 0;

        if (svgInfos.isEmpty()) {
            return width;
        }

        SvgInfo svgInfo = svgInfos.get(elementIndex);
        if (svgInfo.cookies == null) {
            return width;
        }

        return svgInfo.cookies.getGlowSize();
    }

    public float getTopGlowSize() {

        return svgInfos.size() > 0 ? getGlowSizeAt(svgInfos.size() - 1) : 0;

    }

    public int getGlowColorAt(int elementIndex) {
        int color = 0;

        if (svgInfos.isEmpty()) {
            return color;
        }

        SvgInfo svgInfo = svgInfos.get(elementIndex);
        if (svgInfo.cookies == null) {
            return color;
        }

        return svgInfo.cookies.getGlowColor();
    }

    public int getTopGlowColor() {

        return svgInfos.size() > 0 ? getGlowColorAt(svgInfos.size() - 1) : 0;
    }

    public int getBorderSizeAt(int elementIndex) {

        int size = 0;

        if (svgInfos.isEmpty()) {
            return size;
        }

        SvgInfo svgInfo = svgInfos.get(elementIndex);
        if (svgInfo.cookies == null) {
            return size;
        }

        return svgInfo.cookies.getBorderSize();
    }

    public int getTopBorderSize() {
        return svgInfos.size() > 0 ? getBorderSizeAt(svgInfos.size() - 1) : 0;
    }

    public boolean hasElements() {
        return svgInfos.size() > 0;
    }

    public boolean isTopBitmap() {
        boolean isBitmap = false;

        if (svgInfos.isEmpty()) {
            return isBitmap;
        }

        SvgInfo svgInfo = svgInfos.get(svgInfos.size() - 1);
        if (svgInfo.cookies == null) {
            return isBitmap;
        }

        return svgInfo.cookies.isImage;
    }

    /**
     * Removes elements whose cliparts are no longer available.
     */
    public void removeMissingCliparts() {
        // An explicit iterator allows removal while walking the list.
        Iterator<SvgInfo> iter = svgInfos.iterator();

        int index = 0;
        while (iter.hasNext()) {

            SvgInfo si = iter.next();
            if (si == null || si.cookies == null) {
                // just skip
            }
            else {

                Clipart clip;

                // decors and cliparts are looked up separately
                if (si.cookies.isDecor) {
                    clip = DecorManager.getInstance().getClipart(si.id);
                }
                else {
                    clip = ClipartManager.getInstance().getClipart(si.id);
                }

                if (clip == null) {
                    iter.remove();

                    // remove png bitmap only
                    if (si.cookies.isImage) {
                        // The cache entry and its count are dropped whole rather than decremented;
                        // elements of the same kind and id fail the same lookup and are removed in
                        // this pass as well.
                        if (bitmapCache.containsKey(si.id)) {
                            bitmapCache.remove(si.id);
                            bitmapRefCounts.remove(si.id);
                        }
                    }
                }
            }

            ++index;
        }
    }

    public void setGlowColor(int shadowColor){
        if (svgInfos.isEmpty()) {
            return;
        }

        // Overload that targets the top element.
        setGlowColor(svgInfos.size() - 1, shadowColor);
    }

    public void setGlowColor(int elementIndex, int shadowColor) {

        if (svgInfos.isEmpty()) {
            return;
        }

        SvgInfo svgInfo = svgInfos.get(elementIndex);
        if (svgInfo.cookies == null) {
            return;
        }

        // As with the border, only SVG documents are changed, while the cookies record the color
        // for every kind.
        if (!svgInfo.cookies.isImage) {
            svgInfo.svg.setGlowColor(shadowColor);
        }

        svgInfo.cookies.setGlowColor(shadowColor);

        invalidate();
    }

    /**
     * The color picker methods delegate to the picker; showing or hiding it also redraws, because
     * onDraw paints the picker.
     */
    public void setColorPickerListener(ColorPickerView.ColorPickerListener listener) {
        colorPicker.setListener(listener);
    }

    public void hideColorPicker() {
        colorPicker.hide();
        invalidate();
    }

    public void enableColorPicker() {
        colorPicker.show();
        invalidate();
    }

    public void setColorApplied(boolean applied) {
        colorPicker.setColorApplied(applied);
    }

    public boolean isColorPickerVisible() {
        return colorPicker.isVisible();
    }

    public int getColorPickerColor() {
        return colorPicker.getColor();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the picker's resources when the view leaves the window.
        colorPicker.release();
    }

    public void setTwoFingersMove(boolean twoFingersMove) {
        this.twoFingersMove = twoFingersMove;
    }

    /**
     * Rebuilds the watermark for the current surface width. When the return action is 1 or 2, the
     * enabled flag keeps its previous value instead of being read again.
     */
    private void updateWatermark() {

        int returnAction = PSApplication.getInstance().getReturnAction();

        if (returnAction != 1 && returnAction != 2) {
            watermarkEnabled = ContentManager.isWatermarkEnabled();
        }

        if (watermarkEnabled) {

            // font size 1/28 from final bitmap dimension
            int textSize = surfaceSize.x / 28;
            int textPadding = textSize / 20;

            if (watermarkBounds == null) {
                watermarkBounds = new Rect();
            }

            if (watermarkPaint == null) {
                watermarkPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }

            // The bitmap is rebuilt only when it is missing or the text size changed. The old
            // bitmap is recycled first, so nothing may still draw it.
            if (watermarkBitmap == null ||
                    Float.compare(watermarkPaint.getTextSize(), textSize) != 0) {

                String text = "Photo Studio";
                watermarkPaint.setTextSize(textSize);
                watermarkPaint.getTextBounds(text, 0, text.length(), watermarkBounds);

                if (watermarkBitmap != null) {
                    watermarkBitmap.recycle();
                }

                // The image height is the text height plus four paddings.
                watermarkBitmap = WatermarkFactory.createBitmap(null, R.drawable.watermark_icon, watermarkBounds.height() + textPadding * 4, null);
            }
        }
    }
}
