/*
 * Draws a rectangular border in one of three kinds of mode, held in activeState.mode: 0 strokes
 * the rectangle in a solid color, 1 blits a frame bitmap rendered by one of the frame builders,
 * and 2 to 4 fill a four-strip path with a gradient, a tiled texture or a scaled photo. Callers
 * drive changes through applyAction. Action 0 loads an item into activeState, action 1 copies
 * activeState into pendingState, and action 2 reconciles the two and rebuilds when they differ.
 * Geometry changes through updateBorderRect and setFlipped raise the dirty flag so prepared
 * bitmaps are rebuilt at the new size. draw only paints what the loaders prepared.
 */
package gh;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.Texture;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.ExifUtils;
import com.ixlevia.telmelix.utils.FrameBuilder;
import com.ixlevia.telmelix.utils.NarrowFrameBuilder;
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog;
import com.ixlevia.telmelix.utils.PipFrameBuilder;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.packs.PackKey;
import com.ixlevia.telmelix.utils.UiConstants;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import app.effects.FrameIdTable;

public class BorderDrawable extends Drawable {
    private Paint fillPaint;
    private Bitmap patternBitmap;
    /**
     * Only loadItem assigns this, always to false; the pattern branch of drawBorder paints when it
     * is true or when lastItemId is not -1.
     */
    private boolean needsRedraw;
    private int alpha = 255;
    /**
     * Reused by renderPhoto and drawBorder for rotated bounding boxes, so no rectangle is
     * allocated per frame.
     */
    private RectF scratchRect = new RectF();
    private Matrix rotationMatrix = new Matrix();
    private NarrowFrameBuilder narrowFrameBuilder = new NarrowFrameBuilder(true);
    private FrameBuilder frameBuilder = new FrameBuilder();
    private PipFrameBuilder patternBuilder = new PipFrameBuilder();
    /**
     * Last id handed to loadItem, -1 until the first load; comparing against it lets a repeat load
     * of the same photo skip decoding.
     */
    private int lastItemId = -1;
    /**
     * Frame bitmap for mode 1, sized to the border's rotated bounding box; it is erased and reused
     * unless dirty is set or it was recycled.
     */
    private Bitmap cachedBitmap;
    /**
     * Factor that enlarges photoBitmap until it covers the border rectangle; it stays 1 on an axis
     * where the photo is already large enough.
     */
    private float textureScale = 1;
    private Matrix textureMatrix = new Matrix();
    private int rotation = 0;
    private Bitmap photoBitmap;
    private boolean usePhoto;
    /**
     * Centre of photoBitmap, used as the scale pivot and to centre the photo on the drawing
     * rectangle.
     */
    private float pivotX;
    private float pivotY;
    private Paint strokePaint;
    private Path borderPath;
    /**
     * Border rectangle in canvas coordinates; drawBorder insets it in place for solid strokes and
     * then undoes the inset.
     */
    private RectF bounds;
    /**
     * Width in pixels, while BorderState.width holds the matching percentage offset; adjustStroke
     * and setStrokeWidth convert between them.
     */
    private float strokeWidth;
    /**
     * Its left and top stay at zero here; setFlipped and xfermode drawing set right and bottom to
     * a full width and height.
     */
    private RectF fullRect;

    /**
     * Only the ratio scaleX / scaleY matters, applied in computeStrokeWidth.
     */
    private float scaleX;
    private float scaleY;

    private int color;
    /**
     * Set when the size or flip state changes, forcing renderPhoto and loadItem to rebuild cached
     * content instead of reusing it.
     */
    private boolean dirty;

    private boolean flipped;

    /**
     * Snapshot of what the border shows; in solid mode itemId holds the color value (see
     * setSolidColor), not an item id.
     */
    private class BorderState {
        int mode;
        int itemId;
        int width;
        boolean ready;

        /**
         * All four fields must match, so a change of width or ready flag alone also counts as a
         * difference in swapAndRefresh.
         */
        public boolean sameAs(BorderState otherState) {
            return itemId == otherState.itemId && mode == otherState.mode && width == otherState.width && ready == otherState.ready;
        }

        public void copyFrom(BorderState otherState) {
            mode = otherState.mode;
            itemId = otherState.itemId;
            width = otherState.width;
            ready = otherState.ready;
        }
    }
    /**
     * Committed copy of activeState; applyAction action 1 and action 3 write activeState into it,
     * and action 2 reconciles the two.
     */
    private BorderState pendingState;
    private BorderState activeState;

