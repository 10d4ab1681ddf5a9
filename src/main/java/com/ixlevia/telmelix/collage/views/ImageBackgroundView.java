/*
 * A draggable image that serves as a locked, non-rotating background and is kept covering its
 * parent layout. After any move, onChanged clamps the position. isValidScale accepts a scale only
 * while the scaled image still exceeds the parent on both axes, and then snaps an edge-touching
 * image to the opposite bound. fillScreen picks the smallest scale that covers the parent and
 * applies the clamped position. toData marks the saved state as a shadowless background that
 * carries the texture id and temp-file flag.
 */
package com.ixlevia.telmelix.collage.views;

import android.content.Context;

import com.ixlevia.telmelix.utils.RotationDetector;

public class ImageBackgroundView extends ImageDraggableView {
    private int textureId;
    private boolean tempBgFile;

    public ImageBackgroundView(Context context, int textureId, ImageDraggableViewData d) {
        super(context, d);

        locked = true;
        this.textureId = textureId;
        // With null data, tempBgFile keeps its default of false.
        if (d != null) {
            tempBgFile = d.isTempBgFile;
        }
    }

    public int getTextureId() {
        return textureId;
    }

    @Override
    public void resetLayoutParams() {
    }

    /** Keeps the background covering the parent layout by clamping its position. */
    @Override
    protected void onChanged() {
        float leftX = getOffsetX();
        // posX is held within [rightX, leftX]. For example, leftX 250 with parent and view both
        // 1000 wide gives the range -250..250. If rightX exceeds leftX, the second check runs
        // last, so posX ends at rightX.
        float rightX = parentLayout.getWidth() - getWidth() - leftX;

        if (posX > leftX) {
            posX = leftX;
        }
        if (posX < rightX) {
            posX = rightX;
        }

        float leftY = getOffsetY();
        float rightY = parentLayout.getHeight() - getHeight() - leftY;

        if (posY > leftY) {
            posY = leftY;
        }
        if (posY < rightY) {
            posY = rightY;
        }
    }

    @Override
    public ImageDraggableViewData toData() {
        ImageDraggableViewData data = super.toData();
        data.isBackground = true;
        data.isTempBgFile = tempBgFile;
        data.textureId = textureId;
        data.shadowSize = 0;
        return data;
    }

    @Override
    public boolean onRotate(RotationDetector rotationDecector) {
        return false;
    }

    @Override
    public boolean isValidScale(float scaleFactor) {
        if (scaleFactor > 5.0f) {
            return false;
        }

        // Scaling is allowed only if the scaled image stays larger than the parent in both
        // directions, so no gap can open.
        if (getWidth() * scaleFactor > parentLayout.getWidth()
                && getHeight() * scaleFactor > parentLayout.getHeight()) {

            boolean isLeft = getX() <= getHorizontalMargin(scaleFactor);
            boolean isRight = getX() >=
                    parentLayout.getWidth() - getWidth() - getHorizontalMargin(scaleFactor);
            boolean isTop = getY() <= getVerticalMargin(scaleFactor);
            boolean isBottom = getY() >=
                    parentLayout.getHeight() - getHeight() - getVerticalMargin(scaleFactor);

            // If only one side is touched, posX jumps to the other bound. With width 1000 in a
            // parent of 1000 at scale 1.2, the margin is 100, so an image at x ≤ 100 gets posX
            // -100.
            if (!isLeft || !isRight) {
                if (isLeft) {
                    posX = parentLayout.getWidth() - getWidth() - getHorizontalMargin(scaleFactor);
                } else if (isRight) {
                    posX = getHorizontalMargin(scaleFactor);
                }
            }

            if (!isTop || !isBottom) {
                if (isTop) {
                    posY = parentLayout.getHeight() - getHeight() - getVerticalMargin(scaleFactor);
                } else if (isBottom) {
                    posY = getVerticalMargin(scaleFactor);
                }
            }

            // The corrected position is applied at once, before the caller applies the new scale.
            setX(posX);
            setY(posY);

            return true;
        } else {
            return false;
        }
    }

    public void fillScreen() {
        // A zero view size over a non-zero parent gives infinity, and then nothing changes. A
        // parent of 1080x1920 with a 1080x1080 view gives max(1, 1.78), so the image covers the
        // height.
        float scaleX = ((float) parentLayout.getWidth()) / getWidth();
        float scaleY = ((float) parentLayout.getHeight()) / getHeight();

        if (Float.isInfinite(scaleX) || Float.isInfinite(scaleY)) {
            return;
        }

        setScaleFactor(Math.max(scaleX, scaleY));
        // The position is clamped for the new scale before setNewX and setNewY use it.
        onChanged();
        setNewX(posX);
        setNewY(posY);
    }

    /** Clamps the position for the scale just set, so the background keeps covering the layout. */
    public void applyScale() {
        onChanged();
        setNewX(posX);
        setNewY(posY);
    }

    public float getHorizontalMargin(float scaleFactor) {
        // Half the added width. For example, 1000 wide at scale 1.2 gives 100.
        return (scaleFactor * getWidth() - getWidth()) / 2;
    }

    public float getVerticalMargin(float scaleFactor) {
        return (scaleFactor * getHeight() - getHeight()) / 2;
    }

    public void setTempBgFile(boolean tempBgFile) {
        this.tempBgFile = tempBgFile;
    }
}
