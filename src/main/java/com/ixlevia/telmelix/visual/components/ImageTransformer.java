/*
 * Shows a sub-region of an ImageLayer's bitmap (imageRect, in bitmap pixels) inside displayRect.
 * One-finger drags pan that region and two-finger pinches zoom it. setup fits the view rectangle
 * into the content size to get displayRect. setSource then finds the largest bitmap region with
 * the display's aspect and centers imageRect on it. Touches and setScale move or resize imageRect,
 * always clamped to the bitmap. Since setSource reads displayRect, setup must run first.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ixlevia.telmelix.data.ImageInfo;
import com.ixlevia.telmelix.data.PointVector;

public class ImageTransformer {
	private ImageLayer source;

	/**
	 * Zoom factor: imageRect measures fitWidth/scale by fitHeight/scale, so a scale of 2 shows
	 * half the width. Pinching keeps it strictly between 1 and 4, but setScale accepts any value.
	 */
	private float scale = 1;
	private float fitWidth, fitHeight;
	private float bitmapWidth, bitmapHeight;

	/**
	 * Source rectangle in bitmap pixels passed to drawBitmap; contentRect is scratch space for
	 * centerImageAt.
	 */
	private Rect imageRect = new Rect();
	private Rect contentRect = new Rect();

	// Temporary rect objects
	private RectF sourceRect = new RectF();
	private RectF targetRect = new RectF();
	/**
	 * displayRect is the lasting on-screen destination used by draw and containsPoint; it is not
	 * scratch.
	 */
	private RectF displayRect = new RectF();

	private float touchX, touchY;
	private float secondTouchX;
	private float secondTouchY;
	private boolean isPinching;
	private boolean isTracking;

	/**
	 * Re-anchor the touch position on the next move
	 */
	private boolean resetAnchor = false;

	/**
	 * The starting vector between two fingers
	 */
	private PointVector startVector = new PointVector(0, 0);

	/**
	 * The current vector between two fingers
	 */
	private PointVector currentVector = new PointVector(0, 0);


	private Paint paint;
	private Matrix matrix;

	private boolean clipToBounds;
	private boolean flipX, flipY;

	ImageTransformer(int viewWidth, int viewHeight, int contentWidth, int contentHeight, boolean clipToBounds) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		matrix = new Matrix();

		setup(viewWidth, viewHeight, contentWidth, contentHeight, clipToBounds);
	}

	/**
	 * Halves the delta and inverts it on flipped axes, using integer division. For example, dx=10
	 * with flipX moves the region by -5, and a 1-pixel move rounds to 0.
	 */
	private void panBy(int dx, int dy) {
		int rdx = (flipX ? -1 : 1) * dx / 2;
		int rdy = (flipY ? -1 : 1) * dy / 2;

		imageRect.offset(rdx, rdy);
		clampToBounds();
	}

	/**
	 * Rebuilds the region size from fit/scale, centers it on x,y, then calls panBy(0,0) purely to
	 * clamp it inside the bitmap.
	 */
	private void centerImageAt(int x, int y) {
		// content rect is the final image rectangle
		contentRect.left = (int) ((fitWidth - (fitWidth / scale)) / 2);
		contentRect.top = (int) ((fitHeight - (fitHeight / scale)) / 2);
		contentRect.right = contentRect.left + (int) (fitWidth / scale);
		contentRect.bottom = contentRect.top + (int) (fitHeight / scale);

		int contentHeight = contentRect.height();
		int contentWidth = contentRect.width();

		imageRect.left = x - contentWidth / 2;
		imageRect.top = y - contentHeight / 2;
		imageRect.right = imageRect.left + contentWidth;
		imageRect.bottom = imageRect.top + contentHeight;
		panBy(0, 0);
	}

	/**
	 * Shifts the region rather than shrinking it. If the region is wider than the bitmap, the
	 * right-edge check runs last and wins: a 5000-wide region over a 4000-wide bitmap ends with
	 * left=-1000.
	 */
	private void clampToBounds() {
		// make sure we keep the image inside of bounds
		int desiredWidth = imageRect.width();
		int desiredHeight = imageRect.height();

		int maxWidth = (int) bitmapWidth;
		int maxHeight = (int) bitmapHeight;

		if (imageRect.left < 0) {
			imageRect.left = 0;
			imageRect.right = desiredWidth;
		}

		if (imageRect.top < 0) {
			imageRect.top = 0;
			imageRect.bottom = desiredHeight;
		}

		if (imageRect.right > maxWidth) {
			imageRect.right = maxWidth;
			imageRect.left = maxWidth - desiredWidth;
		}

		if (imageRect.bottom > maxHeight) {
			imageRect.bottom = maxHeight;
			imageRect.top = maxHeight - desiredHeight;
		}
	}

	private boolean hasBitmap() {
		return source != null && source.bitmap != null && !source.bitmap.isRecycled();
	}

	/**
	 * Centers the region inside the fit area, then pans by half the gap between bitmap and fit
	 * sizes. For a 4000x3000 bitmap with a 4000x2000 fit at scale 1, the region starts at
	 * (0,0,4000,2000). The offset is (0,1000), which panBy halves to 500, giving
	 * (0,500,4000,2500), centered in the bitmap.
	 */
	private void resetLayout() {
		imageRect.left = (int) ((fitWidth - (fitWidth / scale)) / 2);
		imageRect.top = (int) ((fitHeight - (fitHeight / scale)) / 2);
		imageRect.right = imageRect.left + (int) (fitWidth / scale);
		imageRect.bottom = imageRect.top + (int) (fitHeight / scale);

		int offsetX = (flipX ? -1 : 1) * (int) Math.abs(bitmapWidth - fitWidth);
		int offsetY = (flipY ? -1 : 1) * (int) Math.abs(bitmapHeight - fitHeight);

		panBy(offsetX, offsetY);
	}

	public boolean containsPoint(float x, float y) {
		return displayRect != null && displayRect.contains(x, y);
	}

	public void draw(Canvas canvas) {
		if (source != null && source.bitmap != null && !source.bitmap.isRecycled()) {
			canvas.save();
			float sx = flipX ? -1 : 1;
			float sy = flipY ? -1 : 1;
			float px = displayRect.centerX();
			float py = displayRect.centerY();

			// Flipping is a -1 scale about the display center, so the flipped image stays in
			// place.
			canvas.scale(sx, sy, px, py);

			if (clipToBounds) {
				canvas.clipRect(displayRect);
			}

			canvas.drawBitmap(source.bitmap, imageRect, displayRect, paint);
			canvas.restore();

		} else {
			canvas.save();

			if (clipToBounds) {
				canvas.clipRect(displayRect);
			}
			// Without a usable bitmap, displayRect is filled with the paint's current color as a
			// placeholder.
			canvas.drawRect(displayRect, paint);
			canvas.restore();
		}
	}

	public ImageLayer getSource() {
		return source;
	}

	public RectF getDisplayRect() {
		return displayRect;
	}

	/**
	 * Ratio of bitmap size to visible region, taking the smaller axis. For example, a 4000x3000
	 * bitmap with a 2000x1000 region gives min(2, 3) = 2.
	 */
	public float getFitScale() {
		float sx = bitmapWidth / imageRect.width();
		float sy = bitmapHeight / imageRect.height();

		return Math.min(sx, sy);
	}

	float getImageLeft() {
		return imageRect.left;
	}

	float getImageTop() {
		return imageRect.top;
	}

	/**
	 * displayRect is the view rectangle scaled to fit the content size and centered. For example,
	 * view 1000x500 with content 800x800 scales by 0.8, giving (0,200,800,600).
	 */
	void setup(int viewWidth, int viewHeight, int contentWidth, int contentHeight, boolean clipToBounds) {
		this.clipToBounds = clipToBounds;

		displayRect.left = 0;
		displayRect.top = 0;
		displayRect.right = viewWidth;
		displayRect.bottom = viewHeight;

		sourceRect.left = 0;
		sourceRect.top = 0;
		sourceRect.right = viewWidth;
		sourceRect.bottom = viewHeight;

		targetRect.left = 0;
		targetRect.top = 0;
		targetRect.right = contentWidth;
		targetRect.bottom = contentHeight;

		matrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER);
		matrix.mapRect(displayRect);
	}

	void setImageRect(Rect rect) {
		imageRect.set(rect);
	}

	/**
	 * Ignores touches while there is no live bitmap; otherwise every event is consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!hasBitmap()) {
			return false;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() > 1) {
				isPinching = true;
				secondTouchX = event.getX(1);
				secondTouchY = event.getY(1);
				isTracking = true;
			}
			break;

		case MotionEvent.ACTION_DOWN:
			touchX = event.getX(0);
			touchY = event.getY(0);
			isTracking = true;
			break;

		// Lifting any finger stops tracking, so after a pinch the remaining finger does nothing
		// until a fresh ACTION_DOWN. resetAnchor makes the next drag start from the new finger
		// position instead of jumping.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			resetAnchor = true;
			isPinching = false;
			isTracking = false;
			break;

		case MotionEvent.ACTION_MOVE: {
			if (isTracking) {
				if (isPinching && event.getPointerCount() == 2) {
					float currentX = event.getX(0);
					float currentY = event.getY(0);
					float currentX2 = event.getX(1);
					float currentY2 = event.getY(1);

					startVector.x = touchX - secondTouchX;
					startVector.y = touchY - secondTouchY;

					currentVector.x = currentX - currentX2;
					currentVector.y = currentY - currentY2;

					// newScale works out to scale times the ratio of the finger distances. Because
					// both anchors are reset on every move, zoom compounds step by step: at scale
					// 2, a distance growing from 200 to 220 gives 2.2. A zero start distance
					// yields infinity or NaN, both of which the range check rejects.
					float scale = (float) (currentVector.length() / startVector.length());
					float newScale = this.scale + (this.scale * (scale - 1));

					if (newScale > 1 && newScale < 4) {
						this.scale = newScale;
					}

					touchX = currentX;
					touchY = currentY;
					secondTouchX = currentX2;
					secondTouchY = currentY2;


					// Keeps the current center and applies the new region size.
					centerImageAt((int) imageRect.centerX(), (int) imageRect.centerY());
					break;

				} else {
					float currentX = event.getX(0);
					float currentY = event.getY(0);

					if (resetAnchor) {
						resetAnchor = false;
						touchX = currentX;
						touchY = currentY;
					}

					ImageInfo info = source.info;
					// For rotated images the drag axes are swapped and signed by rotation
					// direction, so finger motion matches the displayed orientation. Deltas are
					// previous minus current, so the content follows the finger.
					boolean isVertical = info != null && info.isRotated();

					if (isVertical) {
						if (source.info.getRotation() > 0) {
							panBy((int) (touchY - currentY), (int) (currentX - touchX));

						} else {
							panBy((int) (currentY - touchY), (int) (touchX - currentX));
						}

					} else {
						panBy((int) (touchX - currentX), (int) (touchY - currentY));
					}

					touchX = currentX;
					touchY = currentY;
					break;
				}
			}
		}
		}
		return true;
	}

	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	public void setFlipY(boolean flipY) {
		this.flipY = flipY;
	}

	/**
	 * A null source or null bitmap stores the source but keeps the old sizes and layout.
	 */
	void setSource(ImageLayer source) {
		this.source = source;

		if (source != null && source.bitmap != null) {
			bitmapWidth = source.bitmap.getWidth();
			bitmapHeight = source.bitmap.getHeight();

			float displayAspect = displayRect.width() / displayRect.height();
			float fitAspect = bitmapWidth / bitmapHeight;


			float ratio;

			// Chooses whichever axis makes the display-aspect region just fit the bitmap. A
			// 4000x3000 bitmap in a 1000x500 display gives ratio 4 and a 4000x2000 fit.
			if (displayAspect >= fitAspect) {
				ratio = bitmapWidth / displayRect.width();
			} else {
				ratio = bitmapHeight / displayRect.height();
			}


			fitWidth = ratio * displayRect.width();
			fitHeight = ratio * displayRect.height();

			if (fitWidth > bitmapWidth) {
				fitWidth = bitmapWidth;
			}

			if (fitHeight > bitmapHeight) {
				fitHeight = bitmapHeight;
			}

			resetLayout();
		}
	}

	/**
	 * Resizes the region around its center, then puts back the old top-left corner. Zoom is
	 * therefore anchored at the top-left before clamping.
	 */
	public void setScale(float scale) {
		this.scale = scale;

		// store position
		int left = imageRect.left;
		int top = imageRect.top;

		centerImageAt((int) imageRect.centerX(), (int) imageRect.centerY());

		// restore position
		imageRect.set(left, top, (left + imageRect.width()), (top + imageRect.height()));
		clampToBounds();
	}
}
