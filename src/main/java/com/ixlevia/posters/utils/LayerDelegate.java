package com.ixlevia.posters.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ixlevia.posters.data.cookie.PhotoCookie;
import com.ixlevia.posters.data.style.StyleFile;
import com.ixlevia.posters.ui.animation.Animation;
import com.ixlevia.telmelix.data.ImageInfo;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.SerializableRectF;

import java.util.Observable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The picture of a photo layer on a poster page: the photo's bitmap and where it is cut from
 * ({@link #getSrcRect()}) and drawn to ({@link #getDstRect()}), its zoom, shift and turn, and the
 * gestures that change them. A masked photo fills a mask ({@link LayerMaskedPhotoDelegate}), a
 * free photo is moved, scaled and turned on the page ({@link PosterItemView}). Observers hear of
 * changes made by gestures.
 */
public abstract class LayerDelegate extends Observable {

    private static final AtomicInteger NEXT_LAYER_ID = new AtomicInteger(1);

    private final int layerId = NEXT_LAYER_ID.getAndIncrement();

    private Bitmap bitmap;
    private Bitmap rawBitmap;
    private Bitmap originalBitmap;

    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private final RectF sourceRect = new RectF();
    private final RectF lockedRect = new RectF();
    private final RectF lastRect = new RectF();
    private final RectF photoRect = new RectF();
    private final RectF exportBounds = new RectF();
    private SerializableRectF firstPhotoSrcRect = new SerializableRectF();
    private String firstPhotoId;

    private final Paint layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private float scale = 1f;
    private float scaledWidth;
    private float scaledHeight;
    private float angle;
    private int rotation;
    private int translateX;
    private int translateY;
    private int bitmapWidth;
    private int bitmapHeight;
    private int simpleStyleId;
    private boolean animationEnabled;
    private boolean editMode;
    private boolean touchable = true;

    protected LayerDelegate(Context context) {
        layerPaint.setStyle(Paint.Style.STROKE);
        layerPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        layerPaint.setColor(Color.WHITE);
    }

    /** Loads the picture of a style file, fitted into the layer's mask path. */
    public abstract void applyStyleFile(StyleFile styleFile, Path maskPath, float rotationAngle);

    public abstract void applyCookie(PhotoCookie cookie);

    public abstract void draw(Canvas canvas, boolean drawOutline, boolean highlight, boolean isLoading, boolean drawText);

    /** Draws the picture as a hole, so that a video playing under the page shows through it. */
    public abstract void drawWithClear(Canvas canvas, boolean drawOutline, boolean highlight, boolean isLoading, boolean drawText);

    public abstract boolean containsTouch(MotionEvent event);

    /** Moves, zooms or turns the picture; returns whether the event was used. */
    public abstract boolean handleTouch(MotionEvent event);

    public abstract Animation getAnimation();

    public abstract void setAnimation(Animation animation);

    /** The animation's length in ms, counting the frames of extra photos. */
    public abstract int getDuration();

    /** The rect the picture takes on the page. */
    public abstract RectF getBounds();

    public boolean hitsHandles(MotionEvent event) {
        return false;
    }

    public RectF getClipBounds() {
        return getBounds();
    }

    public RectF getTransformedRect() {
        return new RectF(getBounds());
    }

    public RectF getInnerBounds() {
        return getTransformedRect();
    }

    public boolean isMaskVisible() {
        return false;
    }

    /**
     * Writes new pixels (of the bitmap's size) over the photo; the drawn picture is then a copy
     * that holds them, and the decoded bitmap stays as it was.
     */
    public void updatePixels(int[] argb) {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (originalBitmap == null || originalBitmap.getWidth() != w || originalBitmap.getHeight() != h) {
            originalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        originalBitmap.setPixels(argb, 0, w, 0, 0, w, h);
        setChanged();
        notifyObservers();
    }

    /** Gives up the bitmaps; the geometry stays until {@link #reset()}. */
    public void release() {
        bitmap = null;
        rawBitmap = null;
        originalBitmap = null;
    }

    /** Back to an empty picture, before a style file is applied again. */
    public void reset() {
        release();
        srcRect.setEmpty();
        dstRect.setEmpty();
        sourceRect.setEmpty();
        lockedRect.setEmpty();
        lastRect.setEmpty();
        exportBounds.setEmpty();
        scale = 1f;
        scaledWidth = 0f;
        scaledHeight = 0f;
        angle = 0f;
        rotation = 0;
        translateX = 0;
        translateY = 0;
        bitmapWidth = 0;
        bitmapHeight = 0;
    }

    /**
     * The photo's EXIF turn. Pictures bundled with a template (isExternal) carry none.
     */
    protected ImageInfo createImageInfo(Context context, StyleFile styleFile, boolean isExternal) {
        if (isExternal) {
            return new ImageInfo(new Matrix(), 0, false);
        }
        return OrientationUtils.getRotationInfo(PhotoPath.create(styleFile.getPath() + styleFile.getName(), styleFile.getUri()));
    }

    /** A hidden layer is drawn by its animation. */
    public void setHidden(boolean hidden) {
        animationEnabled = hidden;
    }

    public boolean isReady() {
        return getDisplayBitmap() != null;
    }

    /** The picture as drawn: the copy holding written pixels, else the decoded bitmap. */
    public Bitmap getDisplayBitmap() {
        return originalBitmap != null ? originalBitmap : bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        originalBitmap = null;
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
    }

    /** The picture drawn when there is no mask path: a bitmap set here, else the display one. */
    public Bitmap getRawBitmap() {
        return rawBitmap != null ? rawBitmap : getDisplayBitmap();
    }

    public void setRawBitmap(Bitmap rawBitmap) {
        this.rawBitmap = rawBitmap;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public Rect getSrcRect() {
        return srcRect;
    }

    public RectF getDstRect() {
        return dstRect;
    }

    public RectF getSourceRect() {
        return sourceRect;
    }

    public RectF getLockedRect() {
        return lockedRect;
    }

    public RectF getLastRect() {
        return lastRect;
    }

    public RectF getPhotoRect() {
        return photoRect;
    }

    public RectF getExportBounds() {
        return exportBounds;
    }

    public SerializableRectF getFirstPhotoSrcRect() {
        return firstPhotoSrcRect;
    }

    public void setFirstPhotoSrcRect(SerializableRectF firstPhotoSrcRect) {
        this.firstPhotoSrcRect = firstPhotoSrcRect;
    }

    public String getFirstPhotoId() {
        return firstPhotoId;
    }

    public void setFirstPhotoId(String firstPhotoId) {
        this.firstPhotoId = firstPhotoId;
    }

    public Paint getLayerPaint() {
        return layerPaint;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScaledWidth() {
        return scaledWidth;
    }

    public void setScaledWidth(float scaledWidth) {
        this.scaledWidth = scaledWidth;
    }

    public float getScaledHeight() {
        return scaledHeight;
    }

    public void setScaledHeight(float scaledHeight) {
        this.scaledHeight = scaledHeight;
    }

    /** The turn of the picture on the page, in degrees. */
    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /** The photo's own orientation (0, 90, 180, 270). */
    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getTranslateX() {
        return translateX;
    }

    public void setTranslateX(int translateX) {
        this.translateX = translateX;
    }

    public int getTranslateY() {
        return translateY;
    }

    public void setTranslateY(int translateY) {
        this.translateY = translateY;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    /** The largest crop: the whole bitmap. */
    public float getMaxWidth() {
        return bitmapWidth;
    }

    public float getMaxHeight() {
        return bitmapHeight;
    }

    public int getSimpleStyleId() {
        return simpleStyleId;
    }

    public void setSimpleStyleId(int simpleStyleId) {
        this.simpleStyleId = simpleStyleId;
    }

    public int getLayerId() {
        return layerId;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }
}
