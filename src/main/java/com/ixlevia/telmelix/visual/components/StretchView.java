/*
 * Draws a bitmap stretched separately along each axis, with a white outline that marks its
 * unstretched size, both centred in the view. Drags in onTouchEvent and the setScaleX/setScaleY
 * overrides store clamped factors. Every change reruns computeLayout, which rebuilds destRect for
 * the stretched image and borderRect for the outline before the view is invalidated. onSizeChanged
 * and setImageBitmap set the base size, and they enlarge a bitmap that is smaller than the view in
 * both dimensions so it fits.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import listeners.OnTouchUpListener;

/**
 * Displays a bitmap that can be scaled by setting {@link #setScaleX(float)} and {@link #setScaleY(float)} methods
 */
public class StretchView extends View {
	private Bitmap bitmap;

	private Rect destRect;
	private Rect borderRect;

	private float touchDownX;
	private float touchDownY;

	private float scaleX;
	private float scaleY;

	private float startScaleX;
	private float startScaleY;

	private int viewWidth;
	private int viewHeight;

	private OnTouchUpListener touchUpListener;
	/**
	 * Base size the layout starts from: the bitmap's own pixels, or the enlarged fit size when the
	 * bitmap is smaller than the view in both dimensions.
	 */
	private int bitmapHeight, bitmapWidth;

	/**
	 * Scale factors are clamped to the range 0.1 up to defaultScale * 2.5, which is 5.
	 */
	private final float defaultScale = 2.0f;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private boolean drawOriginalBorders = true;

	{
		scaleX = 1.0f;
		scaleY = 1.0f;
	}

