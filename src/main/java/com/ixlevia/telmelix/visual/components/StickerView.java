/*
 * Keeps a shape clip (a scaled copy of a brush layer's path) together with the part of a layer's
 * bitmap shown inside it, and lets the user pan and pinch-zoom that part. updateScale scales the
 * path, setLayer sizes the view to the bitmap, and setViewSize fits the shape's bounds into it and
 * resets rect. rect is the bitmap window that draw stretches into the shape's bounds. Touch input
 * moves or resizes rect through clampRect and centerRectAt, which hold it within limits. The
 * translation setters rebuild the region that contains tests against, and draw applies the same
 * offsets on top of the caller's matrix.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.ImageInfo;
import com.ixlevia.telmelix.data.PointVector;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.ResourceUtils;

import svg.SvgDocument;

import app.brush.BrushLayer;
import app.brush.PathShape2;
import app.brush.ShapeBrush;

public class StickerView {
	/**
	 * Shared by every instance and created by the first constructor call.
	 */
	private static Paint bitmapPaint;
	private static Paint fillPaint;
	
	// original rect
	private RectF sourceRect;
	private Matrix parentMatrix;
	
	private float rotation;
	
	private final Path shapePath;
	private float originX;
	private float originY;
	
	private float shiftX;
	private float shiftY;
	
	private float translateX;
	private float translateY;
	
	private float viewWidth;
	private float viewHeight;
	
	// size of the shape bounds fitted into the view
	private float displayWidth;
	private float displayHeight;

	private final Matrix transform;
	private Path transformedPath;
	private Region pathRegion;
	private Region boundsRegion;
	
	// shape path scaled to the layer size
	private Path clipPath;
	private RectF shapeBounds;
	private RectF transformedBounds;
	
	private PointVector prevDelta;
	private PointVector currDelta;
	private float lastX;
	private float lastY;
	private float lastX2;
	private float lastY2;
	
	private boolean touchActive;
	private boolean multiTouch;
	private boolean gestureValid;
	private boolean firstMove;
	/**
	 * Above 1 the window shrinks, magnifying the image; below 1 it grows past the view, down to
	 * minZoom.
	 */
	private float zoom = 1.0f;
	/**
	 * -1 means unset; otherwise resetPosition reads both values as fractions of the view size that
	 * give the window's centre.
	 */
	private float fixedWidth = -1.0f;
	private float fixedHeight = -1.0f;
	private float minZoom = 0.5f;
	
	private ImageLayer layer;
	private Rect cropRect;
	
	// part of the layer bitmap drawn inside the shape
	private Rect rect = new Rect();
	private Rect tempRect = new Rect();
	
	private float originalWidth;
	private float originalHeight;
	
	private float baseScaleX;
	private float baseScaleY;
	
	private float scaleX;
	private float scaleY;
	
	private int color;
	
	private boolean flipHorizontal;
	private boolean flipVertical;
	
	public StickerView(SvgDocument svgDocument, BrushLayer brushLayer, RectF srcRect) {
		// The brush layer's shape must be a PathShape2, or this cast throws.
		shapePath = ((PathShape2)brushLayer.getShape()).getPath();
		transform = new Matrix();
		transformedPath = new Path();
		pathRegion = new Region();
		boundsRegion = new Region();
		clipPath = new Path();
		shapeBounds = new RectF();
		transformedBounds = new RectF();
		prevDelta = new PointVector(0.0f, 0.0f);
		currDelta = new PointVector(0.0f, 0.0f);
		cropRect = new Rect();
		
		if (svgDocument != null) {
			ShapeBrush brush = svgDocument.getBrush();
		    originalWidth = brush.getWidth();
		    originalHeight = brush.getHeight();
		    // With a document, the brush offsets act as extra scale factors on the path; without
		    // one, the path is taken at the source rect's size with no extra scale.
		    baseScaleX = brush.offsetX;
		    baseScaleY = brush.offsetY;
		} else {
			originalWidth = srcRect.width();
			originalHeight = srcRect.height();
			baseScaleX = baseScaleY = 1;
		}
		
		updateScale(srcRect.width(), srcRect.height());
	
		if (fillPaint == null) {
			fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			fillPaint.setColor(color);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setAlpha(150);
			
			bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}
		
		color = ResourceUtils.resolveThemeAttr(PSApplication.getContext(), com.zalnenor.android.R.attr.colorPrimaryDark);
	}
	
	void applyTransform() {
		// Only translations are combined here, so transformedPath is clipPath moved by shift,
		// origin and translate; the region's clip box is its bounds truncated to ints.
		transform.reset();
		transform.postTranslate(shiftX, shiftY);
		transform.postTranslate(originX, originY);
		transform.postTranslate(translateX, translateY);
		clipPath.transform(transform, transformedPath);
		transformedPath.computeBounds(transformedBounds, true);
		boundsRegion.set((int) transformedBounds.left, (int) transformedBounds.top, (int) transformedBounds.right, (int) transformedBounds.bottom);
		pathRegion.setPath(transformedPath, boundsRegion);
	}
	
	private void clampRect(int dx, int dy) {
		// Moves rect by half the given offsets, reversed on a flipped axis so dragging follows the
		// mirrored image; e.g. dx 7 moves it 3, as integer division truncates.
		int xMultiplier = flipHorizontal ? -1 : 1;
		int yMultiplier = flipVertical ? -1 : 1;
		rect.offset(xMultiplier * dx / 2, yMultiplier * dy / 2);
		int w = rect.width();
		int h = rect.height();

		int maxX = (int) viewWidth;
		int maxY = (int) viewHeight;
		int minX = 0;
		int minY = 0;
				
		// Below zoom 1 rect can be larger than the view, so the limits widen by the overflow: view
		// width 1000 and rect width 1200 give minX -200 and maxX 1200, so left ranges from -200 to
		// 0.
		if (zoom < 1.0f) {
			if (w > maxX) {
				minX = 0 - (w - maxX);
				maxX += (w - maxX);
			}
			
			if (h > maxY) {
				minY = 0 - (h - maxY);
				maxY += (h - maxY);
			}
		}
		
		if (rect.left < minX) {
			rect.left = minX;
			rect.right = minX + w;
		}
		
		if (rect.top < minY) {
			rect.top = minY;
			rect.bottom = minY + h;
		}
		
		// The far edges are checked last, so if rect were wider than the limits, the right and
		// bottom edges would win.
		if (rect.right > maxX) {
			rect.right = maxX;
			rect.left = maxX - w;
		}
		
		if (rect.bottom > maxY) {
			rect.bottom = maxY;
			rect.top = maxY - h;
		}
	}
	
	private void centerRectAt(int dx, int dy) {
		// Only tempRect's size is used; 800x600 at zoom 2 gives 400x300, which when centred at
		// (500, 400) puts rect's top-left at (300, 250).
		tempRect.left = (int) ((displayWidth - (displayWidth / zoom)) / 2.0f);
		tempRect.top = (int) ((displayHeight - (displayHeight / zoom)) / 2.0f);
		tempRect.right = tempRect.left + (int) (displayWidth / zoom);
		tempRect.bottom = tempRect.top + (int) (displayHeight / zoom);
		final int w = tempRect.width();
		final int h = tempRect.height();
		rect.left = dx - w / 2;
		rect.top = dy - h / 2;
		rect.right = rect.left + w;
		rect.bottom = rect.top + h;
		
		int xMovement = 0;
		int yMovement = 0;
		
		// A zero offset only applies the limits.
		clampRect(xMovement, yMovement);
	}
	
	private boolean hasBitmap() {
		return layer != null && layer.hasBitmap();
	}
	
	public void resetPosition() {
		if (fixedWidth != -1.0f && fixedHeight != -1.0f) {
			int dx = (int) (viewWidth * fixedWidth);
			int dy = (int) (viewHeight * fixedHeight);
			centerRectAt(dx, dy);
			return;
		}
		
		// The window is centred in the display area; clampRect then shifts it by half the gap:
		// view 1000x800 and display 1000x600 at zoom 1 give (0, 0, 1000, 600), moved to (0, 100,
		// 1000, 700).
		rect.left = (int) ((displayWidth - (displayWidth / zoom)) / 2.0f);
		rect.top = (int) ((displayHeight - (displayHeight / zoom)) / 2.0f);
		rect.right = rect.left + (int) (displayWidth / zoom);
		rect.bottom = rect.top + (int) (displayHeight / zoom);
		
		int xMovement = (int) Math.abs(viewWidth - displayWidth);
		int yMovement = (int) Math.abs(viewHeight - displayHeight);
		
		clampRect(xMovement, yMovement);
	}
	
	
	public void setFixedSize(float fixedWidth, float fixedHeight) {
		this.fixedWidth = fixedWidth;
		this.fixedHeight = fixedHeight;
	}
	
	public void setFlipHorizontal(boolean flipHorizontal) {
		this.flipHorizontal = flipHorizontal;
	}
	
	public void setFlipVertical(boolean flipVertical) {
		this.flipVertical = flipVertical;
	}
	
	public void setOriginX(float originX) {
		this.originX = originX;
		applyTransform();
	}
	
	public void setOriginY(float originY) {
		this.originY = originY;
		applyTransform();
	}
	
	public void setSource(RectF srcRect, Matrix parentMatrix) {
		this.sourceRect = srcRect;
		this.parentMatrix = parentMatrix;
		
		if (fillPaint == null) {
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setColor(color);
			fillPaint.setStyle(Paint.Style.FILL);
		}
		
		updateBounds();
	}
	
	void setMinZoom(float minZoom) {
		this.minZoom = minZoom;
	}
	
	public void setTranslateX(float translateX) {
		this.translateX = translateX;
		applyTransform();
	}
	
	public void setTranslateY(float translateY) {
		this.translateY = translateY;
		applyTransform();
	}
	
	void setShiftX(float shiftX) {
		this.shiftX = shiftX;
		applyTransform();
	}
	
	void setShiftY(float shiftY) {
		this.shiftY = shiftY;
		applyTransform();
	}
	
	void setLayer(ImageLayer layer) {
		releaseBitmap();
		this.layer = layer;
		if (layer != null && layer.bitmap != null) {
			// View size is the bitmap's pixel size, so rect is measured in bitmap pixels.
			setViewSize(layer.bitmap.getWidth(), layer.bitmap.getHeight());
		}
	}
	
	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		// The window is resized for the new zoom around its centre, then moved back so its
		// top-left corner stays put.
		final int prevRectX = rect.left;
		final int prevRectY = rect.top;
		centerRectAt(rect.centerX(), rect.centerY());
		rect.set(prevRectX, prevRectY, prevRectX + rect.width(), prevRectY + rect.height());
	}
	
	void updateBounds() {
		if (sourceRect == null || parentMatrix == null) {
			return;
		}
		
		final float[] values = new float[9];
		parentMatrix.getValues(values);
		// the rotation angle of the layer
		rotation = (float) (Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
		final Matrix m = new Matrix(parentMatrix);
		final RectF dstRect = new RectF(sourceRect);
		// setScale replaces the copied matrix with a pure scale, so shapeBounds is the source rect
		// scaled by the scale factors alone.
		m.setScale(scaleX * baseScaleX, scaleY * baseScaleY);
		m.mapRect(dstRect);
		shapeBounds.set(dstRect);
	}
	
	public void setViewSize(float width, float height) {
		viewWidth = width;
		viewHeight = height;

		float scaleX = 1;
		final float ratio = shapeBounds.width() / shapeBounds.height();
		final float viewRatio = viewWidth / viewHeight;
		
		// A shape proportionally wider than the view is scaled to the view width, otherwise to its
		// height; e.g. 200x100 in a 1000x1000 view scales by 5 to 1000x500.
		if (ratio >= viewRatio) {
			scaleX = viewWidth / shapeBounds.width(); 
		} else {
			scaleX = viewHeight / shapeBounds.height();
		}

		displayWidth = shapeBounds.width() * scaleX;
		displayHeight = shapeBounds.height() * scaleX;
		if (displayWidth > viewWidth) {
			displayWidth = viewWidth;
		}
		
		if (displayHeight > viewHeight) {
			displayHeight = viewHeight;
		}
		
		// Any pan or zoom offset is lost; the window is placed afresh.
		resetPosition();
	}
	
	void translate(float dx, float dy) {
		translateX += dx;
		translateY += dy;
		applyTransform();
	}
	
	public boolean contains(float x, float y) {
		// Uses the region from the last applyTransform, with coordinates truncated to ints.
		return pathRegion.contains((int)x, (int)y);
	}
		
	public void draw(Canvas canvas, Matrix m) {
		// Unlike applyTransform, this starts from the caller's matrix; origin goes before it,
		// shift and translate after it.
		transform.set(m);
		transform.preTranslate(originX, originY);
		transform.postTranslate(shiftX, shiftY);
		transform.postTranslate(translateX, translateY);
		canvas.save();
		canvas.setMatrix(transform);
		// Drawing until restore is limited to the shape, and restore returns the canvas matrix and
		// clip to the caller's state.
		canvas.clipPath(clipPath);

		if (hasBitmap()) {
			ImageInfo info = layer.info;
			if (info != null) {
				// The image's own angle is applied and the layer rotation undone, both about the
				// shape's centre, before mirroring for the flip flags.
				canvas.rotate(info.getAngle(), shapeBounds.centerX(), shapeBounds.centerY());
			}
			canvas.rotate(-rotation, shapeBounds.centerX(), shapeBounds.centerY());
			canvas.scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, shapeBounds.centerX(), shapeBounds.centerY());
			canvas.drawBitmap(layer.bitmap, rect, shapeBounds, bitmapPaint);
		}
		
		canvas.restore();
	}
	
	void drawPreview(Canvas canvas, Bitmap photo, Matrix matrix) {
		// Drawn only while zoom is below 1.
		if (photo == null || photo.isRecycled() || zoom >= 1.0f) {
			return;
		}
		transform.reset();
		transform.set(matrix);
		canvas.save();
		transform.preTranslate(originX, originY);
		transform.postTranslate(shiftX, shiftY);
		transform.postTranslate(translateX, translateY);
		canvas.setMatrix(transform);
		canvas.clipPath(clipPath);
		canvas.setMatrix(transform);
		
		if (rotation != 0.0f) {
			canvas.rotate(rotation, shapeBounds.centerX(), shapeBounds.centerY());
		}
		
		// center-crop the photo to the aspect ratio of the shape bounds
		float scDestX = (float) photo.getWidth() / photo.getHeight();
		float scDestInit = shapeBounds.width() / shapeBounds.height();
		// A 1200x800 photo in square bounds keeps its full height of 800 and crops its width to
		// 800, from 200 to 1000.
		if (scDestX > scDestInit) {
			cropRect.top = 0;
			cropRect.bottom = photo.getHeight();
			cropRect.left = (int) (photo.getWidth() - cropRect.height() * shapeBounds.width() / shapeBounds.height()) / 2;
			cropRect.right = (int) (photo.getWidth() + cropRect.height() * shapeBounds.width() / shapeBounds.height()) / 2;
		} else {
			cropRect.left = 0;
			cropRect.right = photo.getWidth();
			cropRect.top = (int) (photo.getHeight() - cropRect.width() * shapeBounds.height() / shapeBounds.width()) / 2;
			cropRect.bottom = (int) (photo.getHeight() + cropRect.width() * shapeBounds.height() / shapeBounds.width()) / 2;
		}
		canvas.drawBitmap(photo, cropRect, shapeBounds, bitmapPaint);
		canvas.restore();
	}
	
	public void releaseBitmap() {
		if (layer == null || layer.bitmap == null) {
			return;
		}
		// A bitmap that is the photo holder session's current one keeps its reference; any other
		// reference is cleared, without recycling the bitmap.
		Bitmap b = PhotoHolderManager.getInstance().obtainSession(false).getBitmap();
		if (b != layer.bitmap) {
			layer.bitmap = null;
		}
	}
	
	public ImageLayer getLayer() {
		return layer;
	}
	
	public float getFixedWidth() {
		return fixedWidth;
	}
	
	public float getFixedHeight() {
		return fixedHeight;
	}
	
	public float getTranslateX() {
		return translateX;
	}
	
	public float getTranslateY() {
		return translateY;
	}

	public Path getShapePath() {
		return shapePath;
	}

	public float getRotation() {
		return rotation;
	}

	public float getFitScale() {
		// The scale at which the window fits the view; view 1000x800 with window 500x200 gives
		// min(2, 4) = 2.
		return Math.min(viewWidth / rect.width(), viewHeight / rect.height());
	}

	public Rect getRect() {
		// A copy, so callers cannot move the window through it.
		return new Rect(rect);
	}

	/**
	 * The centre of the shown part of the layer's image, as a fraction of the image (0..1); 0 with
	 * no image, which the frame view reads as "no centre".
	 */
	public float getCenterX() {
		return layer == null || !layer.hasBitmap() ? 0f : rect.exactCenterX() / layer.bitmap.getWidth();
	}

	public float getCenterY() {
		return layer == null || !layer.hasBitmap() ? 0f : rect.exactCenterY() / layer.bitmap.getHeight();
	}

	public float getOriginalHeight() {
		return originalHeight;
	}

	public float getOriginalWidth() {
		return originalWidth;
	}

	void updateScale(float shapeWidth, float shapeHeight) {
		// Original width 100 and target 300 give scale 3; the base scale multiplies on top when
		// clipPath is built.
		scaleX = shapeWidth / originalWidth;
		scaleY = shapeHeight / originalHeight;

		transform.reset();
		transform.preScale(scaleX * baseScaleX, scaleY * baseScaleY);
		clipPath.reset();
		// clipPath is rebuilt from shapePath each time, so repeated calls do not compound the
		// scale.
		clipPath.addPath(shapePath, transform);
		clipPath.computeBounds(shapeBounds, true);
	}

	void setRect(Rect rect) {
		this.rect.set(rect);
	}

	boolean isGestureValid() {
		return gestureValid;
	}

	public boolean hasRect(Rect rect) {
		return this.rect != null && this.rect.equals(rect);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Without a bitmap, events are consumed but ignored.
		if (!hasBitmap())
			return true;
		
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX(0);
				lastY = event.getY(0);
				touchActive = true;
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				multiTouch = true;
				
				lastX2 = event.getX(1);
				lastY2 = event.getY(1);
				touchActive = true;
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (!touchActive) {
					break;
				}

				// Pans whenever not in multi-touch or when the pointer count is not exactly two.
				if (!multiTouch || event.getPointerCount() != 2) {
					float x = event.getX(0);
					float y = event.getY(0);
					
					// After a finger lifts, the first move re-anchors on the current position, so
					// the pan does not jump from a stale point.
					if (firstMove) {
						firstMove = false;
						lastX = x;
						lastY = y;
					}
					
					// swap axes when the image is rotated
					int dx, dy;
					if (layer.info != null && layer.info.isRotated()) {
						if (layer.info.getAngle() > 0) {
							dx = (int) (lastY - y);
							dy = (int) (x - lastX);
						} else {
							dx = (int) (y - lastY);
							dy = (int) (lastX - x);
						}
					} else {
						// The window moves opposite to the finger, so the image appears to follow
						// it.
						dx = (int) (lastX - x);
						dy = (int) (lastY - y);
					}
					// Doubling cancels the halving in clampRect, and dividing by zoom converts
					// screen movement to bitmap pixels; at zoom 0.5 a 10 px drag becomes 40 and
					// moves the window 20.
					if (zoom < 1.0f) {
						dx *= 2;
						dy *= 2;
						dx /= zoom;
						dy /= zoom;
					}
					
					int xMovement = dx;
					int yMovement = dy;
					
					clampRect(xMovement, yMovement);
					
					lastX = x;
					lastY = y;
				} else {
					float x1 = event.getX(0);
					float y1 = event.getY(0);
					float x2 = event.getX(1);
					float y2 = event.getY(1);
					prevDelta.x = lastX - lastX2;
					prevDelta.y = lastY - lastY2;
					currDelta.x = x1 - x2;
					currDelta.y = y1 - y2;
					float dX1 = x1 - lastX;
					float dY1 = y1 - lastY;
					float dX2 = x2 - lastX2;
					float dY2 = y2 - lastY2;
					
					// both fingers moving the same way is a scroll, not a pinch
					boolean scroll = -dX1 > 3 && -dX2 > 3 && (dY1 < 3) && (dY2 < 3);
					boolean scroll2 = dX1 > 3 && dX2 > 3 && (dY1 < 3) && (dY2 < 3);
					boolean scroll3 = dX1 < 3 && dX2 < 3 && (dY1 > 3) && (dY2 > 3);
					boolean scroll4 = dX1 < 3 && dX2 < 3 && (-dY1 > 3) && (-dY2 > 3);
					
					gestureValid = !(scroll || scroll2 || scroll3 || scroll4);
					if (gestureValid) {
						// Zoom is scaled by the ratio of finger distances, e.g. 100 to 110 px
						// multiplies it by 1.1; results outside [minZoom, 4) are ignored, and
						// those within 0.005 above minZoom snap to it.
						float newZoom = (float) (currDelta.length() / prevDelta.length()) - 1.0f;
						newZoom = zoom + newZoom * zoom;
						if (newZoom >= minZoom && newZoom < 4) {
							zoom = newZoom;
							if (Float.compare(newZoom, minZoom + 0.005f) < 0) {
								zoom = minZoom;
							}
						}
						
						// Resizes the window for the new zoom about its current centre.
						centerRectAt(rect.centerX(), rect.centerY());
					}

					lastX = x1;
					lastY = y1;
					lastX2 = x2;
					lastY2 = y2;
				}
				break;
				
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Any finger leaving ends the gesture, so a remaining finger continues as a
				// single-finger pan.
				multiTouch = false;
				firstMove = true;
				touchActive = false;
				gestureValid = false;
				break;
		}
		
		return true;
	}
}
