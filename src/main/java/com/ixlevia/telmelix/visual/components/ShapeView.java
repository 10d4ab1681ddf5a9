package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.ixlevia.telmelix.data.ShapeCookie;

/**
 * The shape view of the Kotlin shapes editor (ColorPickerPanelBinding): a ShapesView driven by
 * the editor's view model values, with the photo matrix that the color picker preview draws with.
 */
public class ShapeView extends ShapesView {
	private final Matrix photoDrawMatrix = new Matrix();
	private Bitmap photoBitmap;
	private float viewPortScale = 1f;

	public ShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShapeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Fits a photo of the given size into the view: the preview scales its canvas by
	 * viewPortScale and draws the photo through photoDrawMatrix, which centers it.
	 */
	public void photoMatrix(int width, int height) {
		photoDrawMatrix.reset();
		if (width <= 0 || height <= 0 || getWidth() == 0 || getHeight() == 0) {
			viewPortScale = 1f;
			return;
		}
		viewPortScale = Math.min((float) getWidth() / width, (float) getHeight() / height);
		photoDrawMatrix.setTranslate((getWidth() / viewPortScale - width) / 2f, (getHeight() / viewPortScale - height) / 2f);
	}

	public void setPhotoBitmap(Bitmap bitmap) {
		photoBitmap = bitmap;
		setBitmap(bitmap);
		if (bitmap != null) {
			photoMatrix(bitmap.getWidth(), bitmap.getHeight());
		}
	}

	public Bitmap getPhotoBitmap() {
		return photoBitmap;
	}

	public float getViewPortScale() {
		return viewPortScale;
	}

	public Matrix getPhotoDrawMatrix() {
		return photoDrawMatrix;
	}

	public void setCookies(ShapeCookie cookie) {
		setMaskId(cookie.getShapeId());
		setValuesFromCookies(cookie);
		refreshMask();
	}

	public ShapeCookie getCookies() {
		return (ShapeCookie) createCookie();
	}

	/** A blur level switches the background to the blurred photo at that radius. */
	public void setBlurLevel(int level) {
		setBlurMode(true);
		setBlurRadius(level);
		setModified(true);
		refreshMask();
		invalidate();
	}

	/** The offset (0-100) puts that relative point of the photo at the shape's center. */
	public void setShapeOffset(int offset) {
		setRelativePosition(offset / 100f, offset / 100f);
		setModified(true);
		refreshMask();
		invalidate();
	}

	public void setSelection(int shapeId) {
		applyMaskId(shapeId, false, false, true);
		invalidate();
	}

	public void setMaskFlipHorizontal(boolean flip) {
		setFlipHorizontal(flip);
		refreshMask();
		invalidate();
	}

	public void setMaskFlipVertical(boolean flip) {
		setFlipVertical(flip);
		refreshMask();
		invalidate();
	}

	@Override
	public void setMaskRotateAngle(int angle) {
		super.setMaskRotateAngle(angle);
		if (hasBitmap()) {
			refreshMask();
			invalidate();
		}
	}

	/** The template is the texture laid over the area outside the shape. */
	public void setMaskTemplateId(int templateId) {
		setTextureID(templateId);
		refreshMask();
		invalidate();
	}

	public void setMaskAlpha(int alpha) {
		setTextureAlpha(alpha);
		invalidate();
	}
}