	public StretchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBorder();
	}

	public StretchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBorder();
	}

	private void initBorder() {
		destRect = new Rect();
		borderRect = new Rect();

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.WHITE);
	}

	/**
	 * Shrinks the stretched and unstretched sizes together, keeping their proportions, until both
	 * fit inside width by height, then centres each. Example: a 400x400 view, a 200x100 bitmap,
	 * scaleX 3 and scaleY 1 give a stretched size of 600x100, which is too wide. The ratio 2/3
	 * gives a stretched 400x66 and an outline of 133x66, so destRect is (0,166,400,232) and
	 * borderRect starts at (133,166).
	 */
	private void computeLayout(int width, int height) {

		float bw = bitmapWidth;
		float bh = bitmapHeight;

		float newBw = bw * scaleX;
		float newBh = bh * scaleY;

		if (newBw > width) {
			float ratio = width / newBw;
			bw *= ratio;
			bh *= ratio;
			newBh *= ratio;
			newBw = width;
		}

		if (newBh > height) {
			float ratio = height / newBh;
			bw *= ratio;
			bh *= ratio;
			newBw *= ratio;
			newBh = height;
		}

		// These two checks cover factors below 1, where the unstretched outline is the larger size
		// and can still overflow the view.
		if (bw > width) {
			float ratio = width / bw;
			bw *= ratio;
			bh *= ratio;
			newBw *= ratio;
			newBh *= ratio;
		}

		if (bh > height) {
			float ratio = height / bh;
			bw *= ratio;
			bh *= ratio;
			newBw *= ratio;
			newBh *= ratio;
		}

		int x1 = (int) ((width - newBw) / 2);
		int y1 = (int) ((height - newBh) / 2);

		destRect = new Rect(x1, y1, x1 + (int) newBw, y1 + (int) newBh);

		int x2 = (int) ((width - bw) / 2);
		int y2 = (int) ((height - bh) / 2);

		borderRect = new Rect(x2, y2, x2 + (int) bw - 1, y2 + (int) bh - 1);
	}

	public boolean isScaled() {
		return scaleX != 1.0f || scaleY != 1.0f;
	}

	/**
	 * Resamples the source bitmap to the current stretched on-screen size, so a bitmap must have
	 * been set first.
	 */
	public Bitmap getScaledBitmap() {
		return Bitmap.createScaledBitmap(bitmap, destRect.width(), destRect.height(), false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The listener is dropped on detach, so it has to be set again if the view is attached
		// again.
		touchUpListener = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, null, destRect, bitmapPaint);
			if (drawOriginalBorders)
				canvas.drawRect(borderRect, borderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;

		if (bitmap == null) {
			destRect = new Rect(0, 0, w, h);
			borderRect = new Rect(0, 0, w, h);
		} else {
			int i = bitmap.getHeight();
			int j = bitmap.getWidth();
			
			// The bitmap is enlarged by the smaller of the two view/bitmap ratios, so it fits both
			// ways. A bitmap at least as large as the view keeps its base size, and computeLayout
			// shrinks it.
			if ((i < viewHeight) && (j < viewWidth)) {
			
	       	 	bitmapHeight = bitmap.getHeight();
	       	 	bitmapWidth = bitmap.getWidth();
				
				float f = Math.min((float)getHeight()/bitmap.getHeight(), (float)getWidth()/bitmap.getWidth());

	       	 	bitmapHeight = (int) (bitmapHeight * f);
	       	 	bitmapWidth = (int) (bitmapWidth * f);
			}

			computeLayout(w, h);
		}
	}

	/**
	 * Handler for zoom (scale) of the bitmap
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN : {
				touchDownX = event.getX();
				touchDownY = event.getY();
				startScaleX = scaleX;
				startScaleY = scaleY;
				break;
			}
			case MotionEvent.ACTION_UP : {
				// Dragging right raises scaleX and dragging up raises scaleY, and a drag across
				// the full width or height adds 0.15. Example: on a 400 px wide view, starting at
				// 1.0 and releasing 200 px to the right gives 1.0 + 200 * 0.15 / 400 = 1.075.
				float deltaX = touchDownX - event.getX();
				float deltaY = touchDownY - event.getY();
				setScaleX(startScaleX - deltaX * 0.15f / getWidth());
				setScaleY(startScaleY + deltaY * 0.15f / getHeight());
				touchDownX = 0.0f;
				touchDownY = 0.0f;
				if (touchUpListener != null) {
					touchUpListener.onTouchUp();
				}
				break;
			}
			// Moves apply the same formula against the scale saved at touch-down, so the result
			// depends only on the finger's current position and not on the path it took.
			case MotionEvent.ACTION_MOVE : {
				float deltaX = touchDownX - event.getX();
				float deltaY = touchDownY - event.getY();
				setScaleX(startScaleX - deltaX * 0.15f / viewWidth);
				setScaleY(startScaleY + deltaY * 0.15f / viewHeight);
				break;
			}
		}
		return true;
	}

	public void setImageBitmap(Bitmap bmp) {
		bitmap = bmp;
		// bmp must not be null. When the view has no size yet, no enlarging happens here, and
		// onSizeChanged does it later.
		bitmapHeight = bmp.getHeight();
		bitmapWidth = bmp.getWidth();
		if ((bmp.getHeight() < this.getHeight()) &&
				(bmp.getWidth() < this.getWidth())) {
			float f = Math.min((float) getHeight()/bmp.getHeight(), (float) getWidth()/bmp.getWidth());
			bitmapHeight = (int) (bitmapHeight * f);
			bitmapWidth = (int) (bitmapWidth * f);
		}

		computeLayout(getWidth(), getHeight());
		invalidate();
	}

	public void setOnTouchUpListener(OnTouchUpListener listener) {
		touchUpListener = listener;
	}

	@Override
	public void setScaleX(float x) {
		if (x >= defaultScale * 2.5f) {
			scaleX = defaultScale * 2.5f;
		} else {
			scaleX = Math.max(x, 0.1f);
		}
		computeLayout(viewWidth, viewHeight);
		invalidate();
	}
	
	@Override
	public void setScaleY(float y) {
		if (y >= defaultScale * 2.5f) {
			scaleY = defaultScale * 2.5f;
		} else {
			scaleY = Math.max(y, 0.1f);
		}
		computeLayout(viewWidth, viewHeight);
		invalidate();
	}
	
	/**
	 * Returns the two scale factors, X first, in a form that can be passed back through setScaleX
	 * and setScaleY.
	 */
	public float[] getCookie() {
		return new float[] { scaleX, scaleY };
	}
	
	@Override
	public float getScaleX() {
		return scaleX;
	}
	
	@Override
	public float getScaleY() {
		return scaleY;
	}

	public void setDrawOriginalBorders(boolean drawOriginalBorders) {
		this.drawOriginalBorders = drawOriginalBorders;
	}
}
