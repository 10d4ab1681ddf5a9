package app.brush;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Where an image sits inside the next path layer of a mask: its bounds and the matrix that places
 * it.
 */
public class MaskTransform {
	private final RectF bounds;
	private final Matrix matrix;

	public MaskTransform(float left, float top, float right, float bottom, Matrix matrix) {
		this.bounds = new RectF(left, top, right, bottom);
		this.matrix = matrix;
	}

	public RectF getBounds() {
		return bounds;
	}

	public Matrix getMatrix() {
		return matrix;
	}
}
