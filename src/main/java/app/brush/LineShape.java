/*
 * Draws a straight line between two stored points, multiplying x coordinates by scaleX and y
 * coordinates by scaleY at draw time.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;

public class LineShape implements ShapeDrawer {
	float startX;
	float startY;
	float endX;
	float endY;

	public LineShape(float startX, float startY, float endX, float endY) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}

	@Override
	public void draw(Canvas c, Paint p, float scaleX, float scaleY) {
		c.drawLine(startX * scaleX, startY * scaleY, endX * scaleX, endY * scaleY, p);
	}

}
