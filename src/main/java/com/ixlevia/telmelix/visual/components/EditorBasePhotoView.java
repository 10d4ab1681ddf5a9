/*
 * Displays one editable photo in an image view that fits it to the view, lets one finger pan it,
 * and draws a watermark, a guide overlay and a colour picker around it. Bitmaps come in through
 * setBitmap, which waits until the view is laid out; applyBitmap then swaps or copies the pixels,
 * fitToView finds the smallest scale that fits, and checkAndUpdateLayout rebuilds the image size,
 * bounds and matrix from centerX, centerY and scale. Drawing, hit testing and panning all read
 * those centre and scale fields. While one finger moves, the session's original pixels are written
 * into the shown bitmap and the edited pixels are kept aside. Lifting the finger, or a second
 * finger going down while editing is allowed, writes the edited pixels back.
 */
package com.ixlevia.telmelix.visual.components;

import com.ixlevia.telmelix.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.ResourceUtils;

import app.resources.ColorRes;
import app.resources.DimenRes;

import listeners.ViewScaleListener;

public class EditorBasePhotoView extends AppCompatImageView {
    /**
     * Reused by fitToView as scratch for setRectToRect, then reset and rebuilt by updateMatrix
     * before it is handed to the view.
     */
    protected Matrix imageMatrix;

    /**
     * Holds the edited pixels while the original is shown as a preview; it is null when nothing is
     * waiting to be restored.
     */
    private int[] savedPixels;

    /**
     * -1 means no scale has been chosen yet, and fitToView then replaces it with minScale.
     */
    protected float scale = -1;
    protected float minScale;
    protected float imageWidth;
    protected float imageHeight;

    /**
     * -1 in either centre marks the position as unknown; applyBitmap then recentres, and fitToView
     * sets it back to -1 while the view has zero size.
     */
    protected float centerX = -1;
    protected float centerY = -1;
    protected float savedCenterX = -1;
    protected float savedCenterY = -1;
    /**
     * left is the image's left edge; top, despite its name, holds centerY plus half the image
     * height, which is the larger y on screen. Both stay -1 until updateBounds runs, and
     * drawWatermark checks left for that.
     */
    protected float left = -1;
    protected float top = -1;

    protected boolean drawingEnabled = true;
    /**
     * False only while applyPreviewPixels has put the original pixels in the shown bitmap.
     */
    protected boolean pixelsApplied = true;

    protected int bitmapHeight;
    protected int bitmapWidth;

    protected boolean modified;
    protected boolean dragging;

    /**
     * (-1, -1) means no previous touch, so the first move only records a position.
     */
    private final Point touchPoint = new Point();

    protected GuideOverlay overlayRenderer;
    protected ColorChangeHost colorPicker;

    private final TextPaint textPaint;
    private final Paint bitmapPaint;
    private ViewScaleListener viewScaleListener;

    /**
     * Forces checkAndUpdateLayout to rebuild even when the derived sizes already match.
     */
    private boolean bitmapSizeChanged;
    /**
     * Measured size at the last fitToView, which checkSizeChange compares against.
     */
    private int lastMeasuredWidth;
    private int lastMeasuredHeight;

    protected View.OnLayoutChangeListener layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
            onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

    private Bitmap placeholderBitmap;
    private Bitmap watermarkBitmap;

    private final String placeholderText;

    private final Rect textBounds;

    protected RectF imageBounds = new RectF();

    public EditorBasePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorBasePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        overlayRenderer = new GuideOverlay();
        colorPicker = new ColorChangeHost();
        imageMatrix = new Matrix();
        Resources res = getResources();
        super.setBackgroundColor(ResourceUtils.resolveThemeAttr(context, R.attr.editor_background));
        textBounds = new Rect();

        touchPoint.x = -1;
        touchPoint.y = -1;

