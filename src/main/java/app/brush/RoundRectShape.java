/*
 * Draws a rounded rectangle; both the edges and the corner radii are multiplied by the scales, so
 * corners keep their proportion when the shape is stretched.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundRectShape implements ShapeDrawer {
	private RectF rect;
	private float rx, ry;

	public RoundRectShape(RectF rect, float rx, float ry) {
		this.rect = rect;
		this.rx = rx;
		this.ry = ry;
	}

	@Override
	public void draw(Canvas c, Paint p, float scaleX, float scaleY) {
		float rrx = rx * scaleX;
		float rry = ry * scaleY;
		c.drawRoundRect(new RectF(rect.left * scaleX, rect.top * scaleY, rect.right * scaleX, rect.bottom * scaleY),
				rrx, rry, p);
	}

}
