/*
 * Builds one stamped bitmap mark for a scatter stroke and draws it centered on its position. The
 * constructor loads the image from the cache by resource id or path, blurs it when the blur level
 * is not -50, and sizes a square destination from the parameter size times sizeFactor. draw wraps
 * the bitmap in a translate, rotate and horizontal mirror, then undoes them in reverse order so
 * the shared canvas matrix is back where it started for the next item. toPaintItem records id,
 * path, parameters and position so the mark can be replayed.
 */
package com.ixlevia.telmelix.visual.scatterbrush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.ixlevia.telmelix.algorithm.BlurAlgorithm;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PaintPath;
import com.ixlevia.telmelix.utils.BitmapCache2;
import com.ixlevia.telmelix.utils.packs.PackKey;

public class BitmapBrushItem implements BrushItem {
	private final transient Paint paint;
	private final Rect destRect;
    private Rect srcRect;
	private final DrawingParameters drawingParameters;
	private final PointF position;
	private transient Bitmap bitmap;
    private final int resourceId;
    private final String resourcePath;

    BitmapBrushItem(int resId, String resPath, DrawingParameters drawingParameters, PointF position, float sizeFactor, PackKey key) {
        paint = new Paint();
        this.resourceId = resId;
        this.resourcePath = resPath;
		this.drawingParameters = drawingParameters;
		this.position = position;
		// Half of the side length, so destRect is centered on the origin; for size 40 and
		// sizeFactor 1.5 the rect spans -30 to 30.
		int dim = (int) (drawingParameters.getSize() * sizeFactor / 2f);
        destRect = new Rect(-dim, -dim, dim, dim);
		if (drawingParameters.isScreenMode())
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// A blur level of exactly -50 keeps the cached bitmap as is; any other level runs
		// BlurAlgorithm on it.
		if (drawingParameters.getBlurLevel() != -50) {
			Bitmap bt = BitmapCache2.getBitmap(PSApplication.getInstance().getResources(), resId, resPath, key);

			if (bt != null) {
				bitmap = BlurAlgorithm.blur(bt, drawingParameters.getBlurLevel());
			}
		} else {
			bitmap = BitmapCache2.getBitmap(PSApplication.getInstance().getResources(), resId, resPath, key);
		}

        // If loading failed, bitmap and srcRect stay null and draw skips the drawBitmap call.
        if (bitmap != null) {
            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
	}

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(position.x, position.y);
        canvas.rotate(drawingParameters.getAngle());
        canvas.scale(drawingParameters.isFlipV() ? -1 : 1 , 1);
        paint.setAlpha(drawingParameters.getAlpha());

        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, srcRect, destRect, paint);
        }

        // Undoes the transforms in reverse order; scaling by -1 again cancels the mirror, and
        // without this the next item would be drawn in this item's frame.
        canvas.scale(drawingParameters.isFlipV() ? -1 : 1 , 1);
        canvas.rotate(-drawingParameters.getAngle());
        canvas.translate(-position.x, -position.y);
	}

    @Override
	public PaintPath.PathPoint toPaintItem() {
		return new PaintPath.BitmapItem(resourceId, resourcePath, drawingParameters, position);
	}

    @Override
	public PointF getPosition() {
		return position;
	}
}