    /**
     * Delegates with isInternal true, so the width percentage comes from the internal-border
     * preference.
     */
    public BorderDrawable(RectF rect, int borderWidth, int borderColor) {
        this(rect, borderWidth, borderColor, true);
    }

    public BorderDrawable(RectF rect, int borderWidth, int borderColor, boolean isInternal) {
        fullRect = new RectF();
        activeState = new BorderState();
        pendingState = new BorderState();
        bounds = new RectF();

        bounds.set(rect);
        strokeWidth = borderWidth;
        scaleX = 1;
        scaleY = 1;

        // Stroke paint for solid mode; its width is reset on every solid draw from
        // computeStrokeWidth.
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(borderWidth);
        strokePaint.setColor(borderColor);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Fill paint for photo and pattern modes; loaders attach a repeating BitmapShader to it
        // and drawBorder sets its alpha and transfer mode.
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);

        borderPath = new Path();
        // Both states start in solid mode with itemId -1, meaning nothing has been loaded yet.
        pendingState.mode = 0;
        activeState.mode = 0;
        pendingState.itemId = -1;
        activeState.itemId = -1;
        // The stored preference is turned into a percentage for both states, while strokeWidth
        // keeps the pixel width passed in.
        int percent = CustomScrollBar.toPercent(AppCore.getPreferences().getInt(isInternal ? "COLLAGE_INTERNAL_BORDER_WIDTH" : "COLLAGE_EXTERNAL_BORDER_WIDTH"));
        pendingState.width = percent;
        activeState.width = percent;
    }

    /**
     * Switches activeState to mode 1 and renders the frame for itemId into cachedBitmap,
     * allocating it only when dirty, missing or recycled.
     */
    private void renderPhoto(int itemId, boolean isReady, Bitmap bitmap) {
        activeState.mode = 1;
        activeState.itemId = itemId;
        activeState.ready = isReady;

        if (dirty) {
            cachedBitmap = null;
            dirty = false;
        }

        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            // When flipped, the full rectangle sizes the bitmap instead of the border bounds.
            RectF rect = flipped ? fullRect : bounds;
            scratchRect.set(0f, 0f, rect.width(), rect.height());
            // A nonzero rotation replaces the size with the rotated bounding box: a 100 by 50 rect
            // rotated 90 degrees gives a 50 by 100 bitmap.
            if (rotation != 0) {
                rotationMatrix.reset();
                rotationMatrix.setRotate(rotation, scratchRect.centerX(), scratchRect.centerY());
                rotationMatrix.mapRect(scratchRect);
            }
            cachedBitmap = Bitmap.createBitmap((int) scratchRect.width(), (int) scratchRect.height(), Bitmap.Config.ARGB_8888);
        } else {
            // A reused bitmap is cleared to transparent so no earlier frame shows through.
            cachedBitmap.eraseColor(0);
        }

        // The builder's return value replaces cachedBitmap, so drawBorder always blits whatever
        // the chosen builder produced.
        if (FrameIdTable.getInstance().isNarrowFrame(itemId)) {
            // The no-frame choice (900), the custom no-border ids (903 to 906) and the user's own
            // border (899) fall through below and leave the bitmap erased.
            cachedBitmap = narrowFrameBuilder.renderFrame(itemId, cachedBitmap, null, null);
        } else if (FrameIdTable.isFrame900(itemId) || FrameIdTable.isRange903(itemId) || FrameIdTable.isFrame899(itemId)) {
            // no frame is drawn into the bitmap for these ids
        } else if (FrameIdTable.isPolFrameId(itemId)) {
            cachedBitmap = patternBuilder.renderFrame(itemId, cachedBitmap, null, null);
        } else {
            cachedBitmap = frameBuilder.renderFrame(itemId, cachedBitmap, null, null);
        }
    }

    /**
     * Prepares content for pattern modes: a gradient, a custom or packed photo, or a tiled
     * texture, depending on which table recognises itemId.
     */
    private void loadItem(int itemId, int modeType) {
        activeState.mode = modeType;
        activeState.itemId = itemId;

        RectF source = flipped ? fullRect : bounds;
        int boundsWidth = (int) source.width();
        int boundsHeight = (int) source.height();
        Point size = flipped ? new Point((int) fullRect.width(), (int) fullRect.height()) : new Point((int) bounds.width(), (int) bounds.height());
        needsRedraw = false;
        // Taken before lastItemId is overwritten, so it reports whether this exact id was loaded
        // last time.
        boolean sameLastId = lastItemId == itemId;
        lastItemId = itemId;
        if (GradientManager.isGradientId(itemId)) {
            loadPattern(itemId, size);
            return;
        }
        if (TextureRepository.isCustomId(itemId)) {
            // Reloading is skipped only when the same id is requested, the photo is still usable
            // and no size or flip change is pending.
            if (sameLastId && photoBitmap != null && !photoBitmap.isRecycled() && !dirty) {
                return;
            }
            dirty = false;
            usePhoto = true;
            // Drops any shader and both bitmaps before decoding, so a failed decode leaves nothing
            // stale to draw.
            clearTexture();
            // Decoding targets the shorter side of the rectangle; the draw-time scale covers the
            // rest.
            int scaleSize = Math.min(size.x, size.y);
            Texture customTexture = TextureRepository.getInstance().getTexture(itemId);
            PhotoPath filePath = customTexture.getPhotoPath();
            photoBitmap = BitmapLoader.loadBitmapScaled(filePath, scaleSize);
            if (photoBitmap == null) {
                return;
            }

            // EXIF orientation is applied first, then the border rotation is undone unless
            // flipped.
            int exifRotation = ExifUtils.getRotationDegrees(filePath);
            if (exifRotation != 0) {
                photoBitmap = BitmapUtils.rotateBitmap(photoBitmap, exifRotation);
            }
            if (rotation != 0 && !flipped) {
                photoBitmap = BitmapUtils.rotateBitmap(photoBitmap, -rotation);
            }
            pivotX = photoBitmap.getWidth() / 2f;
            pivotY = photoBitmap.getHeight() / 2f;
            // Example: a 400 by 300 photo on a 600 by 200 rect gives factors 1.5 and 1, so
            // textureScale is 1.5 and the photo covers both axes.
            float scaleFactorX = photoBitmap.getWidth() < boundsWidth ? (float) boundsWidth / photoBitmap.getWidth() : 1f;
            float scaleFactorY = photoBitmap.getHeight() < boundsHeight ? (float) boundsHeight / photoBitmap.getHeight() : 1f;
            textureScale = Math.max(scaleFactorX, scaleFactorY);
            return;
        }
        Texture texture = TextureRepository.getInstance().getTexture(itemId);
        // An unknown id returns here, leaving the previous bitmaps and shader in place.
        if (texture == null) {
            return;
        }
        if (texture.isPhotoTexture() || TextureRepository.isInPackRange(itemId)) {
            if (sameLastId && photoBitmap != null && !photoBitmap.isRecycled() && !dirty) {
                return;
            }
            dirty = false;
            usePhoto = true;
            clearTexture();
            PhotoPath photoPath = TextureRepository.getInstance().getPhotoPathOf(itemId);
            if (photoPath != null) {
                int targetSizePx = Math.min(size.x, size.y);
                PackKey restoredPackKey = TextureRepository.getInstance().getPackKey(itemId);
                photoBitmap = BitmapLoader.decodeScaled(photoPath, restoredPackKey, targetSizePx);
            } else {
                photoBitmap = null;
            }
            if (photoBitmap == null) {
                return;
            }
            int exifRotation = ExifUtils.getRotationDegrees(photoPath);
            // Both turns are combined into one rotation: EXIF 90 with border rotation 90 and not
            // flipped gives a net turn of 0.
            if (exifRotation != 0 || !(rotation == 0 || flipped)) {
                photoBitmap = BitmapUtils.rotateBitmap(photoBitmap, exifRotation - (flipped ? 0 : rotation));
            }
            pivotX = photoBitmap.getWidth() / 2f;
            pivotY = photoBitmap.getHeight() / 2f;
            float scaleFactorX = photoBitmap.getWidth() < boundsWidth ? (float) boundsWidth / photoBitmap.getWidth() : 1f;
            float scaleFactorY = photoBitmap.getHeight() < boundsHeight ? (float) boundsHeight / photoBitmap.getHeight() : 1f;
            textureScale = Math.max(scaleFactorX, scaleFactorY);
            return;
        }

        // Plain textures are tiled through a repeating shader and drawn with drawRect, clipped to
        // the border path.
        usePhoto = false;
        patternBitmap = TextureRepository.getInstance().getBitmap(itemId, size.x, size.y);
        if (rotation != 0 && !flipped) {
            patternBitmap = BitmapUtils.rotateBitmap(patternBitmap, -rotation);
        }
        BitmapShader shader = createRepeatShader(patternBitmap);
        fillPaint.setShader(shader);
    }

    /**
     * Reports whether an item can be shown in the given mode; swapAndRefresh uses it to refuse
     * items that are gone or not installed.
     */
    public static boolean hasContent(int id, int mode) {
        if (mode == 1) {
            if (FrameIdTable.getInstance().getItem(id) == null) {
                return false;
            } else {
                // A frame that belongs to a pack needs that pack to be local or installed.
                if (FrameIdTable.getInstance().getPackIdForItem(id) != 0) {
                    int packId = FrameIdTable.getInstance().getPackIdForItem(id);
                    PackItem item = AppCore.getPackManager().getPack(packId);

                    if (TelmeLixPackCatalog.isLocalPack(packId) || item != null && item.isInstalled()) {
                        return true;
                    }

                    return false;
                }

                return true;
            }
        } else if (mode == 2 || mode == 4) {
            // ids in this range are always available
            if (id >= 100001100 && id <= 100001299) {
                return true;
            }

            // Custom gradients need a stored gradient texture; other ids need an entry in the
            // texture repository.
            if (GradientManager.isCustomGradientId(id)) {
                if (GradientManager.getInstance().getGradientTexture(id) == null) {
                    return false;
                } else {
                    return true;
                }
            } else {
                Texture texture = TextureRepository.getInstance().getTexture(id);
                return texture != null;
            }
        } else {
            // Modes 0 and 3 and any other value are always accepted.
            return true;
        }
    }

    /**
     * Clears every prepared pattern source so the next load starts empty.
     */
    private void clearTexture() {
        fillPaint.setShader(null);
        patternBitmap = null;
        photoBitmap = null;
    }

    /**
     * Builds the border as four overlapping strips (top, right, bottom, left) of the current width
     * along the inner edges of bounds; the pattern is drawn clipped to their union.
     */
    private void buildBorderPath() {
        float width = computeStrokeWidth();
        borderPath.reset();
        borderPath.addRect(bounds.left, bounds.top, bounds.right, bounds.top + width, Path.Direction.CW);
        borderPath.addRect(bounds.right - width, bounds.top, bounds.right, bounds.bottom, Path.Direction.CW);
        borderPath.addRect(bounds.left, bounds.bottom - width, bounds.right, bounds.bottom, Path.Direction.CW);
        borderPath.addRect(bounds.left, bounds.top, bounds.left + width, bounds.bottom, Path.Direction.CW);
    }

    /**
     * Example: strokeWidth 10 with scaleX 2 and scaleY 1 gives 20 pixels.
     */
    private float computeStrokeWidth() {
        return (strokeWidth * scaleX) / scaleY;
    }

    private BitmapShader createRepeatShader(Bitmap bitmap) {
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * Renders a gradient only if one exists for itemId, so the gradient comes out in the
     * rectangle's orientation after undoing the border rotation.
     */
    private void loadPattern(int itemId, Point size) {
        if (GradientManager.getInstance().getGradientTexture(itemId) != null) {
            usePhoto = false;
            // Example: a 300 by 100 rect at rotation 90 builds a 100 by 300 gradient, then turns
            // it -90 degrees back to 300 by 100.
            if (rotation != 90 && !(rotation == 270 && !flipped)) {
                patternBitmap = GradientManager.getInstance().getGradientBitmap(itemId, size.x, size.y, null);
                if (rotation == 180 && !flipped) {
                    patternBitmap = BitmapUtils.rotateBitmap(patternBitmap, -rotation);
                }
            } else {
                patternBitmap = GradientManager.getInstance().getGradientBitmap(itemId, size.y, size.x, null);
                patternBitmap = BitmapUtils.rotateBitmap(patternBitmap, -rotation);
            }

            BitmapShader shader = createRepeatShader(patternBitmap);
            fillPaint.setShader(shader);
        }
    }

    /**
     * These helpers classify a raw type value as 0, 1, or 2 to 4.
     */
    public static boolean isNoneType(int type) {
        return type == 0;
    }

    public static boolean isSolidType(int type) {
        return type == 1;
    }

    public static boolean isPatternType(int type) {
        return type == 2 || type == 3 || type == 4;
    }

    /**
     * Reconciles pendingState with activeState: if the pending item cannot be shown it reverts to
     * the active one, otherwise the active state adopts it.
     */
    private void swapAndRefresh(Bitmap bitmap) {
        // Computed before either copy, because after the copy the two states are always equal.
        boolean rebuild = !activeState.sameAs(pendingState);

        if (!hasContent(pendingState.itemId, pendingState.mode)) {
            pendingState.copyFrom(activeState);
        } else {
            activeState.copyFrom(pendingState);
        }

        // After the copy both states are equal, so the rebuild uses the values that won; solid
        // mode needs no rebuild.
        if (rebuild) {
            if (isPhoto()) {
                renderPhoto(pendingState.itemId, pendingState.ready, bitmap);
            } else if (isPattern()) {
                loadItem(pendingState.itemId, pendingState.mode);
            }
        }
    }

    public void setBorderRect(RectF rect) {
        updateBorderRect(rect, null);
    }

    /**
     * Only a size change outside solid mode triggers a rebuild; a move with the same width and
     * height keeps the cached content.
     */
    public void updateBorderRect(RectF rect, Bitmap bitmap) {
        dirty = !isSolid() && (bounds.width() != rect.width() || bounds.height() != rect.height());
        bounds.set(rect);
        if (dirty) {
            if (isPhoto()) {
                renderPhoto(activeState.itemId, activeState.ready, bitmap);
            } else if (isPattern()) {
                loadItem(activeState.itemId, activeState.mode);
            }
        }
    }

    /**
     * Action 0 sets a width percentage, 1 copies activeState into pendingState, and 2 restores
     * activeState from pendingState together with its stroke width.
     */
    public void adjustStroke(int width, int action) {
        if (action == 0) {
            // Example: panelHeight 200 and width 10 give 200 * 60 / 100 = 120 pixels; width -50
            // gives 0.
            strokeWidth = (float) UiConstants.panelHeight * (width + 50) / 100f;
            activeState.width = width;
            strokePaint.setStrokeWidth(strokeWidth);
        } else if (action == 1) {
            revertState();
        } else if (action == 2) {
            activeState.copyFrom(pendingState);
            strokeWidth = (float) UiConstants.panelHeight * (pendingState.width + 50) / 100f;
            strokePaint.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Solid mode keeps the color in itemId so that state comparison and hasContent treat it like
     * any other item.
     */
    public void setSolidColor(int color) {
        activeState.mode = 0;
        activeState.itemId = color;
        this.color = color;
        strokePaint.setColor(color);
    }

    /**
     * Only stores the angle; it takes effect the next time renderPhoto or loadItem runs.
     */
    public void setRotation(int degrees) {
        rotation = degrees;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    /**
     * Inverse of adjustStroke: 120 pixels with panelHeight 200 gives 120 * 100 / 200 - 50 = 10,
     * with the cast dropping any fraction.
     */
    public void setStrokeWidth(float width) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        activeState.width = (int) ((width  * 100) / UiConstants.panelHeight) - 50;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * Acts only on an actual change, resizing fullRect and reloading non-solid content; action 1
     * then writes the reloaded state into pendingState.
     */
    public void setFlipped(boolean flipped, int width, int height) {
        if (this.flipped != flipped) {
            dirty = true;
            this.flipped = flipped;
            fullRect.right = width;
            fullRect.bottom = height;

            if (!isSolid()) {
                applyAction(activeState.itemId, activeState.mode, 0, null);
                applyAction(activeState.itemId, activeState.mode, 1, null);
            }
        }
    }

    /**
     * Copies activeState into pendingState, so the two match afterwards.
     */
    public void revertState() {
        pendingState.copyFrom(activeState);
    }

    @Override
    public void draw(Canvas canvas) {
        drawBorder(canvas, null);
    }

    /**
     * Early returns hide a photo border until it is ready and has a bitmap, and hide the other
     * modes while strokeWidth is exactly zero.
     */
    public void drawBorder(Canvas canvas, Xfermode xfermode) {
        if (isPhoto()) {
            if (!activeState.ready) {
                return;
            }
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                return;
            }
        } else if (Float.compare(strokeWidth, 0) == 0) {
            return;
        }

        RectF mainRect;
        if (xfermode == null) {
            mainRect = bounds;
        } else {
            fillPaint.setXfermode(xfermode);
            fullRect.right = canvas.getWidth();
            fullRect.bottom = canvas.getHeight();
            mainRect = fullRect;
        }
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);

        if (isSolid()) {
            float width = computeStrokeWidth();
            strokePaint.setStrokeWidth(width);
            // Insetting by half the width keeps the whole stroke inside the rectangle; the second
            // inset restores the shared rect object.
            mainRect.inset(width / 2f, width / 2f);
            canvas.drawRect(mainRect, strokePaint);
            mainRect.inset(-width / 2f, -width / 2f);
        } else if (isPhoto()) {
            // The canvas is turned back by the rotation, and the bitmap is placed at the top-left
            // of the rotated box that renderPhoto allocated for.
            if (rotation != 0) {
                canvas.save();
                canvas.rotate(-rotation, mainRect.centerX(), mainRect.centerY());
                scratchRect.set(mainRect);
                rotationMatrix.reset();
                rotationMatrix.setRotate(-rotation, scratchRect.centerX(), scratchRect.centerY());
                rotationMatrix.mapRect(scratchRect);
                canvas.drawBitmap(cachedBitmap, scratchRect.left, scratchRect.top, fillPaint);
                canvas.restore();
            } else {
                canvas.drawBitmap(cachedBitmap, mainRect.left, mainRect.top, fillPaint);
            }
        } else if (isPattern()) {
            // The clip path is always built from bounds, even when mainRect is fullRect.
            buildBorderPath();
            if (xfermode == null) {
                canvas.save();
                canvas.clipPath(borderPath);
            }

            if (needsRedraw || lastItemId != -1) {
                if (usePhoto) {
                    if (photoBitmap != null && !photoBitmap.isRecycled()) {
                        textureMatrix.reset();
                        // Translation centres the photo on the rect, and the pre-scale enlarges it
                        // about its own centre by textureScale.
                        textureMatrix.preTranslate(mainRect.centerX() - pivotX, mainRect.centerY() - pivotY);
                        textureMatrix.preScale(textureScale, textureScale, pivotX, pivotY);
                        canvas.drawBitmap(photoBitmap, textureMatrix, fillPaint);
                    }
                } else if (isTexture()) {
                    // A missing or recycled pattern bitmap is rebuilt through loadPattern before
                    // drawing.
                    if (patternBitmap == null || patternBitmap.isRecycled()) {
                        Point patternSize = flipped ? new Point((int) fullRect.width(), (int) fullRect.height()) : new Point((int) bounds.width(), (int) bounds.height());
                        loadPattern(activeState.itemId, patternSize);
                    }

                    if (patternBitmap != null) {
                        canvas.drawBitmap(patternBitmap, mainRect.left, mainRect.top, fillPaint);
                    }
                } else {
                    // Modes 2 and 4 without a photo fill the rect using the shader set on
                    // fillPaint.
                    canvas.drawRect(mainRect, fillPaint);
                }
            }

            if (xfermode == null) {
                canvas.restore();
            }
        }

        // Reset after every draw so a transfer mode never leaks into later draws.
        fillPaint.setXfermode(null);
    }

    /**
     * Returns the live rectangle, so edits by the caller change where the border draws.
     */
    public RectF getBorderBounds() {
        return bounds;
    }

    public int getItemId() {
        return activeState.itemId;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public RectF getFullRect() {
        return fullRect;
    }

    public int getBorderWidth() {
        return activeState.width;
    }

    public int getMode() {
        return activeState.mode;
    }

    public int getColor() {
        return color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isSolid() {
        return activeState.mode == 0;
    }

    public boolean isReady() {
        return activeState.ready;
    }

    public boolean isPhoto() {
        return activeState.mode == 1;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    public boolean isTexture() {
        return activeState.mode == 3;
    }

    public boolean isPattern() {
        return activeState.mode == 2 || activeState.mode == 3 || activeState.mode == 4;
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * Action 0 loads itemId in modeType, 1 copies activeState into pendingState, 2 reconciles the
     * states, 3 hides the border, and 4 marks a photo frame ready.
     */
    public void applyAction(int itemId, int modeType, int action, Bitmap inputBitmap) {
        if (action == 0) {
            if (modeType == 1) {
                renderPhoto(itemId, true, inputBitmap);
            } else {
                loadItem(itemId, modeType);
            }
        } else if (action == 1) {
            revertState();
        } else if (action == 2) {
            swapAndRefresh(inputBitmap);
        } else if (action == 3) {
            if (activeState.mode == 1) {
                activeState.ready = false;
            } else {
                // Width -50 makes strokeWidth zero, which drawBorder treats as nothing to draw.
                adjustStroke(-50, 0);
            }
            // The hidden state is then written into pendingState.
            revertState();
        } else if (action == 4) {
            activeState.ready = true;
        }
    }
}
