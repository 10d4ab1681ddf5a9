/*
 * Wraps a TextureTransformHelper and, on saveState, copies its current scale and two offsets into
 * three float fields. start eases the transform from where it stands to its reset state.
 */
package app.texture;

import android.animation.ValueAnimator;

import com.ixlevia.telmelix.visual.components.texturetransform.TextureTransformHelper;

public class Animator2 {
    private TextureTransformHelper source;
    /**
     * Runs after each step of start, so the owner hands the moved transform on to what draws it.
     */
    private Runnable onStep;
    private float savedPosX;
    private float savedPosY;
    private float savedRotation;

    public Animator2(TextureTransformHelper source) {
        this.source = source;
    }

    public Animator2(TextureTransformHelper source, Runnable onStep) {
        this.source = source;
        this.onStep = onStep;
    }

    /**
     * savedPosX receives the scale, savedPosY the x offset and savedRotation the y offset.
     */
    public void saveState() {
        savedPosX = source.getScale();
        savedPosY = source.getOffsetX();
        savedRotation = source.getOffsetY();
    }

    /**
     * Moves the scale and offsets from their current values to the reset ones (scale 1, centred)
     * over 250 ms.
     */
    public void start() {
        final float fromPercentX = source.getOffsetPercentX();
        final float fromPercentY = source.getOffsetPercentY();
        saveState();
        final float fromScale = savedPosX;
        source.reset();
        final float toScale = source.getScale();
        final float toPercentX = source.getOffsetPercentX();
        final float toPercentY = source.getOffsetPercentY();

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            source.restoreState(fromScale + (toScale - fromScale) * t,
                    fromPercentX + (toPercentX - fromPercentX) * t,
                    fromPercentY + (toPercentY - fromPercentY) * t);
            if (onStep != null) onStep.run();
        });
        animator.start();
    }
}
