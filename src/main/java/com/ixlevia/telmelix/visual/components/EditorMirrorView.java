package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.telmelix.data.MirrorCookie;

/**
 * The mirror tool's canvas (operation 30): shows the photo composed by a SimpleMirrorTemplate,
 * each portion flipped as the template says, fitted into the view. Dragging moves the mirror
 * offset; the offsets are kept as fractions of the photo size, as MirrorCookie and
 * MirrorBitmapTask read them.
 */
public class EditorMirrorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix displayMatrix = new Matrix();
    private final RectF displayRect = new RectF();

    private Bitmap bitmap;
    private Bitmap result;
    private SimpleMirrorTemplate template;
    private float offsetX;
    private float offsetY;
    private float lastTouchX;
    private float lastTouchY;
    private boolean modified;

    public EditorMirrorView(Context context) {
        super(context);
    }

    public EditorMirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorMirrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        compose();
    }

    /**
     * A new template starts with no offset.
     */
    public void applyTemplate(SimpleMirrorTemplate template) {
        this.template = template;
        offsetX = 0;
        offsetY = 0;
        modified = true;
        compose();
    }

    public void applyCookie(MirrorCookie cookie) {
        template = cookie.getTemplate();
        offsetX = cookie.getOffsetX();
        offsetY = cookie.getOffsetY();
        compose();
    }

    public MirrorCookie getCookie() {
        return new MirrorCookie(offsetX, offsetY, template);
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * The composed photo at its full size; the photo itself while no template is applied.
     */
    public Bitmap getResultBitmap() {
        return result != null ? result : bitmap;
    }

    /**
     * Draws each portion of the template like MirrorBitmapTask: the whole photo flipped about its
     * centre, moved into the portion and shifted by the offset (back by one portion for even ones).
     */
    private void compose() {
        if (bitmap == null || template == null) {
            invalidate();
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (result == null || result.getWidth() != width || result.getHeight() != height) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.eraseColor(0);
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        float mirrorOffsetX = offsetX * width;
        float mirrorOffsetY = offsetY * height;
        int portions = template.getItemCount();
        boolean vertical = template.isVertical();
        float portionSize = vertical ? (float) width / portions : (float) height / portions;
        float start = 0;
        int index = 1;
        for (SimpleMirrorTemplate.FlipInfo flipInfo : template.getFlipInfos()) {
            canvas.save();
            if (vertical) {
                canvas.clipRect(start, 0, start + portionSize, height);
            } else {
                canvas.clipRect(0, start, width, start + portionSize);
            }
            matrix.reset();
            matrix.preScale(flipInfo.isFlipH() ? -1 : 1, flipInfo.isFlipV() ? -1 : 1, width / 2f, height / 2f);
            matrix.postTranslate(vertical ? start : 0, vertical ? 0 : start);
            if (index++ % 2 == 0) {
                matrix.postTranslate(vertical ? -mirrorOffsetX - portionSize : mirrorOffsetX,
                        vertical ? mirrorOffsetY : -mirrorOffsetY - portionSize);
            } else {
                matrix.postTranslate(mirrorOffsetX, mirrorOffsetY);
            }
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
            start += portionSize;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap shown = getResultBitmap();
        if (shown == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        displayRect.set(0, 0, shown.getWidth(), shown.getHeight());
        displayMatrix.setRectToRect(displayRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        displayMatrix.mapRect(displayRect);
        canvas.drawBitmap(shown, displayMatrix, paint);
    }

    /**
     * A drag moves the offset by the distance over the shown photo's size.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || template == null || displayRect.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetX += (event.getX() - lastTouchX) / displayRect.width();
                offsetY += (event.getY() - lastTouchY) / displayRect.height();
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                modified = true;
                compose();
                return true;
            default:
                return true;
        }
    }
}
