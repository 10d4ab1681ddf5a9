/*
 * Contract for shapes that draw themselves scaled separately per axis.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface ShapeDrawer {
	void draw(Canvas c, Paint p, float scaleX, float scaleY);
}