        textPaint = new TextPaint();
        textPaint.setColor(ContextCompat.getColor(context, ColorRes.text_light));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(DimenRes.text_size_big));

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setAntiAlias(true);

        placeholderBitmap = BitmapUtils2.decodeResource(res, R.drawable.placeholder_image);
        watermarkBitmap = BitmapUtils2.decodeResource(res, R.drawable.watermark);

        placeholderText = res.getString(R.string.applications_icture_select_from_gallery_hint);

        // MATRIX scale type is needed for setImageMatrix in updateMatrix to place the image.
        setScaleType(ScaleType.MATRIX);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Runs r at once if the view already has a settled layout; otherwise runs it once after the
     * next layout pass.
     */
    static void whenLaidOut(View view, Runnable r) {
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            r.run();
        } else {
            addLayoutListener(view, r);
        }
    }

    private static void addLayoutListener(final View view, final Runnable r) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first, so r runs only once per call.
                view.removeOnLayoutChangeListener(this);
                r.run();
            }
        });
    }

    private void drawWatermark(Canvas canvas) {
        // Skipped until updateBounds has set left. The watermark is scaled so that its width
        // equals the image width, and it is anchored at (left, top).
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled() && left != -1) {
            float scaleKoef = imageWidth / watermarkBitmap.getWidth();
            canvas.save();
            canvas.translate(left, top);
            canvas.scale(scaleKoef, scaleKoef);
            canvas.drawBitmap(watermarkBitmap, 0, 0, bitmapPaint);
            canvas.restore();
        }
    }

    private void drawOverlay(Canvas canvas) {
        if (overlayRenderer.isEnabled()) {
            // The offset is the image's top-left corner on screen, the same translation
            // updateMatrix uses.
            overlayRenderer.setOffset(centerX - imageWidth / 2.0f, centerY - imageHeight / 2.0f);
            overlayRenderer.setScale(scale);
            overlayRenderer.setSize(bitmapWidth, bitmapHeight);
            overlayRenderer.draw(canvas);
        }
    }

    private void setBitmapDirect(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in the right or bottom edge can change the size; moves that keep the size
        // pass when checkSizeChange compares measured sizes.
        if (bottom != oldBottom || right != oldRight) {
            checkSizeChange();
        }
    }

    private void setBitmapInternal(Bitmap bitmap) {
        applyBitmap(bitmap, false);
    }

    private void checkAndUpdateLayout() {
        // Example: bitmapWidth 2000 at scale 0.5 should give imageWidth 1000; a stale value such
        // as 0 triggers a rebuild.
        boolean needUpdate = bitmapSizeChanged || Float.compare(imageWidth, bitmapWidth * scale) != 0 || Float.compare(imageHeight, bitmapHeight * scale) != 0;
        if (watermarkBitmap != null) {
            needUpdate |= Float.compare(left, centerX - bitmapWidth * scale / 2.0f) != 0 || Float.compare(top, centerY + bitmapHeight * scale / 2.0f) != 0;
        }

        if (needUpdate) {
            // updateBounds must run first, because updateImageRect and updateMatrix read the
            // imageWidth, left and top that it writes.
            updateBounds();
            updateImageRect();
            updateMatrix();
            bitmapSizeChanged = false;
            if (viewScaleListener != null) {
                viewScaleListener.onBoundsChanged();
            }
        }
    }

    private void fitImage() {
        fitToView();
        updateMatrix();
    }

    public void restorePixels() {
        // Writes the saved edited pixels back over the preview, using the bitmap's own width as
        // the stride. The bitmap must still have the size it had when the pixels were saved.
        if (savedPixels != null) {
            pixelsApplied = true;

            Bitmap bitmap = getCurrBitmap();
            bitmap.setPixels(savedPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            savedPixels = null;

            // postInvalidate lets this be called off the main thread.
            postInvalidate();
        }
    }

    /**
     * Installs bitmap and refits. It normally arrives through setBitmap, after layout, so
     * fitToView sees a real view size.
     */
    public void applyBitmap(Bitmap bitmap, boolean resetCenterFlag) {
        if (bitmap == null) return;

        Bitmap oldBitmap = getCurrBitmap();

        // Resetting scale to -1 makes fitToView choose minScale for the new image.
        if (centerX == -1 || centerY == -1 || resetCenterFlag) {
            centerImage();
            scale = -1;
        }

        if (bitmap != oldBitmap) {
            if (bitmapHeight != bitmap.getHeight() || bitmapWidth != bitmap.getWidth()) {
                bitmapSizeChanged = true;
                bitmapHeight = bitmap.getHeight();
                bitmapWidth = bitmap.getWidth();
            } else {
                bitmapSizeChanged = false;
            }

            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                // A mutable bitmap of the same size is updated in place, so the drawable keeps the
                // same Bitmap object; otherwise the drawable is replaced.
                if (oldBitmap.getWidth() != bitmap.getWidth() || oldBitmap.getHeight() != bitmap.getHeight() ||
                        !oldBitmap.isMutable()) {
                    super.setImageBitmap(bitmap);
                } else {
                    BitmapUtils.copyPixels(bitmap, oldBitmap, null);
                }
            } else {
                super.setImageBitmap(bitmap);
            }

            fitToView();
            checkAndUpdateLayout();

            invalidate();
        } else {
            // Same bitmap object: only the minimum scale and listener are refreshed, and bounds
            // and matrix stay as they are.
            fitToView();
        }

        Bitmap b = getSafeBitmap();
        overlayRenderer.updateBitmap(b.getWidth());
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    /**
     * The matrix scales first and then translates, so the scaled image's top-left corner lands at
     * centerX - imageWidth/2. Example: a 1000x500 image centred at (500, 400) is translated by (0,
     * 150).
     */
    protected void updateMatrix() {
        imageMatrix.reset();
        imageMatrix.preScale(scale, scale);
        imageMatrix.postTranslate(centerX - imageWidth / 2.0f, centerY - imageHeight / 2.0f);
        setImageMatrix(imageMatrix);
    }

    protected void updateBounds() {
        // With the same example, left = 0 and top = 650, which is the lower edge on screen.
        imageWidth = bitmapWidth * scale;
        imageHeight = bitmapHeight * scale;
        left = centerX - (imageWidth / 2);
        top = centerY + (imageHeight / 2);
    }

    public Rect getBounds() {
        // Each edge is truncated to int by the casts.
        return new Rect((int) (centerX - imageWidth / 2.0f), (int) (centerY - imageHeight / 2.0f), (int) (centerX + imageWidth / 2.0f), (int) (centerY + imageHeight / 2.0f));
    }

    public int getColor() {
        return colorPicker.getPickedColor();
    }

    public Bitmap getCurrBitmap() {
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    public Bitmap getImageBitmap() {
        // Makes sure callers get the edited pixels, not the preview.
        if (!pixelsApplied) restorePixels();
        return getCurrBitmap();
    }

    public RectF getImageBounds() {
        return new RectF(imageBounds);
    }

    /**
     * If the bitmap has been recycled, a stub bitmap is returned and also installed in the view.
     * Off the main thread, installing it is posted to the view.
     */
    public Bitmap getSafeBitmap() {
        Bitmap bitmap = getImageBitmap();
        if (bitmap.isRecycled()) {
            bitmap = BitmapUtils2.createStubBitmap();
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                final Bitmap finalBitmap = bitmap;
                post(() -> setBitmapDirect(finalBitmap));
            } else {
                setBitmap(bitmap);
            }
        }

        // The stub and the restored bitmap hold no preview, so this is marked as applied.
        pixelsApplied = true;

        return bitmap;
    }

    public int getImageHeight() {
        return (int) imageHeight;
    }

    public int getImageWidth() {
        return (int) imageWidth;
    }

    /**
     * The rect's bottom comes from top, the lower edge set by updateBounds, and its top is that
     * value minus the height.
     */
    protected void updateImageRect() {
        imageBounds.left = left;
        imageBounds.right = imageBounds.left + imageWidth;
        imageBounds.bottom = top;
        imageBounds.top = top - imageHeight;
    }

    protected boolean containsPoint(int x, int y) {
        // The comparisons are strict, so points exactly on an edge fall outside.
        return x > centerX - (imageWidth / 2) && x < centerX + (imageWidth / 2) && y > centerY - (imageHeight / 2) && y < centerY + (imageHeight / 2);
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isDirty() {
        return !pixelsApplied;
    }

    public boolean canEdit() {
        return modified && drawingEnabled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping placeholderBitmap here means onDraw shows neither placeholder nor text
        // afterwards.
        watermarkBitmap = null;
        placeholderBitmap = null;
        overlayRenderer.clear();
        colorPicker.releaseBitmaps();
        savedPixels = null;
        removeOnLayoutChangeListener(layoutChangeListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getCurrBitmap();
        // With no usable bitmap, the placeholder is centred and the hint text is drawn below it,
        // centred by its measured bounds.
        if (bitmap == null || bitmap.isRecycled()) {
            if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
                textPaint.getTextBounds(placeholderText, 0, placeholderText.length(), textBounds);
                if (!placeholderBitmap.isRecycled()) {
                    canvas.drawBitmap(placeholderBitmap, getWidth() / 2.0f - placeholderBitmap.getWidth() / 2.0f, getHeight() / 2.0f - placeholderBitmap.getHeight() / 2.0f, null);
                }
                canvas.drawText(placeholderText, getWidth() / 2.0f - textBounds.right / 2.0f, (getHeight() >> 1) + placeholderBitmap.getHeight() + textBounds.bottom, textPaint);
            }
            return;
        }

        // The watermark is drawn before super.onDraw, so the image paints over it; the overlay and
        // colour picker are drawn on top of the image.
        drawWatermark(canvas);
        super.onDraw(canvas);

        drawOverlay(canvas);

        if (colorPicker.getActive()) {
            colorPicker.draw(canvas);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The colour picker gets the event first and, when it handles it, panning and preview are
        // skipped.
        if (colorPicker.handleTouch(this, event)) return true;

        // While a single finger moves, the original image is shown; releasing restores the edited pixels
        if (event.getPointerCount() == 1) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (pixelsApplied) {
                    applyPreviewPixels();
                    invalidate();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!pixelsApplied) {
                    restorePixels();
                    invalidate();
                }
            }
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && dragging) {
                    if (touchPoint.x != -1 || touchPoint.y != -1) {
                        // An axis pans only when the image is wider or taller than the view. The
                        // centre is then clamped so that no gap opens at either edge. Example:
                        // view width 1000 and image width 1500 keep centerX between 250 and 750.
                        if (imageWidth > getWidth()) {
                            centerX += event.getX() - touchPoint.x;
                            if (centerX - imageWidth / 2.0f > 0) {
                                centerX = imageWidth / 2.0f;
                            } else if (centerX + imageWidth / 2.0f < getWidth()) {
                                centerX = getWidth() - imageWidth / 2.0f;
                            }
                        }
                        if (imageHeight > getHeight()) {
                            centerY += event.getY() - touchPoint.y;
                            if (centerY - imageHeight / 2.0f > 0) {
                                centerY = imageHeight / 2.0f;
                            } else if (centerY + imageHeight / 2.0f < getHeight()) {
                                centerY = getHeight() - imageHeight / 2.0f;
                            }
                        }
                    }
                    // The point is recorded after every move, so each step adds only the change
                    // since the previous event.
                    touchPoint.x = (int) event.getX();
                    touchPoint.y = (int) event.getY();
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    touchPoint.x = (int) event.getX();
                    touchPoint.y = (int) event.getY();
                    dragging = true;
                } else if (event.getPointerCount() == 2) {
                    if (modified && drawingEnabled) {
                        restorePixels();
                    }
                    dragging = false;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                touchPoint.x = -1;
                touchPoint.y = -1;
                dragging = false;
                break;
            default:
        }

        // Always consumes the event, so this view receives the rest of the gesture.
        return true;
    }

    public void setBitmap(final Bitmap bitmap) {
        // The bitmap is deferred until the view has a size, so the fit and centre are computed
        // against real dimensions.
        whenLaidOut(this, () -> {
            setBitmapInternal(bitmap);
        });
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }


    public void setColorPickerListener(ColorChangeHost.ColorChangeListener colorChangeListener) {
        colorPicker.setListener(colorChangeListener);
    }

    public void setOnViewScaleChangeListener(ViewScaleListener viewScaleListener) {
        this.viewScaleListener = viewScaleListener;
    }


    public void centerImage() {
        centerImage(false);
    }

    /**
     * The centre is set from the current view size. The saved centre is recorded only when the
     * view has a positive size, and then only on the first call or when changeSavedLocation is
     * true.
     */
    public void centerImage(boolean changeSavedLocation) {
        centerX = getWidth() / 2.0f;
        centerY = getHeight() / 2.0f;

        if (centerX > 0 && centerY > 0) {
            if (savedCenterX == -1 || savedCenterY == -1 || changeSavedLocation) {
                savedCenterX = centerX;
                savedCenterY = centerY;
            }
        }
    }

    public void fitToView() {
        // At zero size the centre is marked unknown, so the next applyBitmap recentres.
        if (getWidth() == 0 || getHeight() == 0) {
            centerX = -1;
            centerY = -1;
        } else if (getDrawable() != null) {
            lastMeasuredWidth = getMeasuredWidth();
            lastMeasuredHeight = getMeasuredHeight();

            float drawableWidth = getDrawable().getIntrinsicWidth();
            float drawableHeight = getDrawable().getIntrinsicHeight();

            RectF drawableRect = new RectF(0, 0, drawableWidth, drawableHeight);
            RectF viewRect = new RectF(0, 0, getWidth(), getHeight());

            // CENTER picks one uniform scale, the smaller of viewWidth/drawableWidth and
            // viewHeight/drawableHeight. Example: 2000x1000 in a 1000x800 view gives 0.5.
            imageMatrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
            float[] values = new float[9];
            imageMatrix.getValues(values);

            minScale = Math.min(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
            // A scale above the minimum is kept, so a zoom survives a refit; an unset, invalid or
            // too-small scale snaps to the fit.
            if (Float.isInfinite(scale) || Float.isNaN(scale) || Float.compare(scale, -1) == 0 || scale < minScale) {
                scale = minScale;
            }
        }

        if (viewScaleListener != null) {
            viewScaleListener.onScaleChanged(scale);
        }
    }

    /**
     * Recentres, updating the saved centre, and returns to the fitted scale. It rebuilds bounds
     * and matrix directly, without the checks in checkAndUpdateLayout.
     */
    public void resetZoom() {
        centerImage(true);
        scale = minScale;

        updateBounds();
        updateMatrix();
    }

    public void checkSizeChange() {
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // fitToView stores the new measured size, so a repeated call with the same size does
        // nothing.
        if (measuredWidth != lastMeasuredWidth || measuredHeight != lastMeasuredHeight) {
            fitToView();
            centerImage(true);
            scale = minScale;

            if (viewScaleListener != null) {
                viewScaleListener.onScaleChanged(scale);
            }

            // Forces checkAndUpdateLayout to rebuild bounds and matrix for the new centre and
            // scale.
            bitmapSizeChanged = true;
            checkAndUpdateLayout();

            invalidate();
        }
    }

    public void resetToOriginal() {
        Bitmap currBmp = getCurrBitmap();
        Bitmap orig = PhotoHolderManager.getInstance().getSession2().getBitmap();

        // For a same-size bitmap the original's pixels are copied into the current bitmap in
        // place; otherwise a copy is installed so that the session's bitmap is never the one
        // edited.
        if (currBmp.getWidth() == orig.getWidth() && currBmp.getHeight() == orig.getHeight()) {
            BitmapUtils.copyPixels(orig, currBmp, null);
        } else {
            setBitmap(BitmapUtils2.copyBitmap(orig));
        }
        fitImage();
        centerImage();
    }


    /**
     * Shows the session's original pixels in the current bitmap and keeps the edited ones in
     * savedPixels. The original is written with its own width as the stride, so it must fit inside
     * the current bitmap.
     */
    public void applyPreviewPixels() {
        pixelsApplied = false;

        Bitmap orig = PhotoHolderManager.getInstance().getSession2().getBitmap();
        Bitmap bitmap = getCurrBitmap();

        int[] pixels = new int[orig.getWidth() * orig.getHeight()];
        // Pixels are saved only if none are held yet or the size has changed, so repeated move
        // events keep the first snapshot of the edits.
        if (savedPixels == null || savedPixels.length != bitmap.getWidth() * bitmap.getHeight()) {
            savedPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(savedPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        orig.getPixels(pixels, 0, orig.getWidth(), 0, 0, orig.getWidth(), orig.getHeight());
        bitmap.setPixels(pixels, 0, orig.getWidth(), 0, 0, orig.getWidth(), orig.getHeight());

        invalidate();
    }
}
