package com.ixlevia.telmelix.collage.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import androidx.appcompat.widget.AppCompatImageView;

import gh.BorderDrawable;

/**
 * The photo of a frame effect on the poster screen: a view the size of the photo in pixels, shown
 * scaled into the container (frameScale, placed at frameRect) and moved, scaled and rotated by the
 * user's touches. Its view matrix therefore maps photo pixels to the container, and the frame is a
 * BorderDrawable over the photo's own bounds, drawn by the container after its children
 * (drawFrame) and into the full-size photo when the result is made.
 */
@SuppressWarnings("deprecation")
public class ImageDraggableViewLight extends AppCompatImageView {

    /** Container pixels per photo pixel when the photo is fitted into the container. */
    public float frameScale = 1f;
    /** Where the fitted photo lies in the container. */
    public final RectF frameRect = new RectF();

    private final RectF bounds = new RectF();
    private final BorderDrawable borderDrawable;
    private final Matrix transform = new Matrix();
    private Bitmap bitmap;

    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;

    public ImageDraggableViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        setPivotX(0);
        setPivotY(0);
        borderDrawable = new BorderDrawable(bounds, 4, Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        borderDrawable.setBorderRect(bounds);
        setLayoutParams(new AbsoluteLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight(), 0, 0));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public BorderDrawable getBorderDrawable() {
        return borderDrawable;
    }

    /** Fits the photo into the container, centred, and starts the user's transform from there. */
    public void setContainerRect(RectF containerRect) {
        if (bitmap == null || bounds.isEmpty()) {
            return;
        }
        frameScale = Math.min(containerRect.width() / bounds.width(), containerRect.height() / bounds.height());
        float width = bounds.width() * frameScale;
        float height = bounds.height() * frameScale;
        frameRect.set(containerRect.centerX() - width / 2, containerRect.centerY() - height / 2,
                containerRect.centerX() + width / 2, containerRect.centerY() + height / 2);
        transform.setScale(frameScale, frameScale);
        transform.postTranslate(frameRect.left, frameRect.top);
        updateFrame();
    }

    /** Loads frame frameId into the border in the given mode and applies the border action. */
    public void loadFrame(int frameId, int mode, int action) {
        borderDrawable.applyAction(frameId, mode, action, bitmap);
    }

    /** Draws the frame over the photo, in the coordinates of the container's canvas. */
    public void drawFrame(Canvas canvas) {
        canvas.save();
        canvas.translate(getLeft(), getTop());
        canvas.concat(getMatrix());
        borderDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * One finger moves the photo; two fingers scale and rotate it about their midpoint and move it
     * with the midpoint. The new transform reaches the view through updateFrame.
     */
    public boolean handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_UP) {
            // The finger that stays goes on moving the photo from where it is.
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(remaining);
            lastY = event.getY(remaining);
            lastDistance = 0;
            return true;
        }
        if (event.getPointerCount() >= 2) {
            float midX = (event.getX(0) + event.getX(1)) / 2;
            float midY = (event.getY(0) + event.getY(1)) / 2;
            float distance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (action == MotionEvent.ACTION_MOVE && lastDistance > 0) {
                transform.postTranslate(midX - lastX, midY - lastY);
                transform.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                transform.postRotate(angle - lastAngle, midX, midY);
            }
            lastX = midX;
            lastY = midY;
            lastDistance = distance;
            lastAngle = angle;
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && lastDistance == 0) {
            transform.postTranslate(event.getX() - lastX, event.getY() - lastY);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            lastDistance = 0;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** Sets the view's translation, rotation and scale from the transform. */
    public void updateFrame() {
        float[] values = new float[9];
        transform.getValues(values);
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        setScaleX(scale);
        setScaleY(scale);
        setRotation((float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])));
        setTranslationX(values[Matrix.MTRANS_X] - getLeft());
        setTranslationY(values[Matrix.MTRANS_Y] - getTop());
    }

    /** The transform again from the view's properties, after one of them was set directly. */
    private void readTransform() {
        transform.setScale(getScaleX(), getScaleY());
        transform.postRotate(getRotation());
        transform.postTranslate(getX(), getY());
    }

    public void setRotateAngle(float angle) {
        setRotation(angle);
        readTransform();
    }

    public void setScaleFactor(float factor) {
        setScaleX(factor);
        setScaleY(factor);
        readTransform();
    }

    public void setNewX(float x) {
        setX(x);
        readTransform();
    }

    public void setNewY(float y) {
        setY(y);
        readTransform();
    }
}
