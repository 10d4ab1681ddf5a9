/*
 * One drawn mark of a stroke: it draws itself, reports its position and converts to a path point
 * for storage.
 */
package com.ixlevia.telmelix.visual.scatterbrush;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.ixlevia.telmelix.data.PaintPath;

public interface BrushItem {
	
	void draw(Canvas canvas);
	
	PaintPath.PathPoint toPaintItem();
	
	PointF getPosition();
		
}
