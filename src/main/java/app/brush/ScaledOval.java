/*
 * Draws an oval from center and radius factors multiplied by the scales; one radius factor serves
 * both axes, so factors 0.5, 0.5, 0.5 at scales 100 by 50 fill 0–100 by 0–50.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ScaledOval  implements ShapeDrawer{
	private float centerXFactor, centerYFactor, radiusFactor;
	
	public ScaledOval(float cxf, float cyf, float rf) {
		centerXFactor = cxf;
		centerYFactor = cyf;
		radiusFactor = rf;
	}

	@Override
	public void draw(Canvas c, Paint p, float scaleX, float scaleY) {
		float cx = centerXFactor * scaleX;
		float cy = centerYFactor * scaleY;
		float rx = radiusFactor * scaleX;
		float ry = radiusFactor * scaleY;
		c.drawOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), p);
	}
}
