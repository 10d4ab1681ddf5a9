package com.ixlevia.telmelix.visual.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.brush.BrushLayer;
import app.brush.MaskTransform;
import app.brush.PathShape2;

/**
 * The PIP controller of a frame the user builds: the frame bitmap is the front image, and its
 * hole (the frame builder's shared rect, in frame pixels) is the one area the photo shows through
 * and can be moved and zoomed in. A selected PIP takes the touches and, with controls shown, is
 * outlined; in preview mode the frame is drawn with the frame paint only.
 */
class UserFrameController extends PipEffectView {
    private final Paint controlsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF holeBounds = new RectF();
    private Paint framePaint;
    private boolean previewMode;
    private boolean showControls;
    private boolean pipSelected;
    private boolean pipScaleReset;

    UserFrameController() {
        controlsPaint.setStyle(Paint.Style.STROKE);
        controlsPaint.setStrokeWidth(3f);
        controlsPaint.setColor(Color.WHITE);
    }

    void setFramePaint(Paint framePaint) {
        this.framePaint = framePaint;
    }

    void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    /**
     * Fits the frame, centred, into (targetWidth, targetHeight) and makes its hole the area; an
     * empty hole rect makes the whole frame the area.
     */
    void setupFrame(Bitmap frame, int width, int height, int targetWidth, int targetHeight, Rect hole, boolean showControls, boolean fitToCenter) {
        this.showControls = showControls;
        clearLayers();
        setFrameBitmap(frame, frame.getWidth(), frame.getHeight(), targetWidth, targetHeight, fitToCenter);
        float sx = bounds.width() / frame.getWidth();
        float sy = bounds.height() / frame.getHeight();
        if (hole == null || hole.isEmpty()) {
            holeBounds.set(0, 0, bounds.width(), bounds.height());
        } else {
            holeBounds.set(hole.left * sx, hole.top * sy, hole.right * sx, hole.bottom * sy);
        }
        Path path = new Path();
        path.addRect(holeBounds, Path.Direction.CW);
        Map<Integer, StickerView> layerMap = new LinkedHashMap<>();
        layerMap.put(0, new StickerView(null, new BrushLayer(new PathShape2(path), new Paint()), bounds));
        Map<Integer, MaskTransform> transforms = new HashMap<>();
        setLayers(layerMap, transforms);
    }

    void selectPip() {
        pipSelected = true;
        pipScaleReset = true;
        setActive(true);
    }

    void deselectPip() {
        pipSelected = false;
        pipScaleReset = false;
        setActive(false);
    }

    boolean isPipSelected() {
        return pipSelected;
    }

    void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    boolean isShowControls() {
        return showControls;
    }

    /** The frame bitmap the controller draws in front; the frame view paints the frame into it. */
    Bitmap getCanvasBitmap() {
        return getFrontBitmaps().isEmpty() ? null : getFrontBitmaps().get(0);
    }

    boolean isPipScaleReset() {
        return pipScaleReset;
    }

    void release() {
        clearLayers();
        pipSelected = false;
    }

    @Override
    protected void drawLayerBitmaps(Canvas canvas, Matrix parent) {
        if (framePaint == null || getFrontBitmaps().isEmpty()) {
            super.drawLayerBitmaps(canvas, parent);
        } else {
            parent.postTranslate(baseX + panX, baseY + panY);
            canvas.setMatrix(parent);
            Bitmap frame = getFrontBitmaps().get(0);
            if (frame != null && !frame.isRecycled()) {
                canvas.drawBitmap(frame, srcRect, bounds, framePaint);
            }
        }
        if (!previewMode && showControls && pipSelected) {
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            canvas.drawRect(holeBounds, controlsPaint);
            canvas.restore();
        }
    }
}
