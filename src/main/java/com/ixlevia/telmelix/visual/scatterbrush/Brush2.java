/*
 * Supplies brush items one at a time for a stroke, with the color, scale and overlap settings the
 * scatter brush forwards to it.
 */
package com.ixlevia.telmelix.visual.scatterbrush;

import android.graphics.PointF;

public interface Brush2 {
	
	void setScale(float scale);
	
	boolean allowsOverlap();
	
	void setColor(int color);
	
	BrushItem nextItem(PointF position, float size, int alpha);

	int getColor();
}
