package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.ProcessingThread;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.ResourceUtils;

import java.util.Vector;

/**
 * Brightness and contrast (operation 40, algorithm -30) over the whole image, a circle or a band
 * along a line. The selection's centre and radii are kept relative to the image, so the cookie's
 * eight attributes are brightness, contrast, selection ordinal, centre x and y, inner and outer
 * radius (both relative to the width) and the angle in degrees with the opposite sign.
 */
public class BrightnessContrastComponent extends MainOperationsPhotoView {

    public enum SelectionType {
        SQUARE, CIRCLE, LINE
    }

    private static final float DEFAULT_COEF_RADIUS2 = 0.3f;

    private ProcessingThread<float[]> effectTask;
    private Paint strokePaint;
    private final Rect bounds = new Rect();

    private SelectionType selectionType = SelectionType.SQUARE;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float coefRadius2 = DEFAULT_COEF_RADIUS2;
    private float angle;
    private int brightness;
    private int contrast;

    private float lastTouchX;
    private float lastTouchY;
    private float pinchDistance;

    public BrightnessContrastComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightnessContrastComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(ResourceUtils.resolveThemeAttr(getContext(), R.attr.colorControlActivated));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.stroke_3));
        super.initialize();
    }

    public SelectionType getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(SelectionType selectionType) {
        if (this.selectionType != selectionType) {
            this.selectionType = selectionType;
            applyEffect();
        }
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getCoefRadius2() {
        return coefRadius2;
    }

    public void setCoefRadius2(float coefRadius2) {
        this.coefRadius2 = coefRadius2;
    }

    public PointF getCenterPoint() {
        return new PointF(centerX, centerY);
    }

    public void setCenter(PointF center) {
        centerX = center.x;
        centerY = center.y;
        invalidate();
    }

    public boolean isModified() {
        return modified;
    }

    /** Centre, angle and radius go back to their defaults; brightness and contrast stay. */
    public void resetSelection() {
        centerX = 0.5f;
        centerY = 0.5f;
        angle = 0f;
        coefRadius2 = DEFAULT_COEF_RADIUS2;
        applyEffect();
    }

    public void setBrightnessAndContrast(int brightness, int contrast) {
        this.brightness = brightness;
        this.contrast = contrast;
        applyEffect();
    }

    private float[] buildAttrs() {
        return new float[]{brightness, contrast, selectionType.ordinal(), centerX, centerY,
                coefRadius2 / 3f, coefRadius2, (float) -Math.toDegrees(angle)};
    }

    // The preview runs on the editable image, so the relative slots are scaled to its size as
    // AbstractAlgorithmFactory does for the saved operation.
    private void applyEffect() {
        invalidate();
        if (brightness == 0 && contrast == 0 && effectTask == null) {
            return;
        }
        if (effectTask == null) {
            effectTask = new ProcessingThread<>((pixels, width, height) -> post(() -> updateFilteredLayer(pixels, width, height)), -30);
        }
        float w = photoSource.getBitmap().getWidth();
        float h = photoSource.getBitmap().getHeight();
        float[] attrs = buildAttrs();
        attrs[3] *= w;
        attrs[4] *= h;
        attrs[5] *= w;
        attrs[6] *= w;
        effectTask.offerInput(attrs);
    }

    public MaskAlgorithmCookie getCookie() {
        Vector<ColorSplashPath> paths = new Vector<>(getUndoHistory());
        MaskAlgorithmCookie algorithmCookie = new MaskAlgorithmCookie(paths, -30, staticMaskId, buildAttrs());
        algorithmCookie.setMaskScale(maskTransform.scale / baseScale);
        algorithmCookie.setOffsetX(maskTransform.offsetX / maskWidth);
        algorithmCookie.setOffsetY(maskTransform.offsetY / maskHeight);
        algorithmCookie.setFlipV(maskTransform.flipV);
        algorithmCookie.setFlipH(maskTransform.flipH);
        algorithmCookie.setMaskInverted(isStaticMaskInverted());
        algorithmCookie.setMaskOpacity(filterPaint.getAlpha());
        return algorithmCookie;
    }

    private boolean isSelectionShown() {
        return selectionType != SelectionType.SQUARE && mode != Mode.MODE_SCALE_MASK && mode != Mode.MODE_EDIT_MASK;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isSelectionShown()) {
            return;
        }
        bounds.set(paddingX, paddingY, getWidth() - paddingX, getHeight() - paddingY);
        float cx = bounds.left + centerX * bounds.width();
        float cy = bounds.top + centerY * bounds.height();
        float outer = coefRadius2 * bounds.width();
        float inner = outer / 3f;
        canvas.save();
        canvas.clipRect(bounds);
        if (selectionType == SelectionType.CIRCLE) {
            canvas.drawCircle(cx, cy, inner, strokePaint);
            canvas.drawCircle(cx, cy, outer, strokePaint);
        } else {
            canvas.rotate((float) Math.toDegrees(angle), cx, cy);
            float far = getWidth() * 2;
            canvas.drawLine(-far, cy - inner, far, cy - inner, strokePaint);
            canvas.drawLine(-far, cy + inner, far, cy + inner, strokePaint);
            canvas.drawLine(-far, cy - outer, far, cy - outer, strokePaint);
            canvas.drawLine(-far, cy + outer, far, cy + outer, strokePaint);
        }
        canvas.restore();
    }

    /** One finger moves the selection's centre, two fingers change its radius. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSelectionShown() || bounds.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchDistance = spread(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2 && pinchDistance > 0) {
                    float distance = spread(event);
                    coefRadius2 = Math.max(0.05f, Math.min(1f, coefRadius2 * distance / pinchDistance));
                    pinchDistance = distance;
                } else if (event.getPointerCount() == 1) {
                    centerX = Math.max(0f, Math.min(1f, centerX + (event.getX() - lastTouchX) / bounds.width()));
                    centerY = Math.max(0f, Math.min(1f, centerY + (event.getY() - lastTouchY) / bounds.height()));
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remaining);
                lastTouchY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                pinchDistance = 0;
                applyEffect();
                break;
        }
        return true;
    }

    private static float spread(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    public void release() {
        if (effectTask != null) {
            effectTask.stop();
        }
        super.release();
    }
}
