/*
 * Builds a mirror effect from an image held as a packed ARGB int array by tiling it into equal
 * strips, one strip per flip entry of the template taken from a MirrorCookie. Each strip redraws
 * the whole source through a clip onto an ARGB_8888 bitmap. The source is flipped about the image
 * centre and shifted by the cookie offsets. run() wraps the work so that any Throwable reaches the
 * listener's onError rather than escaping the thread.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixlevia.telmelix.data.MirrorCookie;
import com.ixlevia.telmelix.visual.components.SimpleMirrorTemplate;
import com.ixlevia.telmelix.visual.components.SimpleMirrorTemplate.FlipInfo;

/**
 * Composes the mirror layout into a new bitmap, then copies it back into sourcePixels. The listener
 * therefore receives the same array the task was built with, now overwritten.
 */
public class MirrorBitmapTask extends ImagePixelTask {

	/**
	 * Supplies the template and the offsets; the offsets are multiplied by width and height, so
	 * 0.1 on a 1000-pixel width becomes 100 pixels.
	 */
	private MirrorCookie cookie;

	public MirrorBitmapTask(int[] srcPixels, PixelTaskListener listener,
			int width, int height, MirrorCookie mc) {
		super(srcPixels, listener, width, height);
		this.cookie = mc;
	}

	/**
	 * The suppression covers the int[] overload of Canvas.drawBitmap, which Android marks
	 * deprecated.
	 */
	@SuppressWarnings("deprecation")
	private void renderMirror() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Matrix matrix = new Matrix();

		int templatePortionSize;

		float mirrorOffsetX = cookie.getOffsetX() * width;
		float mirrorOffsetY = cookie.getOffsetY() * height;
		SimpleMirrorTemplate template;
		template = cookie.getTemplate();
		templatePortionSize = template.getItemCount();
		boolean vertical;

		vertical = template.isVertical();

		int i = 1;
		if (vertical) { // vertical template
			// left edge is kept in fractional pixels
			float nextLeft = 0;
			// Strip size comes from getItemCount, while the loop runs once per flip entry.
			float portionWidth = (float) width / templatePortionSize;
			int flipHScale;
			int flipVScale;

			for (FlipInfo flipInfo : template.getFlipInfos()) {
				canvas.save();
				flipHScale = flipInfo.isFlipH() ? -1 : 1;
				flipVScale = flipInfo.isFlipV() ? -1 : 1;
				canvas.clipRect(nextLeft, 0, nextLeft + portionWidth, height);
				matrix.reset();
				matrix.preScale(flipHScale, flipVScale, (float) width / 2,
						(float) height / 2);
				matrix.postTranslate(nextLeft, 0);
				// Odd strips shift by the cookie offset. Even strips shift the other way and back
				// by one strip. With two strips, width 1000 and flipH on the second, a source x
				// lands at 1000 - x - offsetX, so the right half shows the left half mirrored.
				if (i++ % 2 == 0) {
					matrix.postTranslate(-mirrorOffsetX - portionWidth,
							mirrorOffsetY);

				} else {
					matrix.postTranslate(mirrorOffsetX, mirrorOffsetY);
				}
				canvas.setMatrix(matrix);
				canvas.drawBitmap(sourcePixels, 0, width, 0, 0, width, height,
						true, p);
				canvas.restore();
				// The left edge stays fractional at each step. Width 100 with 3 portions
				// gives lefts 0, 33.33, 66.67.
				nextLeft += portionWidth;
			}
		} else { // horizontal template
			float nextTop = 0;
			float portionHeight = (float) height / templatePortionSize;
			int flipHScale;
			int flipVScale;
			for (FlipInfo flipInfo : template.getFlipInfos()) {
				canvas.save();
				flipHScale = flipInfo.isFlipH() ? -1 : 1;
				flipVScale = flipInfo.isFlipV() ? -1 : 1;
				canvas.clipRect(0, nextTop, width, nextTop + portionHeight);
				matrix.reset();
				matrix.preScale(flipHScale, flipVScale, (float) width / 2,
						(float) height / 2);
				matrix.postTranslate(0, nextTop);
				if (i++ % 2 == 0) {
					matrix.postTranslate(mirrorOffsetX, -mirrorOffsetY
								- portionHeight);
				} else {
					matrix.postTranslate(mirrorOffsetX, mirrorOffsetY);
				}
				canvas.setMatrix(matrix);
				canvas.drawBitmap(sourcePixels, 0, width, 0, 0, width, height,
						true, p);
				canvas.restore();
				nextTop += portionHeight;
			}
		}
		bitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
		if (listener != null) {
			listener.onPixelsReady(sourcePixels, width, height);
		}
	}

	@Override
	public void run() {
		try {
			renderMirror();
		} catch (Throwable e) {
			if (listener != null) {
				listener.onError(e);
			}
		}
	}
}
