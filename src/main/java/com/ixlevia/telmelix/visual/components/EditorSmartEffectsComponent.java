/*
 * Keeps a working bitmap sized to the view, merges a segmentation mask into the static mask,
 * composites filter and mask into a preview, and exports the mask state as a MaskAlgorithmCookie.
 * setPhotoRect and setSegmentationMatrix store the placement that setFilterLayerPixelsPlaceholder
 * later uses, so both should be set before a merge. The inherited transforms, bitmaps and paints
 * (maskTransform, filterTransform, staticMaskBitmap, filterBitmap) are read by the preview, cookie
 * and merge paths alike. Scale setters and setParentScale feed fitScale and densityScale into the
 * brush radius.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.BitmapUtils;

import java.util.Vector;

public class EditorSmartEffectsComponent extends MainOperationsPhotoView {
    private final RectF photoRect = new RectF();
    private final Matrix segmentationMatrix = new Matrix();

    public EditorSmartEffectsComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorSmartEffectsComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void prepareBitmaps(int w, int h) {
        // The old bitmap is dropped only when it is not the photo's own bitmap and its size
        // differs from w by h; otherwise it is reused and cleared to transparent.
        if (sourceBitmap != null && sourceBitmap != photoSource.getBitmap() && (sourceBitmap.getWidth() != w || sourceBitmap.getHeight() != h)) {
            sourceBitmap = null;
        }

        if (sourceBitmap == null) {
            sourceBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } else {
            sourceBitmap.eraseColor(Color.TRANSPARENT);
        }
        // Every preparation clears initialized and puts the filter scale back to 1, whether the
        // bitmap was reused or newly made.
        initialized = false;
        filterTransform.scale = 1.0f;
    }

    protected void applyScaleMode() {
        setMode(Mode.MODE_SCALE);
    }

    @Override
    protected boolean loadSourceBitmap() {
        // Sizes the working bitmap to the view's current size, so the view must already be laid
        // out: Bitmap.createBitmap rejects a zero width or height. Always reports success.
        prepareBitmaps(getWidth(), getHeight());
        return true;
    }

    public MaskAlgorithmCookie getCookie() {
        // The history is copied into a new Vector, so later undo steps do not change the cookie.
        Vector history = new Vector<>(getUndoHistory());
        MaskAlgorithmCookie cookie = new MaskAlgorithmCookie(history, -1, staticMaskId, null);
        // Scale and offsets are stored relative to baseScale and the mask size, e.g. offsetX 50
        // with maskWidth 500 becomes 0.1.
        cookie.setMaskScale(maskTransform.scale / baseScale);
        cookie.setOffsetX(maskTransform.offsetX / maskWidth);
        cookie.setOffsetY(maskTransform.offsetY / maskHeight);
        cookie.setFlipV(maskTransform.flipV);
        cookie.setFlipH(maskTransform.flipH);
        cookie.setMaskInverted(isStaticMaskInverted());
        return cookie;
    }

    /**
     * Draws the segmentation mask over the current mask and merges the result into the mask's alpha.
     */
    @Override
    protected void setFilterLayerPixelsPlaceholder(int[] segmentationMask) {
        // The segmentation array is read at the photo's size, so it needs at least width times
        // height entries or createBitmap throws.
        Bitmap src = photoSource.getBitmap();
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap segmentationBitmap = Bitmap.createBitmap(segmentationMask, width, height, Bitmap.Config.ARGB_8888);
        Bitmap alphaBitmap = Bitmap.createBitmap(staticMaskBitmap.getWidth(), staticMaskBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Matrix transformMatrix = segmentationMatrix;
        // An identity matrix means none was set or it was reset; the inverse of the view's own
        // transform is used instead. If that transform cannot be inverted, the new matrix stays
        // identity.
        if (segmentationMatrix.isIdentity()) {
            transformMatrix = new Matrix();
            getMatrix().invert(transformMatrix);
        }

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(alphaBitmap);
        // The current mask is drawn first, then the segmentation is drawn over it, scaled into
        // photoRect through the chosen matrix.
        canvas.drawBitmap(staticMaskBitmap, 0, 0, paint);
        canvas.concat(transformMatrix);
        canvas.drawBitmap(segmentationBitmap, null, photoRect, paint);

        // The combined pixels are handed with the mask bitmap to the native merge.
        int[] alphaMask = BitmapUtils.getPixelArray(alphaBitmap);
        new NDKBridge().mergeSegmentationMaskWithAlphaMask(null, staticMaskBitmap, alphaMask, true, null);
    }

    public Bitmap createPreviewBitmap() {
        Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // When either the filter or the mask bitmap is missing, the result stays fully
        // transparent.
        if (filterBitmap != null && staticMaskBitmap != null) {
            // The offscreen layer makes maskPaint blend only with the filter, and restore then
            // composites the pair with filterPaint.
            canvas.saveLayer(null, filterPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(filterBitmap, filterMatrix, filterLayerPaint);
            // While the mask is drawn, the canvas is shifted by the mask offset minus the filter
            // offset; restore discards the leftover shift.
            canvas.translate(-filterTransform.offsetX, -filterTransform.offsetY);
            canvas.translate(maskTransform.offsetX, maskTransform.offsetY);
            canvas.drawBitmap(staticMaskBitmap, staticMaskMatrix, maskPaint);
            canvas.translate(-maskTransform.offsetX, -maskTransform.offsetY);
            canvas.restore();
        }

        return result;
    }

    public void clearBitmaps() {
        if (sourceBitmap != null) {
            sourceBitmap.eraseColor(Color.TRANSPARENT);
        }

        if (staticMaskBitmap != null) {
            // The mask is reset to white, the source to transparent.
            staticMaskBitmap.eraseColor(Color.WHITE);
        }
    }

    public void resetSegmentationMatrix() {
        segmentationMatrix.reset();
    }

    public void setParentScale(float scale) {
        densityScale = scale;
        updateBrushRadius();
    }

    public void setPhotoRect(Rect rect) {
        photoRect.set(rect);
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        // The absolute value keeps fitScale positive when a negative scale mirrors the view;
        // fitScale follows whichever axis was set last.
        fitScale = Math.abs(scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        fitScale = Math.abs(scaleY);
        // Only setScaleY refreshes the brush radius, so setting Y last leaves the radius computed
        // from the final fitScale.
        updateBrushRadius();
    }

    public void setSegmentationMatrix(Matrix segmentationMatrix) {
        // The values are copied, so the caller may reuse its matrix.
        this.segmentationMatrix.set(segmentationMatrix);
    }

    protected void setEraseMode() {
        setBrushMode(MCBrush.Mode.ERASE);
    }
}
