package com.ixlevia.telmelix.visual.scatterbrush;

import java.io.Serializable;

/**
 * How one scattered brush item is drawn: its rotation in degrees, size factor, alpha 0..255, glow,
 * blur level (-50 leaves it sharp), screen blending and horizontal flip. Paint history keeps it
 * with each placed item, so replays draw the item the same way.
 */
public class DrawingParameters implements Serializable {
	private static final long serialVersionUID = 1L;

	private final float angle;
	private final float size;
	private final int alpha;
	private final float glowSize;
	private final int glowAlpha;
	private final int blurLevel;
	private final boolean screenMode;
	private final boolean flipV;

	public DrawingParameters(float angle, float size, int alpha, float glowSize, int glowAlpha, int blurLevel, boolean screenMode, boolean flipV) {
		this.angle = angle;
		this.size = size;
		this.alpha = alpha;
		this.glowSize = glowSize;
		this.glowAlpha = glowAlpha;
		this.blurLevel = blurLevel;
		this.screenMode = screenMode;
		this.flipV = flipV;
	}

	public float getAngle() {
		return angle;
	}

	public float getSize() {
		return size;
	}

	public int getAlpha() {
		return alpha;
	}

	public float getGlowSize() {
		return glowSize;
	}

	public int getGlowAlpha() {
		return glowAlpha;
	}

	public int getBlurLevel() {
		return blurLevel;
	}

	public boolean isScreenMode() {
		return screenMode;
	}

	public boolean isFlipV() {
		return flipV;
	}
}
