/*
 * Generates randomized drawing parameters for each new brush item from fixed ranges for angle,
 * size, alpha, glow and blur, plus mutable flow, spread and screen mode. createParameters draws
 * each value independently from one shared Random and scales the alpha range by the caller's
 * alpha, so a lower stroke alpha lowers every item.
 */
package com.ixlevia.telmelix.visual.scatterbrush;

import java.util.Random;

public class RandomBrushParams {

	public final float angleMin;

	public final float angleMax;
	
	public final float sizeMin;
	
	public final float sizeMax;
	
	public final float sizeRandomness;
	
	public final int alphaMin;
	
	public final int alphaMax;
	
	public float flow;

	public boolean screenMode = false;

	public float spread = 1;

	public final float glowSizeMin;

	public final float glowSizeMax;

	public final int glowAlphaMin;

	public final int glowAlphaMax;

	public final int blurMin;

	public final int blurMax;

	private Random random = new Random();
	
	/**
	 * Defaults: full rotation, size 0.5 to 1.8 always randomized, alpha 20 to 255, glow size 0,
	 * glow alpha 0 to 255 and blur -50 to 50.
	 */
	RandomBrushParams() {
		this(0.0f, 360.0f, 0.5f, 1.8f, 1.0f, 20, 255, 0, 0, 0, 255, -50, 50);
	}
	
	public RandomBrushParams(float angleMin, float angleMax, float sizeMin, float sizeMax, float sizeRandomness, int alphaMin, int alphaMax, float glowSizeMin, float glowSizeMax, int glowAlphaMin, int glowAlphaMax, int blurMin, int blurMax) {
		this.angleMin = angleMin;
		this.angleMax = angleMax;
		this.sizeMin = sizeMin;
		this.sizeMax = sizeMax;
		this.sizeRandomness = sizeRandomness;
		this.alphaMin = alphaMin;
		this.alphaMax = alphaMax;
		this.glowSizeMin = glowSizeMin;
		this.glowSizeMax = glowSizeMax;
		this.glowAlphaMin = glowAlphaMin;
		this.glowAlphaMax = glowAlphaMax;
		this.blurMin = blurMin;
		this.blurMax = blurMax;
	}
	
	DrawingParameters createParameters(int alpha) {
        // For alpha 128 the factor is about 0.502, so the alpha range 20 to 255 becomes 10 to 128
        // after int truncation.
        float normalizedAlpha = alpha / 255f;
		return new DrawingParameters(
				randomFloat(angleMin, angleMax),
				randomAround(sizeMin, sizeMax, sizeRandomness),
				randomInt((int) (alphaMin * normalizedAlpha), (int) (alphaMax * normalizedAlpha)),
				randomFloat(glowSizeMin, glowSizeMax),
				randomInt(glowAlphaMin, glowAlphaMax),
                randomInt(blurMin, blurMax),
				screenMode, chance(flow)
			);
	}
	
	boolean chance(float value) {
		// The added 0.1 lowers the odds: flow 0.5 is true with probability 0.4, and flow at or
		// below 0.1 never is.
		return random.nextFloat() + 0.1f < value;
	}
	
	float randomFloat(float min, float max) {
		return random.nextFloat() * (max - min) + min;
	}
	
	float randomAround(float min, float max, float sizeRandomness) {	
		float mean = (max + min)/2;
		// With sizeRandomness 1 the size is always random, otherwise the mean may be returned;
		// spread narrows or widens the range around the mean, so spread 0.5 with 0.5 to 1.8 gives
		// 0.825 to 1.475.
		if (random.nextFloat() < sizeRandomness) {
			return randomFloat(mean - (mean - min) * spread, mean + (max - mean) * spread);
		}
		return mean;
	}
	
	int randomInt(int min, int max) {
		// Both bounds are inclusive; a max below min makes nextInt throw.
		return random.nextInt(max - min + 1) + min;
	}

	public void setFlow(float flow) {
		this.flow = flow;
	}

	public void setSpread(float spread) {
		this.spread = spread;
	}

	public void setScreenMode(boolean screenMode) {
		this.screenMode = screenMode;
	}
}
