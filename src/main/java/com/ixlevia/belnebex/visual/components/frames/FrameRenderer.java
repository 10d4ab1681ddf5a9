/*
 * Lays out and paints a photo-collage frame: a rectangle in view coordinates, a list of markers,
 * cells (areas) built from groups of those markers, and one backdrop source chosen from a photo, a
 * stretched background bitmap, a tiled drawable or a plain color. On screen, draw paints the
 * backdrop clipped to the frame, then each cell with the stroke paint, either straight onto the
 * canvas or through a static offscreen bitmap, and the markers last. For export, renderBitmap
 * allocates an output bitmap at the stored aspect ratio, rescales the zoom for the call, runs
 * drawAreas and then drawBackground, which paints with DST_OVER so the backdrop fills only the
 * pixels the cells left transparent. Each backdrop setter empties the other sources through
 * clearBitmaps, and setFrameBounds refits the photo and background and flags every cell for
 * redraw. Markers must be added before areas are built from them, since cells look markers up by
 * index.
 */
package com.ixlevia.belnebex.visual.components.frames;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.ImageInfo;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.packs.PackKey;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.belnebex.utils.AspectRatio;
import transform.PathTransform;
import app.ui.listener.AreaClickListener;
import app.frames.layout.ChangeListener;
import logging.Logger2;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FrameRenderer {
    private int layoutMode;
    private float marginX = 0;
    private boolean skipEmptyAreas;
    /**
     * Set by setAreas and addAreaFull to an area whose layer is zero or more; it is refreshed and
     * passed to every cell in draw. It keeps its previous value when no new area qualifies.
     */
    public CArea activeArea;
    private float borderWidth = 0;
    /**
     * Zero means no zoom, as hasZoom tests; renderBitmap swaps in an output-scaled value while
     * exporting.
     */
    private float zoom = 0;
    /**
     * Opaque white until setBackgroundColor; used only when no photo, background bitmap or tiled
     * drawable is usable.
     */
    private int backgroundColor = 0xffffffff;
    public boolean highlighted;
    private int frameLeft;
    private int frameTop;
    private int frameWidth;
    private int frameHeight;
    /**
     * Screen-space placement of backgroundBitmap from fitBackgroundToFrame; drawBackground also
     * writes output-space values into these three fields.
     */
    private int backgroundOffsetX;
    private int backgroundOffsetY;
    private float backgroundScale;
    private Bitmap backgroundBitmap;
    private BitmapDrawable backgroundDrawable;
    /**
     * Cells and links refer to markers by their index in this list, so order matters.
     */
    private final List<CMarker> markers = new Vector<>();
    private List<CArea> areas = new Vector<>();
    private ChangeListener changeListener;
    private int strokeColor;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG );
    /**
     * Read from app resources when the object is built, so the application instance must exist by
     * then.
     */
    private final int strokeWidth = PSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.frame_bound_stroke_width);
    private boolean markersVisible = false;
    private Bitmap photoBitmap;
    /**
     * Chooses the photo branch in draw and drawBackground; in drawBackground it alone decides that
     * the photo is decoded again from photoPath.
     */
    private boolean hasPhotoBitmap;
    private float photoScale;
    private int photoOffsetX;
    private int photoOffsetY;
    private boolean drawDirectly;
    private boolean showHandles;
    /**
     * Used by allocateBitmap to derive the output height from the requested width.
     */
    private float aspectWidth;
    private float aspectHeight;

    private boolean flipped;
    private boolean pinned;
    private PhotoPath photoPath;

    /**
     * Static and shared by every instance; its color is overwritten on each plain-color draw.
     */
    private static final Paint sharedPaint = new Paint();
    private boolean selected;

    private boolean dirty;

    private boolean interactive;

    public FrameRenderer() {
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public boolean hasZoom() {
        // Exact compare against zero, so any nonzero value, negative included, counts as a zoom.
        return Float.compare(zoom, 0f) != 0;
    }

    public boolean hasBorderOffset() {
        return Float.compare(marginX, 0) != 0 || Float.compare(borderWidth, 0) != 0;
    }

    public void notifyListener() {
        if (changeListener != null) changeListener.requestRedraw();
    }

    public boolean isEmpty() {
        // True for zero or negative width or height, as before setFrameBounds is first called.
        return frameWidth <= 0 || frameHeight <= 0;
    }

    public boolean isMarkersVisible() {
        return markersVisible;
    }

    public boolean isInteractive() {
        return interactive;
    }

    /**
     * @return {@code true} if a tiled background drawable with a usable bitmap is set
     */
    public boolean hasBackgroundDrawable() {
        return backgroundDrawable != null && backgroundDrawable.getBitmap() != null && !backgroundDrawable.getBitmap().isRecycled();
    }

    public int getFrameLeft() {
        return frameLeft;
    }

    public List<CMarker> getMarkers() {
        return markers;
    }

    /**
     * Releases each cell's photo and drops the listener; the areas and markers themselves stay in
     * place.
     */
    public void reset() {
        for (CArea area : areas) {
            area.releasePhoto();
        }
        changeListener = null;
    }

    /**
     * Cover-fit: the bitmap is scaled so it fills the whole frame and is centered on it. For a
     * 400x300 frame and an 800x800 bitmap, scaleX is 0.5 and scaleY 0.375; a landscape ratio picks
     * 0.5 (400x400), and a portrait ratio picks 0.375, whose 300 px width is short of 400, so the
     * max, 0.5, wins. The offsets then become frameLeft and frameTop minus 50.
     */
    private void fitBackgroundToFrame() {
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) return;

        float scaleX = (float) frameWidth / backgroundBitmap.getWidth();
        float scaleY = (float) frameHeight / backgroundBitmap.getHeight();

        // The global aspect ratio's orientation picks which axis to try first; the check below
        // corrects any choice that leaves a gap.
        if (AspectRatio.getInstance().getWidth() > AspectRatio.getInstance().getHeight())
            backgroundScale = scaleX;
        else
            backgroundScale = scaleY;

        if ((backgroundBitmap.getWidth() * backgroundScale < frameWidth) || (backgroundBitmap.getHeight() * backgroundScale < frameHeight))
            backgroundScale = Math.max(scaleX, scaleY);

        backgroundOffsetX = frameLeft + frameWidth / 2 - (int) (backgroundBitmap.getWidth() * backgroundScale / 2);
        backgroundOffsetY = frameTop + frameHeight / 2 - (int) (backgroundBitmap.getHeight() * backgroundScale / 2);
    }

    /**
     * Same cover-fit as the background, applied to the photo; rotation metadata is not taken into
     * account here.
     */
    private void fitPhotoToFrame() {
        if (photoBitmap == null || photoBitmap.isRecycled()) return;

        float scaleX = (float) frameWidth / photoBitmap.getWidth();
        float scaleY = (float) frameHeight / photoBitmap.getHeight();

        if (AspectRatio.getInstance().getWidth() > AspectRatio.getInstance().getHeight())
            photoScale = scaleX;
        else
            photoScale = scaleY;

        if ((photoBitmap.getWidth() * photoScale < frameWidth) || (photoBitmap.getHeight() * photoScale < frameHeight))
            photoScale = Math.max(scaleX, scaleY);

        photoOffsetX = frameLeft + frameWidth / 2 - (int) (photoBitmap.getWidth() * photoScale / 2);
        photoOffsetY = frameTop + frameHeight / 2 - (int) (photoBitmap.getHeight() * photoScale / 2);
    }

    /**
     * Paints the backdrop at output size beneath what is already on the canvas. DST_OVER keeps
     * existing pixels and fills only transparent ones, so this must run after drawAreas. The
     * xfermode stays set on the caller's paint after return.
     */
    private void drawBackground(Canvas canvas, Paint paint, int width, int height, int textureId) {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        try {
            if (hasPhotoBitmap) {
                // The texture id is turned into a pack key that is handed to the decoder along
                // with photoPath.
                PackKey packKey = TextureRepository.getInstance().getPackKey(textureId);
                // The photo is reloaded from photoPath, sized to the shorter output side, instead
                // of reusing the on-screen bitmap. The local reference is dropped after drawing;
                // the on-screen bitmap is kept.
                Bitmap photoBitmap = BitmapLoader.decodeScaled(photoPath, packKey, Math.min(width, height));
                int bW = photoBitmap.getWidth();
                int bH = photoBitmap.getHeight();
                int orientation = OrientationUtils.getRotationDegrees(photoPath);
                // For a quarter turn, width and height are swapped so the fit uses the photo's
                // displayed shape.
                if (Math.abs(orientation) == 90) {
                    bW = photoBitmap.getHeight();
                    bH = photoBitmap.getWidth();
                }

                float scaleX = (float) width / bW;
                float scaleY = (float) height / bH;
                float scale;
                if (AspectRatio.getInstance().getWidth() > AspectRatio.getInstance().getHeight())
                    scale = scaleX;
                else
                    scale = scaleY;

                if ((bW * scale < width) || (bH * scale < height))
                    scale = Math.max(scaleX, scaleY);
                // Scale first, then center using the unrotated size, then rotate about the canvas
                // center. For a 1000x1500 output and a 1500x1000 decode turned 90 degrees, the
                // scale is 1, dx is -250 and dy 250, and the quarter turn around (500, 750) lands
                // the image exactly on 1000x1500.
                Matrix transformation =  new Matrix();
                transformation.preScale(scale, scale);
                float dx = (width - (photoBitmap.getWidth() * scale)) / 2;
                float dy = (height - (photoBitmap.getHeight() * scale)) / 2;
                transformation.postTranslate(dx, dy);
                transformation.postRotate(orientation, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
                canvas.drawBitmap(photoBitmap, transformation, paint);
                photoBitmap = null;
            } else if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {

                // Same cover-fit as fitBackgroundToFrame, but measured against the output size
                // with no frame offset.
                float scaleX = (float) width / backgroundBitmap.getWidth();
                float scaleY = (float) height / backgroundBitmap.getHeight();

                if (AspectRatio.getInstance().getWidth() > AspectRatio.getInstance().getHeight())
                    backgroundScale = scaleX;
                else
                    backgroundScale = scaleY;

                if ((backgroundBitmap.getWidth() * backgroundScale < width) || (backgroundBitmap.getHeight() * backgroundScale < height))
                    backgroundScale = Math.max(scaleX, scaleY);

                backgroundOffsetX = width / 2 - (int) (backgroundBitmap.getWidth() * backgroundScale / 2);
                backgroundOffsetY = height / 2 - (int) (backgroundBitmap.getHeight() * backgroundScale / 2);

                canvas.save();
                canvas.translate(backgroundOffsetX, backgroundOffsetY);
                canvas.scale(backgroundScale, backgroundScale);
                canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                canvas.restore();
            } else if (hasBackgroundDrawable()) {
                // Tiles are drawn under a scale of output width over frame width, so each tile
                // keeps its on-screen size relative to the frame. The loop steps in unscaled units
                // until y reaches the output height; with width 2000 and a 100 px tile, each row
                // draws 20 tiles.
                Bitmap bitmap = backgroundDrawable.getBitmap();
                int bW = bitmap.getWidth();
                int bH = bitmap.getHeight();
                float scale = (float)width / frameWidth;
                int x = 0;
                int y = 0;
                canvas.save();
                canvas.scale(scale, scale);
                while(y < height) {
                    canvas.drawBitmap(bitmap, x, y, paint);
                    x += bW;
                    if (x >= width) {
                        x = 0;
                        y += bH;
                    }
                }
                canvas.restore();
            } else {
                // No bitmap source: the color fills every pixel still transparent.
                canvas.drawColor(backgroundColor, PorterDuff.Mode.DST_OVER);
            }
        } catch (OutOfMemoryError e) {
            Logger2.log(e, "oom drawBackground");
            // Only out-of-memory leaves this method; it is rethrown with the same message. Any
            // other exception is swallowed, and the background stays undrawn.
            throw new OutOfMemoryError(e.getMessage());
        } catch (Exception ignored) { }
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public float getAspectHeight() {
        return aspectHeight;
    }

    public float getAspectWidth() {
        return aspectWidth;
    }

    /**
     * Draws every cell into an output canvas of the given size. Bounds are treated as fractions of
     * the output, so a cell with left 0.5 on a 2000 px output starts at x 1000. A cell with a
     * bitmap gets its photo decoded at a cover-fit size and clipped to its shape; a masked cell
     * without one has its shape erased with DST_OUT, so drawBackground later fills it with
     * backdrop.
     */
    public void drawAreas(Canvas canvas, Paint paint, int width, int height) {
        CArea area;

        // kill all highlights
        for (CArea ar : areas) {
            // Every cell's moving state is cleared before any of them is drawn.
            ar.setMoving(false);
        }

        for (int i = 0; i < areas.size(); i++) {
            area = areas.get(i);

            if (area.getBitmap() != null) {

                final RectF rect = area.getBounds();
                final int scaledWidth = (int) (rect.width() * width);
                final int scaledHeight = (int) (rect.height() * height);

                // Retrieve image size
                BitmapFactory.Options dimensions = new BitmapFactory.Options();
                // Only the image dimensions are decoded here, with no pixel memory allocated.
                dimensions.inJustDecodeBounds = true;
                EditableImage.loadBitmapWithOptions(area.getPhoto().getPath(), area.getPhoto().getUri(), dimensions);
                ImageInfo ii = OrientationUtils.getRotationInfo(area.getPhoto());
                if (ii.isRotated()) {
                    // swap width and height
                    int tmp = dimensions.outWidth;
                    dimensions.outWidth = dimensions.outHeight;
                    dimensions.outHeight = tmp;
                }

                int bW = dimensions.outWidth;
                int bH = dimensions.outHeight;
                int frameW = scaledWidth;
                int frameH = scaledHeight;
                // Integer cover-fit of the image into the cell. A 4000x3000 image in a 600x600
                // cell gives 3000*600/4000 = 450, short of 600, so the image becomes 800x600,
                // which covers the cell.
                if (bH * frameW / bW < frameH) {
                    bW = bW * frameH / bH;
                    bH = frameH;
                } else {
                    bH = bH * frameW / bW;
                    bW = frameW;
                }

                frameW = bW;
                frameH = bH;
                // Swapped back to the stored orientation so the sampled load asks for the right
                // pixel size.
                if (ii.isRotated()) {
                    frameW = bH;
                    frameH = bW;
                }

                // The cell's own scale enlarges the requested size beyond the cover fit.
                int bmpW = (int) (frameW * area.getScale());
                int bmpH = (int) (frameH * area.getScale());

                Bitmap bitmap = BitmapUtils.loadSampledBitmap(area.getPhoto(), bmpW, bmpH, Bitmap.Config.ARGB_8888);

                // After loading, bW and bH hold the displayed size and bmpW and bmpH are swapped
                // to match, so the scale below compares like with like.
                if (ii.isRotated()) {
                    bW = bitmap.getHeight();
                    bH = bitmap.getWidth();
                    int tmp = bmpW;
                    bmpW = bmpH;
                    bmpH = tmp;
                } else {
                    bW = bitmap.getWidth();
                    bH = bitmap.getHeight();
                }

                ii.setSize(bW, bH);
                Matrix tr = ii.getMatrix();
                // Shifts the photo by the cell's relative offset as a fraction of the bitmap size,
                // then scales it to the requested size.
                tr.postTranslate(-(area.getRelativeX() * bW), -(area.getRelativeY() * bH));
                tr.postScale((float) bmpW / bW, (float) bmpH / bH);

                canvas.save();
                //Translate every area to its top-left corner
                canvas.translate(rect.left * width, rect.top * height);
                final int w = width;

                // Maps the shape from unit coordinates to this cell's pixel size; it must run
                // before getShapePath is read below.
                area.updatePath(new PathTransform() {
                    @Override
                    public float transformY(float v) {
                        return scaledHeight * v;
                    }

                    @Override
                    public float transformX(float v) {
                        return scaledWidth * v;
                    }
                });
                // With a border, the shape's outline is stroked with DST_OUT to erase a band along
                // its edge. The width scales by output over frame width: border 2, stroke scale 1,
                // a 2000 px output and a 500 px frame give 2*1*4*4 = 32 px, of which the clip
                // keeps the inner 16 px.
                if (area.masked) {
                    if (Float.compare(borderWidth, 0f) != 0) {
                        Path path = area.getShapePath();
                        canvas.clipPath(path);
                        canvas.drawBitmap(bitmap, tr, paint);
                        Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        tmpPaint.setStyle(Style.STROKE);
                        tmpPaint.setStrokeWidth(borderWidth * area.getStrokeScale() * 4f * ((float) w / frameWidth));
                        tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        canvas.drawPath(path, tmpPaint);
                    } else {
                        canvas.clipPath(area.getShapePath());
                        canvas.drawBitmap(bitmap, tr, paint);
                    }
                } else {
                    // A plain cell is clipped to its outline (getClipPath fits a mask shape, which
                    // only masked cells have).
                    canvas.clipPath(area.getShapePath());
                    canvas.drawBitmap(bitmap, tr, paint);
                }
                //Translate every area to its top-left corner
                canvas.translate(-rect.left * width, -rect.top * height);
                canvas.restore();
            } else if (area.masked) {
                RectF rect = area.getBounds();
                final int scaledWidth = (int) (rect.width() * width);
                final int scaledHeight = (int) (rect.height() * height);

                area.updatePath(new PathTransform() {
                    @Override
                    public float transformY(float v) {
                        return scaledHeight * v;
                    }

                    @Override
                    public float transformX(float v) {
                        return scaledWidth * v;
                    }
                });

                canvas.save();
                //Translate every area to its top-left corner
                canvas.translate(rect.left * width, rect.top * height);
                Path clipPath = area.getShapePath();
                canvas.clipPath(clipPath);

                Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                areaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                areaPaint.setStyle(Style.FILL);
                canvas.drawPath(clipPath, areaPaint);

                if (Float.compare(borderWidth, 0f) != 0) {
                    areaPaint.setStyle(Style.STROKE);
                    areaPaint.setStrokeWidth(borderWidth * area.getStrokeScale() * 4f * ((float) width / frameWidth));
                    canvas.drawPath(clipPath, areaPaint);
                }
                canvas.translate(-rect.left * width, -rect.top * height);
                canvas.restore();
            }
        }
    }

    /**
     * Converts a view-space length to a fraction of the frame; with a zero frame width the result
     * is infinite or NaN.
     */
    public float normalizeX(float x) {
        return x / frameWidth;
    }

    /**
     * Vertical counterpart of normalizeX, dividing by the frame height.
     */
    public float normalizeY(float y) {
        return y / frameHeight;
    }

    /**
     * Makes every cell recompute its bounds on its next use.
     */
    public void resetAreas() {
        for (CArea area : areas)
            area.resetBoundsComputed();
    }

    /**
     * Flags every cell to be redrawn; called by setZoom and setFrameBounds.
     */
    public void invalidateAreas() {
        for (CArea area : areas)
            area.setNeedsRedraw(true);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Detaches both this renderer's markers and every old cell's markers before replacing the
     * list. The given list is stored as is, so later addArea calls append to it. Walking backward
     * leaves activeArea on the lowest-index cell whose layer is zero or more.
     */
    public void setAreas(List<CArea> areas) {
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).detachFromAreas();
        }
        for (int i = 0; i < this.areas.size(); i++) {
            Vector<CMarker> ms = this.areas.get(i).getMarkers();
            for (int j = 0; j < ms.size(); j++) {
                ms.get(j).detachFromAreas();
            }
        }

        this.areas = areas;

        for (int i = areas.size() - 1; i >= 0; i--) {
            CArea area = areas.get(i);
            area.setLayout(this);
            if (area.getLayer() >= 0) {
                activeArea = area;
            }
        }
    }

    /**
     * Unlike the other backdrop setters, this one does not notify the listener.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.hasPhotoBitmap = false;
        clearBitmaps();
        this.backgroundColor = backgroundColor;
    }

    /**
     * The drawable repeats in both directions; draw bounds it to the frame, so tiles start at the
     * frame's top-left corner.
     */
    public void setBackgroundDrawable(Bitmap background) {
        clearBitmaps();
        hasPhotoBitmap = false;

        if (background == null) {
            backgroundDrawable = null;
        } else {
            backgroundDrawable = new BitmapDrawable(PSApplication.getInstance().getResources(), background);
            backgroundDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        }

        notifyListener();
    }

    /**
     * Clears the other backdrops, stores both the on-screen bitmap and its path, and fits the
     * bitmap to the frame right away.
     */
    public void setPhoto(Bitmap photo, PhotoPath photoPath) {
        clearBitmaps();
        this.photoPath = photoPath;
        photoBitmap = photo;
        // hasPhotoBitmap follows whether the bitmap is usable; clearBitmaps does not reset it.
        hasPhotoBitmap = photo != null && !photo.isRecycled();
        fitPhotoToFrame();
        notifyListener();
    }

    /**
     * Every cell is flagged for redraw, since its rendering depends on the zoom.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
        invalidateAreas();
    }

    public void setSkipEmptyAreas(boolean skipEmptyAreas) {
        this.skipEmptyAreas = skipEmptyAreas;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * Builds a cell from marker objects directly rather than from indices, and appends it without
     * changing activeArea.
     */
    public CArea addArea(Vector<CMarker> ms) {
        CArea area = new CArea();
        for (int i = 0, l = ms.size(); i < l; i++) {
            area.addMarker(ms.get(i));
        }
        area.setLayout(this);
        areas.add(area);
        return area;
    }

    /**
     * With a null bitmap nothing is left to fit, and draw falls through to the plain color.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        clearBitmaps();
        hasPhotoBitmap = false;
        backgroundBitmap = bitmap;
        if (bitmap != null) fitBackgroundToFrame();
        notifyListener();
    }

    /**
     * The add-area variants chain down to addAreaFull, filling in layer -1, null bounds and scale
     * 1 as defaults.
     */
    public void addAreaFromMarkers(int[] ids) {
        addAreaAtLayer(ids, -1);
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void addAreaAtLayer(int[] ids, int layer) {
        addAreaInBounds(ids, layer, null);
    }

    public void setDrawDirectly(boolean drawDirectly) {
        this.drawDirectly = drawDirectly;
        for (CArea area : areas) {
            area.setDrawDirectly(drawDirectly);
        }
    }

    public void addAreaScaled(int[] ids, int layer, float scale) {
        addAreaFull(ids, layer, null, scale);
    }

    public void markDirty() {
        dirty = true;
    }

    public void addAreaInBounds(int[] ids, int layer, RectF bounds) {
        addAreaFull(ids, layer, bounds, 1);
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Each id indexes markers, so an id outside that list throws. A layer of zero or more makes
     * the new cell the active one, overriding any earlier choice.
     */
    public void addAreaFull(int[] ids, int layer, RectF bounds, float scale) {
        CArea area = new CArea();
        area.setLayer(layer);
        if (layer >= 0) {
            activeArea = area;
        }
        for (int id : ids) {
            area.addMarker(markers.get(id));
        }

        area.setLayout(this);
        area.setOriginalBounds(bounds);
        area.setScale(scale);
        areas.add(area);
    }

    /**
     * Empties and refills the marker list; cells built earlier keep the marker objects they
     * already hold.
     */
    public void replaceMarkers(List<CMarker> ms) {
        markers.clear();
        addMarkerList(ms);
    }

    public void addAreaWithBounds(int[] ids, RectF bounds) {
        addAreaInBounds(ids, -1, bounds);
    }

    public void setMarkersVisible(boolean markersVisible) {
        this.markersVisible = markersVisible;
        notifyListener();
    }

    /**
     * Each marker is tied to this renderer before it is stored.
     */
    public void addMarkerList(List<CMarker> ms) {
        for (CMarker m : ms) {
            m.setEditor(this);
            markers.add(m);
        }
    }

    public void setAreaStyle(AreaClickListener areaClickListener) {
        for (CArea area : areas) {
            area.setListener(areaClickListener);
        }
    }

    public void addMarkerArray(CMarker[] ms) {
        for (CMarker m : ms) {
            m.setEditor(this);
            markers.add(m);
        }
    }

    public void setMarginX(float marginX) {
        this.marginX = marginX;
    }

    /**
     * The marker at index m1 gets each marker listed in ids as a linked marker; all indices refer
     * to the markers list.
     */
    public void linkMarkers(int m1, int[] ids) {
        CMarker s = markers.get(m1);
        for (int id : ids) {
            s.addLinkedMarker(markers.get(id));
        }
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public List<CArea> getAreas() {
        return areas;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Bounds are stored before fitting, because both fits read the new frame size and position.
     */
    public void setFrameBounds(int frameLeft, int frameTop, int frameWidth, int frameHeight) {
        this.frameLeft = frameLeft;
        this.frameTop = frameTop;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        fitPhotoToFrame();
        fitBackgroundToFrame();
        invalidateAreas();
    }

    public void setAspectRatio(float aspectWidth, float aspectHeight) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
    }

    /**
     * Inverse of normalizeX: a fraction of the frame becomes a view-space length.
     */
    public float scaleWidth(float normalizedX) {
        return frameWidth * normalizedX;
    }

    public int getFrameTop() {
        return frameTop;
    }

    public float scaleHeight(float normalizedY) {
        return frameHeight * normalizedY;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    /**
     * Paints one on-screen frame: the backdrop in the same priority as drawBackground (photo,
     * background bitmap, tiled drawable, color), then the cells, then the markers.
     */
    public void draw(Canvas canvas) {
        if (hasPhotoBitmap && photoBitmap != null && !photoBitmap.isRecycled()) {
            canvas.save();
            canvas.clipRect(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight);
            canvas.translate(photoOffsetX, photoOffsetY);
            canvas.scale(photoScale, photoScale);
            canvas.drawBitmap(photoBitmap, 0, 0, null);
            canvas.restore();
        } else if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            canvas.save();
            canvas.clipRect(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight);
            canvas.translate(backgroundOffsetX, backgroundOffsetY);
            canvas.scale(backgroundScale, backgroundScale);
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
            canvas.restore();
        } else if (backgroundDrawable != null && backgroundDrawable.getBitmap() != null && !backgroundDrawable.getBitmap().isRecycled()) {
            canvas.save();
            canvas.translate(frameLeft, frameTop);
            backgroundDrawable.setBounds(0, 0, frameWidth, frameHeight);
            backgroundDrawable.draw(canvas);
            canvas.restore();
        } else {
            Paint paint = sharedPaint;
            paint.setColor(backgroundColor);

            canvas.drawRect(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight, paint);
        }

        Resources res = PSApplication.getInstance().getResources();

        // The translations and the last clipRect in this branch are applied outside save and
        // restore, so they stay in effect for the cell and marker drawing below. The vertical
        // shift adds twice the handle side, or subtracts it when flipped.
        if (showHandles) {
            strokePaint.setStrokeCap(Paint.Cap.SQUARE);
            if (flipped) {
                canvas.translate(res.getDimension(R.dimen.frame_bound_stroke_width), (res.getDimension(R.dimen.frame_bound_stroke_width) - res.getDimension(R.dimen.frame_handle_side) * 2f));
            } else {
                canvas.translate(res.getDimension(R.dimen.frame_bound_stroke_width), (res.getDimension(R.dimen.frame_bound_stroke_width) + res.getDimension(R.dimen.frame_handle_side) * 2f));
            }
            strokePaint.setStyle(Style.STROKE);
            strokePaint.setColor(res.getColor(R.color.handle_color));
            canvas.save();
            canvas.clipRect(-res.getDimension(R.dimen.frame_bound_stroke_width) / 2f, -res.getDimension(R.dimen.frame_bound_stroke_width) / 2f, frameWidth + res.getDimension(R.dimen.frame_bound_stroke_width) / 2f, frameHeight + res.getDimension(R.dimen.frame_bound_stroke_width) / 2f);
            canvas.restore();
            if (flipped) {
                canvas.translate(0, res.getDimension(R.dimen.frame_handle_side) * 2);
            } else {
                canvas.translate(0, -res.getDimension(R.dimen.frame_handle_side) * 2);
            }
            canvas.clipRect(-res.getDimension(R.dimen.frame_bound_stroke_width) / 2f, -res.getDimension(R.dimen.frame_bound_stroke_width) / 2f, frameWidth + res.getDimension(R.dimen.frame_bound_stroke_width) / 2f, frameHeight + res.getDimension(R.dimen.frame_bound_stroke_width) / 2f);

        } else {
            strokePaint.setStyle(Style.STROKE);
        }
        // Selection replaces the stroke color for every cell drawn this pass.
        if (selected) {
            strokePaint.setColor(res.getColor(R.color.frameSelectionColor));
        } else {
            strokePaint.setColor(strokeColor);
        }

        // The offscreen bitmap is static, so every instance shares it; it is sized to the canvas
        // clip bounds and rebuilt whenever those differ.
        if (!drawDirectly) {
            // reuse the offscreen bitmap only when it matches the clip size
            if (offscreenBitmap != null && offscreenBitmap.getWidth() == canvas.getClipBounds().width() && offscreenBitmap.getHeight() == canvas.getClipBounds().height()) {
                offscreenBitmap.eraseColor(0x00000000);
            } else {
                offscreenBitmap = Bitmap.createBitmap(canvas.getClipBounds().width(), canvas.getClipBounds().height(), Bitmap.Config.ARGB_8888);
                offscreenCanvas = new Canvas(offscreenBitmap);
            }
        }

        Iterator<CArea> iterator = areas.iterator();
        CArea selected = null;
        CArea area;
        if (activeArea != null) {
            // The active cell is refreshed before the loop so every cell draws against its current
            // state.
            activeArea.refresh();
        }
        while (iterator.hasNext()) {
            area = iterator.next();
            // With skipping on, cells without a bitmap are not drawn at all.
            if (skipEmptyAreas && area.getBitmap() == null) continue;
            if (drawDirectly) {
                area.draw(canvas, strokePaint, activeArea);
            } else {
                // Each cell is drawn alone offscreen, composited onto the canvas with the stroke
                // paint, then erased, so cells combine one at a time. The last active cell met is
                // kept for the outline pass.
                area.draw(offscreenCanvas, strokePaint, activeArea);
                canvas.drawBitmap(offscreenBitmap, 0, 0, strokePaint);
                offscreenBitmap.eraseColor(0x00000000);
                if (area.isActive()) {
                    selected = area;
                }

            }
        }
        // The active cell's outline is drawn after all cells so it sits on top; it is left out
        // when empty cells are skipped.
        if (!drawDirectly && selected != null) {
            if (!skipEmptyAreas) {
                selected.drawOutline(offscreenCanvas, strokePaint, activeArea);
            }
            canvas.drawBitmap(offscreenBitmap, 0, 0, strokePaint);
        }

        // Markers are drawn last, straight onto the canvas, above every cell.
        if (markersVisible) {
            for (CMarker m : markers) {
                m.draw(canvas);
            }
        }
    }

    /**
     * Static, so shared by all instances and kept between draws; created lazily by draw.
     */
    static Canvas offscreenCanvas;
    static Bitmap offscreenBitmap;

    /**
     * Renders the frame into a new bitmap targetWidth pixels wide at the stored aspect ratio.
     * Cells are drawn first and the backdrop fills behind them. On out-of-memory the bitmap is
     * freed and the error rethrown; the zoom is restored either way.
     */
    public Bitmap renderBitmap(int targetWidth, int textureId) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        Bitmap bitmap = null;
        float savedZoom = getZoom();
        try {
            bitmap = allocateBitmap(targetWidth, false);
            HackBitmapFactory.hackBitmap(bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Canvas canvas = new Canvas(bitmap);
            // The zoom is rescaled from frame width to output width and stored. For example, zoom
            // 1 with a 500 px frame and a 2000 px output becomes 4, and the stored zoom is
            // restored when this call ends. setZoom also flags every area for update before
            // drawAreas runs.
            setZoom(savedZoom * width / getFrameWidth());
            drawAreas(canvas, paint, width, height);
            drawBackground(canvas, paint, width, height, textureId);
            return bitmap;
        } catch (OutOfMemoryError e) {
            HackBitmapFactory.free(bitmap);
            throw new OutOfMemoryError(e.getMessage());
        } finally {
            setZoom(savedZoom);
        }
    }

    /**
     * The height is targetWidth divided by aspectWidth times aspectHeight, so 2000 at 4:3 gives
     * 1500. In retry mode each failed allocation drops the width by 200, so 2000x1500 is followed
     * by 1800x1350.
     */
    private Bitmap allocateBitmap(int targetWidth, boolean tryAgain) {
        int targetHeight = (int) (targetWidth / aspectWidth * aspectHeight);
        Bitmap result;
        if (tryAgain) {
            // retry with a 200px smaller width until the allocation succeeds
            while (true) {
                try {
                    result = HackBitmapFactory.alloc(targetWidth, (int) (targetWidth / aspectWidth * aspectHeight),
                            Bitmap.Config.ARGB_8888);
                    break;
                } catch (OutOfMemoryError e) {
                    targetWidth -= 200;
                }
            }
        } else {
            result = HackBitmapFactory.alloc(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        }
        HackBitmapFactory.hackBitmap(result);
        return result;
    }

    /**
     * Releases each marker; the list itself keeps them.
     */
    public void releaseMarkers() {
        for (int i = 0, len = markers.size(); i < len; i++) {
            CMarker m = markers.get(i);
            m.release();
        }
    }

    /**
     * The background color is untouched, so once every bitmap is cleared draw falls through to
     * that color.
     */
    public void clearBitmaps() {
        photoBitmap = null;
        backgroundDrawable = null;
        backgroundBitmap = null;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Returns the tiled drawable's bitmap, not the backgroundBitmap field; null when no drawable
     * is set.
     */
    public Bitmap getBackgroundBitmap() {
        if (backgroundDrawable == null)
            return null;
        return backgroundDrawable.getBitmap();
    }

    public float getZoom() {
        return zoom;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public float getMarginX() {
        return marginX;
    }

}
