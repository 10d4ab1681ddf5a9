/*
 * Stores a saved manual-correction session: the stroke history, the edit scale and two int
 * settings that start at 3 and 2. Only code in this package, such as Imager2.getCookie, can build
 * one. The last-operation getters read the newest history entry.
 */
package com.ixlevia.colorsplash.components;

import com.ixlevia.telmelix.data.cookies.ColorSplashPath;

import java.util.Objects;

import java.io.Serializable;
import java.util.Vector;

public class ManualCorrectionCookie implements Serializable {
	private final Vector<ColorSplashPath> history;
	private final float scale;
	
	private int lastBrushIndex = 3;
	private int lastValue = 2;

	ManualCorrectionCookie(Vector<ColorSplashPath> history, float scale) {
		this.history = history;
		this.scale = scale;
	}

	public Vector<ColorSplashPath> getHistory() {
		return history;
	}

	/**
	 * lastElement throws NoSuchElementException on an empty history; a newest entry that isn't a
	 * ManualCorrectionPath yields 0.
	 */
	public int getLastOperation() {
		ColorSplashPath path = history.lastElement();
		if (path instanceof ManualCorrectionPath) {
			return ((ManualCorrectionPath)path).getOperationId();
		}
		return 0;
	}

	/**
	 * Same rules as getLastOperation, but returns the level.
	 */
	public int getLastOperationLevel() {
		ColorSplashPath path = history.lastElement();
		if (path instanceof ManualCorrectionPath) {
			return ((ManualCorrectionPath)path).getLevel();
		}
		return 0;
	}

	public int getLastBrushIndex() {
		return lastBrushIndex;
	}

	public void setLastBrushIndex(int lastBrushIndex) {
		this.lastBrushIndex = lastBrushIndex;
	}

	public int getLastValue() {
		return lastValue;
	}

	public void setLastValue(int lastValue) {
		this.lastValue = lastValue;
	}

	public float getScale() {
		return scale;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ManualCorrectionCookie that = (ManualCorrectionCookie) o;

		if (lastBrushIndex != that.lastBrushIndex) return false;
		if (lastValue != that.lastValue) return false;
		// Float.compare makes NaN scales equal and keeps 0.0f and -0.0f apart.
		if (Float.compare(that.scale, scale) != 0) return false;
		return Objects.equals(history, that.history);
	}

	@Override
	public int hashCode() {
		int result = history != null ? history.hashCode() : 0;
		result = 31 * result + lastBrushIndex;
		result = 31 * result + lastValue;
		// Both zero scales hash to 0.
		result = 31 * result + (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
		return result;
	}
}
