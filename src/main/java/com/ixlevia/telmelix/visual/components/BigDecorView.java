package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The big decor editor's picture: the square cut of the photo that the decor is drawn on. The cut
 * slides along the photo's long side; its start is the relative offset, a fraction of the short
 * side, as BigDecorCookie and BigDecorAlgorithm keep it.
 */
public class BigDecorView extends View {
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap imageBitmap;
	private float relativeOffset;
	private float touchStart;
	private float offsetAtTouch;

	public BigDecorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageBitmap = bitmap;
		setRelativeOffset(relativeOffset);
		invalidate();
	}

	/** The square cut at the current offset, in photo pixels. */
	public Bitmap getBitmap() {
		int side = Math.min(imageBitmap.getWidth(), imageBitmap.getHeight());
		int start = (int) (relativeOffset * side);
		if (imageBitmap.getWidth() > imageBitmap.getHeight()) {
			return Bitmap.createBitmap(imageBitmap, start, 0, side, side);
		} else if (imageBitmap.getWidth() < imageBitmap.getHeight()) {
			return Bitmap.createBitmap(imageBitmap, 0, start, side, side);
		}
		return imageBitmap;
	}

	public float getRelativeOffset() {
		return relativeOffset;
	}

	/** Clamped so that the cut stays inside the photo. */
	public void setRelativeOffset(float offset) {
		relativeOffset = Math.max(0f, Math.min(offset, getMaxOffset()));
		invalidate();
	}

	public int getWidthWithPaddings() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	public int getHeightWithPaddings() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/** Dragging along the photo's long side moves the cut; returns true while a photo is shown. */
	public boolean processTouchEvent(MotionEvent event) {
		if (imageBitmap == null) {
			return false;
		}
		boolean landscape = imageBitmap.getWidth() > imageBitmap.getHeight();
		float position = landscape ? event.getX() : event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchStart = position;
				offsetAtTouch = relativeOffset;
				break;
			case MotionEvent.ACTION_MOVE:
				int square = getSquareSize();
				if (square > 0) {
					// Moving the finger right or down moves the picture with it, so the cut starts earlier.
					setRelativeOffset(offsetAtTouch - (position - touchStart) / square);
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int square = getSquareSize();
		if (imageBitmap == null || imageBitmap.isRecycled() || square <= 0) {
			return;
		}
		int side = Math.min(imageBitmap.getWidth(), imageBitmap.getHeight());
		float scale = (float) square / side;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + square, getPaddingTop() + square);
		canvas.translate(getPaddingLeft(), getPaddingTop());
		if (imageBitmap.getWidth() > imageBitmap.getHeight()) {
			canvas.translate(-relativeOffset * square, 0);
		} else {
			canvas.translate(0, -relativeOffset * square);
		}
		canvas.scale(scale, scale);
		canvas.drawBitmap(imageBitmap, 0, 0, bitmapPaint);
		canvas.restore();
	}

	private int getSquareSize() {
		return Math.min(getWidthWithPaddings(), getHeightWithPaddings());
	}

	/** The long side less the short one, as a fraction of the short side. */
	private float getMaxOffset() {
		if (imageBitmap == null) {
			return 0f;
		}
		int side = Math.min(imageBitmap.getWidth(), imageBitmap.getHeight());
		int longSide = Math.max(imageBitmap.getWidth(), imageBitmap.getHeight());
		return (float) (longSide - side) / side;
	}
}
