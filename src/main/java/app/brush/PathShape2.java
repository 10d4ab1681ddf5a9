/*
 * Draws a stored path scaled at draw time, leaving the stored path itself unchanged.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class PathShape2 implements ShapeDrawer {
	private boolean clipEnabled;
	private int clipWidth;
	private int clipHeight;
	private Path path;

	public PathShape2(Path path) {
		this.path = path;
	}

	/**
	 * With clipping on, the paint fills the whole clip rectangle, then the scaled path is fitted
	 * centered into that rectangle and drawn with XOR, which clears pixels where both are opaque,
	 * so the path shows as a hole in the fill. The xfermode is then reset because the paint is the
	 * caller's.
	 */
	@Override
	public void draw(Canvas c, Paint p, float scaleX, float scaleY) {
		Path scaledPath = new Path();
		RectF targetRect = new RectF(0, 0, clipWidth, clipHeight);
		Matrix matrix = new Matrix();
		matrix.preScale(scaleX, scaleY);
		scaledPath.addPath(path, matrix);
		if (clipEnabled) {
			c.save();
			c.clipRect(targetRect);
			c.drawPaint(p);
			c.restore();

			RectF pathBounds = new RectF(targetRect);
			scaledPath.computeBounds(pathBounds, true);

			Matrix fitMatrix = new Matrix();
			fitMatrix.setRectToRect(pathBounds, targetRect, Matrix.ScaleToFit.CENTER);
			scaledPath.transform(fitMatrix);

			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
			c.drawPath(scaledPath, p);
			p.setXfermode(null);
		} else {
			c.drawPath(scaledPath, p);
		}

	}

	public Path getPath() {
		return path;
	}

	public void setClip(boolean enabled, int width, int height) {
		clipEnabled = enabled;
		clipWidth = width;
		clipHeight = height;
	}
}
