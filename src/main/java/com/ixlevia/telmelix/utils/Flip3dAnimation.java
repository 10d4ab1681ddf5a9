/*
 * Tilts a view in 3D by rotating a Camera from startAngle to endAngle around a fixed pivot, about
 * the X axis for HORIZONTAL and the Y axis for VERTICAL.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Flip3dAnimation extends Animation {

    public enum AnimationType {
        VERTICAL,
        HORIZONTAL
    }

    private Camera camera;
    private AnimationType type;

    private final float startAngle;
    private final float endAngle;
    private final float pivotX;
    private final float pivotY;

    public Flip3dAnimation(float startAngle, float endAngle, float pivotX, float pivotY, AnimationType type) {
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.type = type;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = startAngle;
        // The angle is linear in interpolated time: from 0 to 180, a time of 0.5 gives 90.
        float degrees = fromDegrees + ((endAngle - fromDegrees) * interpolatedTime);

        float centerX = pivotX;
        float centerY = pivotY;
        Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();
        camera.save();

        switch (type) {
            case HORIZONTAL: camera.rotateX(degrees);
                break;
            case VERTICAL: camera.rotateY(degrees);
                break;
        }

        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before the rotation and back after it makes the view turn
        // around (pivotX, pivotY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is created here, so initialize must run before applyTransformation.
        camera = new Camera();
    }
}
