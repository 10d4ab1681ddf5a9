/*
 * Wraps a TextureTransformHelper and, on saveState, copies its current scale and two offsets into
 * three float fields.
 */
package app.texture;

import com.ixlevia.telmelix.visual.components.texturetransform.TextureTransformHelper;

public class Animator2 {
    private TextureTransformHelper source;
    private float savedPosX;
    private float savedPosY;
    private float savedRotation;

    public Animator2(TextureTransformHelper source) {
        this.source = source;
    }

    /**
     * savedPosX receives the scale, savedPosY the x offset and savedRotation the y offset.
     */
    public void saveState() {
        savedPosX = source.getScale();
        savedPosY = source.getOffsetX();
        savedRotation = source.getOffsetY();
    }
}
