/*
 * Draws an oval inscribed in a stored rectangle, with its edges multiplied by scaleX and scaleY.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RectOval implements ShapeDrawer {
	private RectF rect;

	public RectOval(RectF rect) {
		this.rect = rect;
	}

	@Override
	public void draw(Canvas c, Paint p, float scaleX, float scaleY) {
		c.drawOval(new RectF(rect.left * scaleX, rect.top * scaleY, rect.right * scaleX, rect.bottom * scaleY), p);
	}
}
