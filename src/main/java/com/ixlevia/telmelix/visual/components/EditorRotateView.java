package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The rotate tool's preview: the photo fitted into the view, turned by RotateAnimation about the
 * view's centre (flips go through Flip3dAnimation about the same point).
 */
public class EditorRotateView extends AppCompatImageView {

    public EditorRotateView(Context context) {
        this(context, null);
    }

    public EditorRotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** The pivot of the rotation and flips: the centre of the fitted photo, which is the view's. */
    public float getCenterX() {
        return getWidth() / 2f;
    }

    public float getCenterY() {
        return getHeight() / 2f;
    }

    /**
     * Size of the photo as drawn, from the drawable and the fit scale of the image matrix.
     */
    private float[] getDisplayedSize() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return new float[]{getWidth(), getHeight()};
        }
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return new float[]{drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X],
                drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]};
    }

    /**
     * Turns the view's photo from one angle to another about its centre, scaled at each step so
     * the turned photo's bounding box fits the view (a quarter turn of a wide photo in a tall view
     * shrinks it).
     */
    public static class RotateAnimation extends Animation {

        private final EditorRotateView view;
        private final float fromDegrees;
        private final float toDegrees;

        public RotateAnimation(EditorRotateView view, float fromDegrees, float toDegrees) {
            this.view = view;
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
            float[] size = view.getDisplayedSize();
            double radians = Math.toRadians(degrees);
            float cos = (float) Math.abs(Math.cos(radians));
            float sin = (float) Math.abs(Math.sin(radians));
            float boundsWidth = size[0] * cos + size[1] * sin;
            float boundsHeight = size[0] * sin + size[1] * cos;
            float scale = 1f;
            if (boundsWidth > 0 && boundsHeight > 0) {
                scale = Math.min(view.getWidth() / boundsWidth, view.getHeight() / boundsHeight);
            }
            Matrix matrix = t.getMatrix();
            matrix.setRotate(degrees, view.getCenterX(), view.getCenterY());
            matrix.postScale(scale, scale, view.getCenterX(), view.getCenterY());
        }
    }
}
