package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.data.cookies.BaseCookie;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;

/**
 * A texture blend (op 29): the mask, the texture layer's scale, offset (as fractions of the mask's
 * size), angle and flips, the texture, the blend mode and the layer's alpha.
 */
public class BlendAlgorithmCookie extends BaseCookie {
    private static final long serialVersionUID = 1L;

    private final MaskAlgorithmCookie maskCookie;
    private final float scale;
    private final float offsetX;
    private final float offsetY;
    private final float angle;
    private int textureId;
    private final int drawModeIndex;
    private final int opacity;
    private final boolean flipH;
    private final boolean flipV;

    public BlendAlgorithmCookie(MaskAlgorithmCookie maskCookie, float scale, float offsetX, float offsetY, float angle,
                                int textureId, int drawModeIndex, int opacity, boolean flipH, boolean flipV) {
        this.maskCookie = maskCookie;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.angle = angle;
        this.textureId = textureId;
        this.drawModeIndex = drawModeIndex;
        this.opacity = opacity;
        this.flipH = flipH;
        this.flipV = flipV;
    }

    public MaskAlgorithmCookie getMaskCookie() {
        return maskCookie;
    }

    public float getScale() {
        return scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getAngle() {
        return angle;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public int getDrawModeIndex() {
        return drawModeIndex;
    }

    public int getOpacity() {
        return opacity;
    }

    public boolean isFlipH() {
        return flipH;
    }

    public boolean isFlipV() {
        return flipV;
    }

    @Override
    public BlendAlgorithmCookie cloneObject() {
        BlendAlgorithmCookie copy = new BlendAlgorithmCookie(new MaskAlgorithmCookie(maskCookie), scale, offsetX, offsetY,
                angle, textureId, drawModeIndex, opacity, flipH, flipV);
        copy.setCustomTexturePath(customTexturePath);
        return copy;
    }
}
