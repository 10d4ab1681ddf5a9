/*
 * Shows a texture preview over the fitted area of a source image and lets the user pan and pinch
 * it. All transform math and drawing go to a TextureTransformHelper in fit mode. showTexture or
 * applyTexture loads the texture, fits the source size into the view to get the on-screen bounds,
 * and resets the helper; onLayout repeats this when the view size changes. Touch events go
 * straight to the helper, which calls back onTransformUpdated to request a redraw. After setBitmap
 * has rendered the texture into a caller's bitmap, onDraw stops drawing the preview.
 */
package com.ixlevia.telmelix.visual.components.texturetransform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.TextureRepository;

import app.resources.ColorRes2;

public class TextureTransformObjectView extends View implements TextureTransformHelper.TransformListener {
    private final Paint borderPaint = new Paint();

    /**
     * Holds the view size from the last time bounds were computed, so applyTexture can tell when
     * the view has been resized.
     */
    private final RectF viewRect = new RectF();
    /**
     * The source image size placed at the origin, before it is fitted into the view.
     */
    private final RectF sourceRect = new RectF();
    /**
     * The source rectangle after centered fitting into the view; it becomes the helper's bounds
     * and the border drawn in onDraw.
     */
    private final RectF transformedRect = new RectF();
    private final Matrix transformMatrix = new Matrix();

    private TextureTransformHelper helper;

    /**
     * Stays 0 until applyTexture is given a different id, and onLayout treats 0 as no texture
     * applied yet.
     */
    private int textureId;
    /**
     * Becomes true after setBitmap and is never cleared here, so from then on onDraw draws
     * nothing.
     */
    private boolean hasBitmap;

    private int sourceWidth;
    private int sourceHeight;

    public TextureTransformObjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TextureTransformObjectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        borderPaint.setColor(getContext().getResources().getColor(ColorRes2.texture_border));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2.0f);

        // The helper is created here so it exists before any other call. Fit mode makes its paint
        // fully opaque and ties its zoom limit to the fit scale.
        helper = new TextureTransformHelper(this);
        helper.setMode(TextureTransformHelper.MODE_FIT);
    }

    @Override
    public void onTransformBegin() {

    }

    @Override
    public void onTransformUpdated() {
        // Every pan or pinch update from the helper arrives here, so the view redraws with the new
        // matrix.
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        // drawToBitmap replaces the helper bounds with the target bitmap's size and rescales the
        // pan from its stored percentages. The output therefore matches the preview at the
        // bitmap's own resolution, and the helper keeps those bounds until applyTexture sets view
        // bounds again.
        hasBitmap = true;

        helper.drawToBitmap(bitmap);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void applyTexture(int newTextureId, int sourceWidth, int sourceHeight) {
        // Both flags are computed before any field is updated. boundsChanged also catches a view
        // resize, because viewRect still holds the size from the previous call.
        boolean isNewTexture = textureId != newTextureId;
        boolean boundsChanged = this.sourceWidth != sourceWidth || this.sourceHeight != sourceHeight || viewRect.width() != getWidth() || viewRect.height() != getHeight();

        if (isNewTexture) {
            Bitmap bitmap = TextureRepository.getInstance().getBitmap(newTextureId);

            // For custom textures, the rotation that OrientationUtils reports for the file path is
            // applied to a rotated copy of the bitmap. Built-in textures are used exactly as
            // loaded.
            if (TextureRepository.isCustomId(newTextureId)) {
                final int rotation = OrientationUtils.getRotationDegrees(PhotoPath.create(TextureRepository.getInstance().getTexture(newTextureId).getPath()));
                if (rotation != 0) {
                    final Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }
            }
            helper.setBitmap(bitmap);
            textureId = newTextureId;
        }

        if (boundsChanged) {
            viewRect.set(0, 0, getWidth(), getHeight());

            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;

            sourceRect.set(0, 0, sourceWidth, sourceHeight);

            transformedRect.set(sourceRect);
            transformMatrix.reset();
            // CENTER keeps the source aspect ratio and centers the result. For example, a 1000x500
            // source in a 400x400 view scales by 0.4 to 400x200, and mapRect gives (0, 100, 400,
            // 300).
            transformMatrix.setRectToRect(sourceRect, viewRect, Matrix.ScaleToFit.CENTER);
            transformMatrix.mapRect(transformedRect);

            helper.setBounds(transformedRect);
        }

        if (isNewTexture || boundsChanged) {
            // Reset restores scale 1 and centers the texture in the current bounds, so any earlier
            // pan or pinch is dropped whenever the texture or the bounds change.
            helper.reset();
        }
    }

    public boolean isTextureShown() {
        return getVisibility() == View.VISIBLE;
    }

    public void showTexture(int textureId, int sourceWidth, int sourceHeight) {
        applyTexture(textureId, sourceWidth, sourceHeight);
        setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The preview is drawn only before setBitmap. The border outlines the fitted source area
        // on top of the tiled texture.
        if (!hasBitmap) {
            helper.draw(canvas, 0, 0, false, false, 0);
            canvas.drawRect(transformedRect, borderPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Layout can change the view size after showTexture, so the current texture is applied
        // again. applyTexture resets the helper only if the size actually differs.
        if (textureId != 0) {
            applyTexture(textureId, sourceWidth, sourceHeight);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are passed with no flip and no rotation, matching the unflipped, unrotated draw
        // call in onDraw.
        return helper.onTouchEvent(event, false, false, 0);
    }

}
